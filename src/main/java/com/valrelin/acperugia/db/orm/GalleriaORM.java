/*
 * Persists Galleria objects in the SQLite table galleria and rebuilds them, keyed by id. Each
 * method opens its own database via a new DatabaseWrapper and closes it before returning. Photos
 * are kept in one TEXT column: galleriaToContentValues joins the list with ", " and
 * cursorToGalleria splits on the same string, so the two must agree. insertGalleria checks
 * findGalleriaById first and calls updateGalleria for ids already stored.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Galleria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleriaORM {
   private static final String TAG = "GalleriaORM";

   private static final String TABLE_NAME = "galleria";
   private static final String COLUMN_ID = "id";
   /**
    * Makes id the rowid; only one row can hold a given id.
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
   private static final String COLUMN_THUMB = "thumb";
   private static final String COLUMN_THUMB_TYPE = "TEXT";

   private static final String COMMA_SEP = ", ";

   /**
    * Column order is irrelevant to reads since cursorToGalleria uses getColumnIndex by name.
    */
   public static final String SQL_CREATE_TABLE =
           "CREATE TABLE " + TABLE_NAME + " (" +
                   COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
                   COLUMN_DATAINIZIO + " " + COLUMN_DATAINIZIO_TYPE + COMMA_SEP +
                   COLUMN_FOTO + " " + COLUMN_FOTO_TYPE + COMMA_SEP +
                   COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + COMMA_SEP +
                   COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE + COMMA_SEP +
                   COLUMN_THUMB + " " + COLUMN_THUMB_TYPE +
           ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * All rows as Galleria objects; returns an empty list for a null database or no rows.
     */
    public static List<Galleria> getGalleria(Context context) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        List<Galleria> galleriaList = new ArrayList<>();
        Galleria galleria;
        Cursor c = null;
        if (database != null){
            c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // With rows present the cursor is walked from moveToFirst until isAfterLast.
            if (c.getCount()>0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    galleria = cursorToGalleria(c);
                    galleriaList.add(galleria);

                    c.moveToNext();
                }
            }
            c.close();
            database.close();
        }

        return galleriaList;
    }

    /**
     * Null when no row has this id or the database is null; otherwise the single matching row.
     */
    public static Galleria findGalleriaById(Context context, long id) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Galleria galleria = null;
        Cursor cursor;
        if (database != null){
            // For id 3 this builds SELECT * FROM galleria WHERE id = 3.
            cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                galleria = cursorToGalleria(cursor);
            }
            cursor.close();
            database.close();
        }

        return galleria;
    }

    /**
     * Insert-or-update: a found id returns updateGalleria's result, otherwise a new row is
     * inserted; lookup and write use separate connections.
     */
    public static boolean insertGalleria (Context context, Galleria galleria) {

        // se è già presente effettua la modifica

        if (findGalleriaById(context, galleria.getId()) != null){
            return updateGalleria(context, galleria);
        }

        ContentValues values = galleriaToContentValues(galleria);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null){
            try {
                database.insert(TABLE_NAME, "null", values);
                // True once insert returns without a NullPointerException; the database is closed
                // in finally.
                result = true;
            }
            catch (NullPointerException ex) {
            }
            finally {
                database.close();
            }
        }

        return result;
    }

    /**
     * Replaces all six columns of the row whose id matches galleria.getId(); no matching row means
     * no change.
     */
    public static boolean updateGalleria (Context context, Galleria galleria) {
        ContentValues values = galleriaToContentValues(galleria);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null) {
            try {
                database.update(TABLE_NAME, values, COLUMN_ID + " = " + galleria.getId(), null);
                result = true;
            }
            catch (NullPointerException ex) {
            }
            finally {
                database.close();
            }
        }

        return result;
    }

    /**
     * Removes the row with this id; an absent id simply deletes nothing.
     */
    public static boolean deleteGalleriaById (Context context, long id) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null) {
            try {
                database.delete(TABLE_NAME, COLUMN_ID + " = " + id, null);
                result = true;
            }
            catch (NullPointerException ex) {
            }
            finally {
                database.close();
            }
        }

        return result;
    }

    private static ContentValues galleriaToContentValues(Galleria galleria) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, galleria.getId());
        values.put(COLUMN_DATAINIZIO, galleria.getDataInizio());

        StringBuilder fotoListString = new StringBuilder();
        // Iterates every string in getFoto() and appends the separator after each, so ["p1", "p2"]
        // becomes "p1, p2, ".
        for (String s : galleria.getFoto())
        {
            fotoListString.append(s);
            // Skipped only when the first element is empty, so ["", "p"] stores "p, ".
            if (fotoListString.length() > 0)
                fotoListString.append(COMMA_SEP);
        }

        values.put(COLUMN_FOTO, fotoListString.toString());

        values.put(COLUMN_TESTO, galleria.getTesto());
        values.put(COLUMN_TITOLO, galleria.getTitolo());
        // thumb is stored as its own TEXT value, separate from the joined photo list.
        values.put(COLUMN_THUMB, galleria.getThumb());

        return values;
    }

    private static Galleria cursorToGalleria(Cursor cursor) {
        Galleria galleria = new Galleria();
        galleria.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        galleria.setDataInizio(cursor.getString(cursor.getColumnIndex(COLUMN_DATAINIZIO)));

        // split removes trailing empties, so "p1, p2, " returns [p1, p2] and "" returns [""]. The
        // fixed-size list from Arrays.asList rejects add and remove.
        List<String> fotoList = Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_FOTO)).split(COMMA_SEP) );
        galleria.setFoto(fotoList);

        galleria.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        galleria.setTitolo(cursor.getString(cursor.getColumnIndex(COLUMN_TITOLO)));
        galleria.setThumb(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));

        return galleria;
    }
}
