/*
 * Maps lottery records to and from rows of the lotteria SQLite table, which holds an id, an end
 * date kept as text and an integer number, and supplies that table's CREATE and DROP statements.
 * Each public static method creates its own DatabaseWrapper from the Context, opens the database,
 * runs a single statement and closes it, so calls share no open connection. Reads convert rows
 * with cursorToLotteria and writes flatten objects with lotteriaToContentValues. insertLotteria
 * checks for an existing id and delegates to updateLotteria when found, and getLastLotteria scans
 * the whole table to keep only the final row.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Lotteria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LotteriaORM {
    private final static String TAG = "LotteriaORM";

    // Database table
    private static final String TABLE_NAME = "lotteria";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATAFINE = "datafine";
    private static final String COLUMN_NUMERO = "numero";
    private static final String COMMA_SEP = ", ";
    /**
     * INTEGER PRIMARY KEY aliases SQLite's rowid, so the id put in ContentValues becomes the row
     * key and must be unique.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    private static final String COLUMN_DATAFINE_TYPE = "TEXT";
    private static final String COLUMN_NUMERO_TYPE = "INTEGER";
    // Database creation and update
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" + COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_DATAFINE + " " + COLUMN_DATAFINE_TYPE +
            ", " + COLUMN_NUMERO + " " + COLUMN_NUMERO_TYPE +
            ")";
    /**
     * IF EXISTS lets this run even where the table was never created.
     */
    public final static String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Other variables
    private final static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

    /**
     * Returns a new list of all rows, empty rather than null when the table has no rows or no
     * database was opened.
     */
    public static List<Lotteria> getLotterie(Context context) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        List<Lotteria> list = new ArrayList<>();
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(selectQuery,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Lotteria element = cursorToLotteria(cursor);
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
     * Converts every row but keeps only the latest one, so its cost grows with the table; returns
     * null on an empty table. With no ORDER BY, the result is whichever row SQLite yields last,
     * not necessarily the highest id or latest datafine.
     */
    public static Lotteria getLastLotteria(Context context) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        Lotteria last = null;
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(selectQuery,null);
            // Skips moveToFirst on an empty result, leaving last as null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Lotteria element = cursorToLotteria(cursor);
                    last = element;
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return last;
    }

    /**
     * Returns the matching row or null; the long id concatenates only as a numeric literal, and as
     * primary key it matches at most one row.
     */
    public static Lotteria findLotteriaById(Context context, long id) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        Lotteria el = null;
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id = " + id;
            Cursor cursor = db.rawQuery(selectQuery,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                el = cursorToLotteria(cursor);
            }
            cursor.close();
            db.close();
        }
        return el;
    }

    /**
     * When findLotteriaById finds the id, the work goes to updateLotteria and its result is
     * returned; otherwise a new row is inserted. The lookup closes its database before the
     * writable one is opened here.
     */
    public static boolean insertLotteria(Context context, Lotteria el) {
        boolean retval = false;
        if (findLotteriaById(context, el.getId()) != null)
            retval = updateLotteria(context, el);
        else {
            ContentValues cv = lotteriaToContentValues(el);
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
                    // Closes the database whether insert returned or threw.
                    if (db != null)
                        db.close();
                }
            }
        }

        return retval;
    }

    /**
     * Rewrites datafine and numero, and id with the same value, on the row matching el.getId(); an
     * id with no row changes nothing, and the result depends only on update returning without a
     * NullPointerException.
     */
    public static boolean updateLotteria(Context context, Lotteria el) {
        boolean retval = false;
        ContentValues cv = lotteriaToContentValues(el);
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
    public static boolean deleteLotteriaById(Context context, long id) {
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
     * Includes id so the same values serve insert, where it sets the key, and update, where it
     * rewrites the key matched in the WHERE clause.
     */
    private static ContentValues lotteriaToContentValues(Lotteria el) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, el.getId());
        cv.put(COLUMN_DATAFINE, el.getDataFine());
        cv.put(COLUMN_NUMERO, el.getNumero());
        return cv;
    }

    /**
     * Reads the current row by column name without moving the cursor; datafine is copied as stored
     * text with no date parsing, and numero is read with getInt.
     */
    private static Lotteria cursorToLotteria(Cursor cursor) {
        Lotteria el = new Lotteria();
        el.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        el.setDataFine(cursor.getString(cursor.getColumnIndex(COLUMN_DATAFINE)));
        el.setNumero(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMERO)));
        return el;
    }
}
