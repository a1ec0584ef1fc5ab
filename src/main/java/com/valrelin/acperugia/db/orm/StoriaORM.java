/*
 * Stores Storia records in the storia SQLite table and reads them back, with each public method
 * opening its own connection through a new DatabaseWrapper and closing it before returning. Writes
 * map fields through storiaToContentValues and reads through cursorToStoria. The list of photo
 * names is flattened into the single foto text column, joined with ", " on write and split on the
 * same separator on read. insertStoria looks the id up first and updates instead of inserting when
 * the row already exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Storia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * DatabaseORM class manage Database CRUD operations for model-object {@Link Storia}
 *
 */
public class StoriaORM {

    private static final String TAG = "StoriaORM";

    private static final String TABLE_NAME = "storia";
    private static final String COLUMN_ID = "id";
    /**
     * In SQLite an INTEGER PRIMARY KEY column is the rowid alias, so ids are unique and inserting
     * a duplicate id is refused.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    private static final String COLUMN_DATAINIZIO = "datainizio";
    private static final String COLUMN_DATAINIZIO_TYPE = "TEXT";
    private static final String COLUMN_FOTO = "foto";
    private static final String COLUMN_FOTO_TYPE = "TEXT";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TESTO_TYPE = "TEXT";
    private static final String COLUMN_TITOLO = "titolo";
    private static final String COLUMN_TITOLO_TYPE = "TEXT";
    private static final String COMMA_SEP = ", ";
    /**
     * The foto column holds every photo name in one string; storiaToContentValues shows its
     * format.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
        COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
        COLUMN_DATAINIZIO + " " + COLUMN_DATAINIZIO_TYPE + COMMA_SEP +
        COLUMN_FOTO + " " + COLUMN_FOTO_TYPE + COMMA_SEP +
        COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + COMMA_SEP +
        COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE +
        ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

    /**
     * Returns a list of Storia extracted from database
     */
    public static List<Storia> getStorie(Context ctx) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        List<Storia> resultSet = new ArrayList<Storia>();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // Rows are converted from moveToFirst until isAfterLast; an empty table, or a null
            // database handle, yields an empty list.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Storia storia = cursorToStoria(cursor);
                    resultSet.add(storia);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return resultSet;
    }

    /**
     * Select Storia in database for a particular id
     */
    public static Storia findStoriaById(Context ctx, long id) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        Storia storia = null;
        if(db != null) {
            // The long id is appended as decimal text; null is returned when no row matches.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                storia = cursorToStoria(cursor);
            }
            cursor.close();
            db.close();
        }
        return storia;
    }

    public static boolean insertStoria(Context ctx, Storia storia) {
        //check if storia record exists
        Storia storiadb = findStoriaById(ctx, storia.getId());
        if(storiadb != null) {
            return updateStoria(ctx, storia);
        } else {
            ContentValues values = storiaToContentValues(storia);
            DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
            SQLiteDatabase db = dbwrap.getWritableDatabase();
            boolean save = false;
            if(db != null) {
                try {
                    // The "null" argument only applies to an empty values set, which cannot occur
                    // because id is always put. True is returned whenever insert completes without
                    // a NullPointerException; the row id it returns is not read.
                    db.insert(TABLE_NAME, "null", values);
                    save = true;
                } catch(NullPointerException npe) {
                    //TODO: handle exception
                } finally {
                    db.close();
                }
            }
            return save;
        }
    }

    public static boolean updateStoria(Context ctx, Storia story) {
        ContentValues values = storiaToContentValues(story);
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean updated = false;
        if(db != null) {
            try {
                // True is returned whenever update completes without a NullPointerException, even
                // if no row has that id.
                db.update(TABLE_NAME, values, COLUMN_ID + " = " + story.getId(), null);
                updated = true;
            } catch (NullPointerException npe) {
                //TODO: handle exception
            } finally {
                db.close();
            }
        }
        return updated;
    }

    public static boolean deleteStoriaById(Context ctx, long storiaId) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean deleted = false;
        if(db != null) {
            try {
                db.delete(TABLE_NAME, COLUMN_ID + " = " + storiaId, null);
                deleted = true;
            } catch (NullPointerException npe) {
                //TODO: manage exception
            } finally {
                db.close();
            }
        }
        return deleted;
    }

    private static ContentValues storiaToContentValues(Storia storia) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, storia.getId());
        values.put(COLUMN_DATAINIZIO, storia.getDataInizio());
        // Each item is appended, then ", " follows whenever the builder is non-empty, so the
        // result ends with a separator: ["a.jpg","b.jpg"] becomes "a.jpg, b.jpg, ". A null photo
        // list stores an empty string.
        StringBuilder sb = new StringBuilder();
        if(storia.getFoto() != null) {
            for (String item : storia.getFoto()) {
                sb.append(item);
                if(sb.length() > 0)
                    sb.append(", ");
            }
        }
        values.put(COLUMN_FOTO, sb.toString());
        values.put(COLUMN_TESTO, storia.getTesto());
        values.put(COLUMN_TITOLO, storia.getTitolo());
        return values;
    }

    private static Storia cursorToStoria(Cursor cursor) {
        Storia storia = new Storia();
        storia.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        storia.setDataInizio(cursor.getString(cursor.getColumnIndex(COLUMN_DATAINIZIO)));
        // split drops trailing empty strings, so "a.jpg, b.jpg, " reads back as ["a.jpg","b.jpg"],
        // while an empty column reads back as a one-element list holding "". Names must not
        // contain ", " or they come back split apart. The list from Arrays.asList has a fixed
        // size.
        String result = cursor.getString(cursor.getColumnIndex(COLUMN_FOTO));
        List<String> foto = Arrays.asList(result.split(", "));
        storia.setFoto(foto);
        storia.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        storia.setTitolo(cursor.getString(cursor.getColumnIndex(COLUMN_TITOLO)));
        return storia;
    }

}
