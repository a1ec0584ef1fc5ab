/*
 * Maps Coppa objects to rows of the SQLite table coppa and back, one row per object keyed by id.
 * SQL_CREATE_TABLE and SQL_DROP_TABLE are public so schema code can create or drop the table. Each
 * static method builds its own DatabaseWrapper, opens the database, runs one statement and closes
 * it before returning. Reads go through cursorToCoppa and writes through coppaToContentValues, so
 * those two and the column constants must change together. insertCoppa looks the id up first and
 * hands existing ids to updateCoppa, so it acts as insert-or-update.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Coppa;

import java.util.ArrayList;
import java.util.List;

public class CoppaORM {
   private static final String TAG = "CoppaORM";

   private static final String TABLE_NAME = "coppa";
   private static final String COLUMN_ID = "id";
   /**
    * INTEGER PRIMARY KEY makes id the SQLite rowid, so ids are unique and a second plain insert
    * with the same id would fail.
    */
   private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
   private static final String COLUMN_GOALFATTI = "goalfatti";
   private static final String COLUMN_GOALFATTI_TYPE = "INTEGER";
   private static final String COLUMN_GOALSUBITI = "goalsubiti";
   private static final String COLUMN_GOALSUBITI_TYPE = "INTEGER";
   private static final String COLUMN_PAREGGI = "pareggi";
   private static final String COLUMN_PAREGGI_TYPE = "INTEGER";
   private static final String COLUMN_VITTORIE = "vittorie";
   private static final String COLUMN_VITTORIE_TYPE = "INTEGER";
   private static final String COLUMN_SCONFITTE = "sconfitte";
   private static final String COLUMN_SCONFITTE_TYPE = "INTEGER";
   private static final String COLUMN_PUNTI = "punti";
   private static final String COLUMN_PUNTI_TYPE = "INTEGER";
   private static final String COLUMN_SQUADRA = "squadra";
   private static final String COLUMN_SQUADRA_TYPE = "TEXT";

   private static final String COMMA_SEP = ", ";

   /**
    * Reads look columns up by name, so column order here does not matter, but a new column needs a
    * put in coppaToContentValues and a setter call in cursorToCoppa.
    */
   public static final String SQL_CREATE_TABLE =
           "CREATE TABLE " + TABLE_NAME + " (" +
                   COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
                   COLUMN_GOALFATTI + " " + COLUMN_GOALFATTI_TYPE + COMMA_SEP +
                   COLUMN_GOALSUBITI + " " + COLUMN_GOALSUBITI_TYPE + COMMA_SEP +
                   COLUMN_PAREGGI + " " + COLUMN_PAREGGI_TYPE + COMMA_SEP +
                   COLUMN_VITTORIE + " " + COLUMN_VITTORIE_TYPE + COMMA_SEP +
                   COLUMN_SCONFITTE + " " + COLUMN_SCONFITTE_TYPE + COMMA_SEP +
                   COLUMN_PUNTI + " " + COLUMN_PUNTI_TYPE + COMMA_SEP +
                   COLUMN_SQUADRA + " " + COLUMN_SQUADRA_TYPE +
           ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Returns every row as a Coppa; an empty table or a null database yields an empty list, never
     * null.
     */
    public static List<Coppa> getCoppa(Context context) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        List<Coppa> coppaList = new ArrayList<>();
        Coppa coppa;
        Cursor c = null;
        if (database != null){
            c = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // A count of zero skips the loop; otherwise moveToFirst and moveToNext walk each row
            // until isAfterLast.
            if (c.getCount()>0) {
                coppaList = new ArrayList<>();
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    coppa = cursorToCoppa(c);
                    coppaList.add(coppa);

                    c.moveToNext();
                }
            }
            // The Coppa objects were filled from cursor values, so they stay usable after the
            // cursor and database are closed.
            c.close();
            database.close();
        }

        return coppaList;
    }

    /**
     * Returns the row with this id, or null when no row matches or the database is null.
     */
    public static Coppa findCoppaById(Context context, long id) {
        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        Coppa coppa = null;
        Cursor cursor;
        if (database != null){
            // id is a long, so concatenation yields a plain number; for id 7 the query is SELECT *
            // FROM coppa WHERE id = 7.
            cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);
            if (cursor.getCount()>0) {
                // The primary key allows at most one match, so only the first row is read.
                cursor.moveToFirst();
                coppa = cursorToCoppa(cursor);
            }
            cursor.close();
            database.close();
        }

        return coppa;
    }

    /**
     * The lookup and the write each open and close their own database; an id already present is
     * routed to updateCoppa and its result returned.
     */
    public static boolean insertCoppa (Context context, Coppa coppa) {

        // se è già presente effettua la modifica

        if (findCoppaById(context, coppa.getId()) != null){
            return updateCoppa(context, coppa);
        }

        ContentValues values = coppaToContentValues(coppa);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null){
            try {
                database.insert(TABLE_NAME, "null", values);
                // result turns true once insert returns without throwing NullPointerException.
                result = true;
            }
            catch (NullPointerException ex) {
            }
            finally {
                // finally closes the database on both the normal and the caught path.
                database.close();
            }
        }

        return result;
    }

    /**
     * Overwrites every column of the row whose id equals coppa.getId(); when no row has that id
     * nothing changes.
     */
    public static boolean updateCoppa (Context context, Coppa coppa) {
        ContentValues values = coppaToContentValues(coppa);

        DatabaseWrapper dbHelper = new DatabaseWrapper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        boolean result = false;
        if (database != null) {
            try {
                database.update(TABLE_NAME, values, COLUMN_ID + " = " + coppa.getId(), null);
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
     * Removes the row with this id; an absent id removes nothing. Returns false only for a null
     * database or a caught NullPointerException.
     */
    public static boolean deleteCoppaById (Context context, long id) {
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
     * Puts all eight columns including id, so an update rewrites id with the same value it matched
     * on.
     */
    private static ContentValues coppaToContentValues(Coppa coppa) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, coppa.getId());
        values.put(COLUMN_GOALFATTI, coppa.getGoalFatti());
        values.put(COLUMN_GOALSUBITI, coppa.getGoalSubiti());
        values.put(COLUMN_PAREGGI, coppa.getPareggi());
        values.put(COLUMN_VITTORIE, coppa.getVittorie());
        values.put(COLUMN_SCONFITTE, coppa.getSconfitte());
        values.put(COLUMN_PUNTI, coppa.getPunti());
        values.put(COLUMN_SQUADRA, coppa.getSquadra());

        return values;
    }

    /**
     * Inverse of coppaToContentValues; each column is found by name, so the SELECT * column order
     * does not matter.
     */
    private static Coppa cursorToCoppa(Cursor cursor) {
        Coppa coppa = new Coppa();
        coppa.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        coppa.setGoalFatti(cursor.getInt(cursor.getColumnIndex(COLUMN_GOALFATTI)));
        coppa.setGoalSubiti(cursor.getInt(cursor.getColumnIndex(COLUMN_GOALSUBITI)));
        coppa.setPareggi(cursor.getInt(cursor.getColumnIndex(COLUMN_PAREGGI)));
        coppa.setVittorie(cursor.getInt(cursor.getColumnIndex(COLUMN_VITTORIE)));
        coppa.setSconfitte(cursor.getInt(cursor.getColumnIndex(COLUMN_SCONFITTE)));
        coppa.setPunti(cursor.getInt(cursor.getColumnIndex(COLUMN_PUNTI)));
        coppa.setSquadra(cursor.getString(cursor.getColumnIndex(COLUMN_SQUADRA)));

        return coppa;
    }
}
