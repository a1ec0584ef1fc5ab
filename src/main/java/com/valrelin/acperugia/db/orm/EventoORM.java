/*
 * Stores Evento objects in the SQLite table evento and reads them back, one row per id. Every
 * public method opens a database through a fresh DatabaseWrapper, runs one statement and closes it
 * before returning. The photo list has no column type of its own: eventoToContentValues joins it
 * into one TEXT value with ", " and cursorToEvento splits it back, so both sides must keep the
 * same separator. insertEvento first calls findEventoById and delegates to updateEvento when the
 * id exists, giving insert-or-update behaviour.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Evento;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventoORM {
   private static final String TAG = "EventoORM";

   private static final String TABLE_NAME = "evento";
   private static final String COLUMN_ID = "id";
   /**
    * As the rowid alias, id is unique per table; duplicates are avoided by insertEvento's lookup.
    */
   private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
   private static final String COLUMN_DATAINIZIO = "datainizio";
   private static final String COLUMN_DATAINIZIO_TYPE = "TEXT";
   private static final String COLUMN_DATAFINE = "datafine";
   private static final String COLUMN_DATAFINE_TYPE = "TEXT";
   private static final String COLUMN_FOTO = "foto";
   private static final String COLUMN_FOTO_TYPE = "TEXT";
   private static final String COLUMN_INDIRIZZO = "indirizzo";
   private static final String COLUMN_INDIRIZZO_TYPE = "TEXT";
   private static final String COLUMN_TAGEVENTO = "tagevento";
   private static final String COLUMN_TAGEVENTO_TYPE = "TEXT";
   private static final String COLUMN_TESTO = "testo";
   private static final String COLUMN_TESTO_TYPE = "TEXT";
   private static final String COLUMN_TITOLO = "titolo";
   private static final String COLUMN_TITOLO_TYPE = "TEXT";

   /**
    * Used both between SQL column definitions and as the separator inside the foto column.
    */
   private static final String COMMA_SEP = ", ";

   /**
    * Dates, photos, address, tag, text and title are all TEXT; the two dates are stored as
    * whatever strings the Evento carries.
    */
   public static final String SQL_CREATE_TABLE =
           "CREATE TABLE " + TABLE_NAME + " (" +
                   COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
                   COLUMN_DATAINIZIO + " " + COLUMN_DATAINIZIO_TYPE + COMMA_SEP +
                   COLUMN_DATAFINE + " " + COLUMN_DATAFINE_TYPE + COMMA_SEP +
                   COLUMN_FOTO + " " + COLUMN_FOTO_TYPE + COMMA_SEP +
                   COLUMN_INDIRIZZO + " " + COLUMN_INDIRIZZO_TYPE + COMMA_SEP +
                   COLUMN_TAGEVENTO + " " + COLUMN_TAGEVENTO_TYPE + COMMA_SEP +
                   COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + COMMA_SEP +
                   COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE +
           ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Collects each row into a list; a null database or empty table returns an empty list rather
     * than null.
     */
    public static List<Evento> getEventi(Context context) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        List<Evento> eventiList = new ArrayList<>();
        Evento evento;
        Cursor c = null;
        if (database != null){
            c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (c.getCount()>0) {
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    evento = cursorToEvento(c);
                    eventiList.add(evento);

                    c.moveToNext();
                }
            }
            // Cursor is closed before the database that produced it.
            c.close();
            database.close();
        }

        return eventiList;
    }

    /**
     * Gives back the matching Evento or null when the id is absent or the database is null.
     */
    public static Evento findEventoById(Context context, long id) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Evento evento = null;
        Cursor cursor;
        if (database != null){
            // Numeric id concatenated directly, e.g. id 42 gives SELECT * FROM evento WHERE id =
            // 42.
            cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                evento = cursorToEvento(cursor);
            }
            cursor.close();
            database.close();
        }

        return evento;
    }

    /**
     * Existing ids go to updateEvento; only new ids reach the insert below, each step using its
     * own open and close.
     */
    public static boolean insertEvento (Context context, Evento evento) {

        // se è già presente effettua la modifica

        if (findEventoById(context, evento.getId()) != null){
            return updateEvento(context, evento);
        }

        ContentValues values = eventoToContentValues(evento);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null){
            try {
                database.insert(TABLE_NAME, "null", values);
                // Set only when insert returns without a NullPointerException; the finally block
                // closes the database either way.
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
     * Rewrites all columns of the row matching evento.getId(), including the re-joined foto
     * string.
     */
    public static boolean updateEvento (Context context, Evento evento) {
        ContentValues values = eventoToContentValues(evento);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null) {
            try {
                database.update(TABLE_NAME, values, COLUMN_ID + " = " + evento.getId(), null);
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
     * Deletes at most one row because id is the primary key; a missing id leaves the table
     * unchanged.
     */
    public static boolean deleteEventoById (Context context, long id) {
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

    /**
     * A null foto list is stored as an empty string.
     */
    private static ContentValues eventoToContentValues(Evento evento) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, evento.getId());
        values.put(COLUMN_DATAINIZIO, evento.getDataInizio());
        values.put(COLUMN_DATAFINE, evento.getDataFine());

        // Each photo is followed by the separator, so ["a.jpg", "b.jpg"] becomes "a.jpg, b.jpg, ".
        StringBuilder fotoListString = new StringBuilder();
        if (evento.getFoto() != null) {
            for (String s : evento.getFoto()) {
                fotoListString.append(s);
                // The length check is false only when the first element is empty; ["", "x"] gives
                // "x, ".
                if (fotoListString.length() > 0)
                    fotoListString.append(COMMA_SEP);
            }
        }

        values.put(COLUMN_FOTO, fotoListString.toString());

        values.put(COLUMN_INDIRIZZO, evento.getIndirizzo());
        values.put(COLUMN_TAGEVENTO, evento.getTagEvento());
        values.put(COLUMN_TESTO, evento.getTesto());
        values.put(COLUMN_TITOLO, evento.getTitolo());

        return values;
    }

    private static Evento cursorToEvento(Cursor cursor) {
        Evento evento = new Evento();
        evento.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        evento.setDataInizio(cursor.getString(cursor.getColumnIndex(COLUMN_DATAINIZIO)));
        evento.setDataFine(cursor.getString(cursor.getColumnIndex(COLUMN_DATAFINE)));

        // String.split drops trailing empty strings, so "a.jpg, b.jpg, " reads back as [a.jpg,
        // b.jpg], while "" yields a one-element list holding "". A name containing ", " comes back
        // as two entries. Arrays.asList returns a fixed-size list, so adding or removing on it
        // throws.
        List<String> fotoList = Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_FOTO)).split(COMMA_SEP) );
        evento.setFoto(fotoList);

        evento.setIndirizzo(cursor.getString(cursor.getColumnIndex(COLUMN_INDIRIZZO)));
        evento.setTagEvento(cursor.getString(cursor.getColumnIndex(COLUMN_TAGEVENTO)));
        evento.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        evento.setTitolo(cursor.getString(cursor.getColumnIndex(COLUMN_TITOLO)));

        return evento;
    }
}
