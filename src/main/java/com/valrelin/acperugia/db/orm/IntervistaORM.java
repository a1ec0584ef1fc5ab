/*
 * Maps interview objects to and from rows of the intervista SQLite table, and supplies the CREATE
 * and DROP statements for that table. Each public static method builds its own DatabaseWrapper
 * from the given Context, opens the database, runs one statement and closes it before returning,
 * so calls share no open connection. Reads turn each cursor row into an Intervista through
 * cursorToIntervista, and writes flatten an Intervista through intervistaToContentValues, joining
 * its photo list into one text column. insertIntervista first looks the id up and hands the call
 * to updateIntervista when a row already exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Intervista;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IntervistaORM {
    private final static String TAG = "IntervistaORM";

    // Database table
    private static final String TABLE_NAME = "intervista";
    /**
     * These names both build SQL_CREATE_TABLE and locate cursor columns by name, so renaming one
     * changes both; a table created under the old name keeps it until SQL_DROP_TABLE and
     * SQL_CREATE_TABLE run again.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_COGNOME = "cognome";
    private static final String COLUMN_DATAINIZIO = "datainizio";
    private static final String COLUMN_FOTO = "foto";
    private static final String COLUMN_NOME = "nome";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TITOLO = "titolo";
    /**
     * Joins the photo list when writing and splits it when reading; split takes a regex, and ", "
     * holds no special characters, so it matches literally.
     */
    private static final String COMMA_SEP = ", ";
    /**
     * In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so the id supplied in
     * ContentValues becomes the row key and must be unique.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    private static final String COLUMN_COGNOME_TYPE = "TEXT";
    private static final String COLUMN_DATAINIZIO_TYPE = "TEXT";
    private static final String COLUMN_FOTO_TYPE = "TEXT";
    private static final String COLUMN_NOME_TYPE = "TEXT";
    private static final String COLUMN_TESTO_TYPE = "TEXT";
    private static final String COLUMN_TITOLO_TYPE = "TEXT";
    // Database creation and update
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" + COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_COGNOME + " " + COLUMN_COGNOME_TYPE +
            ", " + COLUMN_DATAINIZIO + " " + COLUMN_DATAINIZIO_TYPE +
            ", " + COLUMN_FOTO + " " + COLUMN_FOTO_TYPE +
            ", " + COLUMN_NOME + " " + COLUMN_NOME_TYPE +
            ", " + COLUMN_TESTO + " " + COLUMN_TESTO_TYPE +
            ", " + COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE +
            ")";
    /**
     * IF EXISTS lets this run on a database where the table was never created.
     */
    public final static String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Other variables
    private final static SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

    /**
     * Returns a new list of every row, empty rather than null when the table has no rows or no
     * database was opened; with no ORDER BY, rows come in whatever order SQLite yields.
     */
    public static List<Intervista> getInterviste(Context context) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        List<Intervista> list = new ArrayList<>();
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME;
            Cursor cursor = db.rawQuery(selectQuery,null);
            // The count check avoids moveToFirst on an empty result; the loop ends once moveToNext
            // steps past the last row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Intervista element = cursorToIntervista(cursor);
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
     * Returns the matching row or null. The id is a long, so concatenation puts only a numeric
     * literal into the WHERE clause; id is the primary key, so at most one row matches and only
     * the first is read.
     */
    public static Intervista findIntervistaById(Context context, long id) {
        DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
        SQLiteDatabase db = dbWrapper.getReadableDatabase();
        Intervista el = null;
        if (db != null) {
            String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id = " + id;
            Cursor cursor = db.rawQuery(selectQuery,null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                el = cursorToIntervista(cursor);
            }
            cursor.close();
            db.close();
        }
        return el;
    }

    /**
     * When findIntervistaById finds the id, the call is handed to updateIntervista and its result
     * returned; otherwise a new row is inserted. The lookup opens and closes its own database
     * before this method opens a writable one.
     */
    public static boolean insertIntervista(Context context, Intervista el) {
        boolean retval = false;
        if (findIntervistaById(context, el.getId()) != null)
            retval = updateIntervista(context, el);
        else {
            ContentValues cv = intervistaToContentValues(el);
            DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
            SQLiteDatabase db = dbWrapper.getWritableDatabase();
            if (db != null) {
                try {
                    db.insert(TABLE_NAME, "null", cv);
                    // Set only once the insert call returns without throwing a
                    // NullPointerException.
                    retval = true;
                } catch (NullPointerException npe) {
                    // Nothing to do. retval is FALSE
                } finally {
                    // Runs whether insert returned or threw, so the database is closed on both
                    // paths.
                    if (db != null)
                        db.close();
                }
            }
        }

        return retval;
    }

    /**
     * Rewrites every column of the row whose id equals el.getId(), using the same mapping as
     * insert; an id with no row changes nothing, and the result depends only on update returning
     * without a NullPointerException.
     */
    public static boolean updateIntervista(Context context, Intervista el) {
        boolean retval = false;
        ContentValues cv = intervistaToContentValues(el);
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
    public static boolean deleteIntervistaById(Context context, long id) {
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
     * Puts all seven columns, id included, so the same values serve insert and update. getFoto()
     * must not be null, since the for-each loop dereferences it.
     */
    private static ContentValues intervistaToContentValues(Intervista el) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, el.getId());
        cv.put(COLUMN_COGNOME, el.getCognome());
        cv.put(COLUMN_DATAINIZIO, el.getDataInizio());
        // Photos are stored as a single comma-separated string
        StringBuilder sb = new StringBuilder();
        // Each photo is followed by the separator once the builder is non-empty, so
        // ["a.jpg","b.jpg"] becomes "a.jpg, b.jpg, " with a trailing separator, and an empty list
        // stores "".
        for (String val : el.getFoto()) {
            sb.append(val);
            if (sb.length() > 0)
                sb.append(COMMA_SEP);
        }
        cv.put(COLUMN_FOTO, sb.toString());
        cv.put(COLUMN_NOME, el.getNome());
        cv.put(COLUMN_TESTO, el.getTesto());
        cv.put(COLUMN_TITOLO, el.getTitolo());
        return cv;
    }

    /**
     * Reads the cursor's current row by column name, so it works with SELECT * whatever the column
     * order; it never moves the cursor.
     */
    private static Intervista cursorToIntervista(Cursor cursor) {
        Intervista el = new Intervista();
        el.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        el.setCognome(cursor.getString(cursor.getColumnIndex(COLUMN_COGNOME)));
        el.setDataInizio(cursor.getString(cursor.getColumnIndex(COLUMN_DATAINIZIO)));
        // String.split drops trailing empty strings, so "a.jpg, b.jpg, " reads back as
        // ["a.jpg","b.jpg"], while "" reads back as one empty string. The foto column must not be
        // NULL, since split is called on it directly, and Arrays.asList yields a fixed-size list.
        List<String> strings = Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_FOTO)).split(COMMA_SEP));
        el.setFoto(strings);
        el.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
        el.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        el.setTitolo(cursor.getString(cursor.getColumnIndex(COLUMN_TITOLO)));
        return el;
    }
}
