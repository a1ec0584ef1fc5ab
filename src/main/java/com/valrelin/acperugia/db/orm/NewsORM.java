/*
 * Maps news items to and from rows of the news SQLite table, and supplies the CREATE and DROP
 * statements for that table. Each public static method builds a fresh DatabaseWrapper from the
 * Context, opens the database, runs one statement and closes it, so no connection outlives a call.
 * Rows become News objects through cursorToNews, and objects become column values through
 * newsToContentValues, which joins the photo list into one text column that cursorToNews splits
 * back. insertNews looks the id up first and passes the call to updateNews when the row already
 * exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NewsORM {
    private final static String TAG = "NewsORM";

    // Database table
    private static final String TABLE_NAME = "news";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATAINIZIO = "datainizio";
    private static final String COLUMN_FOTO = "foto";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TITOLO = "titolo";
    /**
     * Joins photos when writing and splits them when reading; as a regex, ", " matches literally
     * because it holds no special characters.
     */
    private static final String COMMA_SEP = ", ";
    /**
     * INTEGER PRIMARY KEY aliases SQLite's rowid, so the id supplied when writing becomes the row
     * key and must be unique.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    private static final String COLUMN_DATAINIZIO_TYPE = "TEXT";
    private static final String COLUMN_FOTO_TYPE = "TEXT";
    private static final String COLUMN_TESTO_TYPE = "TEXT";
    private static final String COLUMN_TITOLO_TYPE = "TEXT";
    // Database creation and update
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" + COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_DATAINIZIO + " " + COLUMN_DATAINIZIO_TYPE +
            ", " + COLUMN_FOTO + " " + COLUMN_FOTO_TYPE +
            ", " + COLUMN_TESTO + " " + COLUMN_TESTO_TYPE +
            ", " + COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE +
            ")";
    /**
     * IF EXISTS lets this run where the table was never created.
     */
    public final static String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Other variables
    private final static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

    /**
     * Returns a new list of all rows, empty rather than null when the table has no rows or no
     * database was opened; with no ORDER BY, the order is whatever SQLite yields.
     */
    public static List<News> getNews(Context context) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        List<News> list = new ArrayList<>();
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(selectQuery,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    News element = cursorToNews(cursor);
                    list.add(element);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Returns the matching row or null; the long id becomes a numeric literal in the WHERE clause
     * and, as primary key, matches at most one row.
     */
    public static News findNewsById(Context context, long id) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        News el = null;
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id = " + id;
            Cursor cursor = db.rawQuery(selectQuery,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                el = cursorToNews(cursor);
            }
            cursor.close();
            db.close();
        }
        return el;
    }

    /**
     * When findNewsById finds the id, updateNews does the work and its result is returned;
     * otherwise a new row is inserted. The lookup's database is closed before the writable one
     * here is opened.
     */
    public static boolean insertNews(Context context, News el) {
        boolean retval = false;
        if (findNewsById(context, el.getId()) != null)
            retval = updateNews(context, el);
        else {
            ContentValues cv = newsToContentValues(el);
            DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
            SQLiteDatabase db = dbWrapper.getWritableDatabase();
            if (db != null) {
                try {
                    db.insert(TABLE_NAME, "null", cv);
                    // Set only once insert returns without throwing a NullPointerException.
                    retval = true;
                } catch (NullPointerException npe) {
                    // Nothing to do. retval is FALSE
                } finally {
                    if (db != null)
                        db.close();
                }
            }
        }

        return retval;
    }

    /**
     * Rewrites every column of the row whose id equals el.getId(); an id with no row changes
     * nothing, and the result depends only on update returning without a NullPointerException.
     */
    public static boolean updateNews(Context context, News el) {
        boolean retval = false;
        ContentValues cv = newsToContentValues(el);
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getWritableDatabase();
        if (db != null) {
            try {
                db.update(TABLE_NAME, cv, COLUMN_ID + " = " + el.getId(), null);
                retval = true;
            } catch (NullPointerException npe) {
                // Nothing to do. retval is FALSE;
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return retval;
    }

    /**
     * Removes the row with the given id; an id with no row deletes nothing and still returns true.
     */
    public static boolean deleteNewsById(Context context, long id) {
        boolean retval = false;
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getWritableDatabase();
        if (db != null) {
            try {
                db.delete(TABLE_NAME, COLUMN_ID + " = " + id, null);
                retval = true;
            } catch (NullPointerException npe) {
                // Nothing to do. retval is FALSE
            } finally {
                if (db != null)
                    db.close();
            }
        }
        return retval;
    }

    /**
     * Puts all five columns, id included, so the same values serve insert and update; dates pass
     * through as the strings the News object holds.
     */
    private static ContentValues newsToContentValues(News el) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, el.getId());
        cv.put(COLUMN_DATAINIZIO, el.getDataInizio());
        // Photos are stored as a single comma-separated string
        StringBuilder sb = new StringBuilder();
        // A null photo list is written as "", the same as an empty list.
        if (el.getFoto() != null) {
            // The separator follows each photo once the builder is non-empty, so ["x.png","y.png"]
            // is stored as "x.png, y.png, ".
            for (String val : el.getFoto()) {
                sb.append(val);
                if (sb.length() > 0)
                    sb.append(COMMA_SEP);
            }
        }
        cv.put(COLUMN_FOTO, sb.toString());
        cv.put(COLUMN_TESTO, el.getTesto());
        cv.put(COLUMN_TITOLO, el.getTitolo());
        return cv;
    }

    /**
     * Reads the cursor's current row by column name without moving it, so it works with SELECT *
     * in any column order.
     */
    private static News cursorToNews(Cursor cursor) {
        News el = new News();
        el.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        el.setDataInizio(cursor.getString(cursor.getColumnIndex(COLUMN_DATAINIZIO)));
        // split drops trailing empty strings, so "x.png, y.png, " reads back as ["x.png","y.png"],
        // while "" reads back as one empty string. The foto column must not be NULL, because split
        // is called on it directly; Arrays.asList returns a fixed-size list.
        List<String> strings = Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_FOTO)).split(COMMA_SEP));
        el.setFoto(strings);
        el.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        el.setTitolo(cursor.getString(cursor.getColumnIndex(COLUMN_TITOLO)));
        return el;
    }
}
