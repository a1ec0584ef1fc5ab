/*
 * Stores VecchiaGloria records in the vecchiaGloria SQLite table and reads them back, with each
 * public method opening its own connection through a new DatabaseWrapper and closing it before
 * returning. Writes map all thirteen columns through vecchiaGloriaToContentValues and reads map
 * them back through cursorToVecchiaGloria, so both must stay in step with the column constants and
 * SQL_CREATE_TABLE. The list of photo names is packed into the single foto text column, joined
 * with ", " and split on the same separator. insertVecchiaGloria looks the id up first and updates
 * instead of inserting when the row exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.VecchiaGloria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DatabaseORM class manage Database CRUD operations for model-object {@Link VecchiaGloria}
 *
 */
public class VecchiaGloriaORM {

    private static final String TAG = "VecchiaGloriaORM";

    private static final String TABLE_NAME = "vecchiaGloria";
    private static final String COLUMN_ID = "id";
    /**
     * As an INTEGER PRIMARY KEY, id is the SQLite rowid alias, so a second row with the same id is
     * refused.
     */
    private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
    private static final String COLUMN_ANNOINIZIO = "annoinizio";
    private static final String COLUMN_ANNOINIZIO_TYPE = "INTEGER";
    private static final String COLUMN_ANNOFINE = "annofine";
    private static final String COLUMN_ANNOFINE_TYPE = "INTEGER";
    private static final String COLUMN_COGNOME = "cognome";
    private static final String COLUMN_COGNOME_TYPE = "TEXT";
    private static final String COLUMN_NOME = "nome";
    private static final String COLUMN_NOME_TYPE = "TEXT";
    private static final String COLUMN_FOTO = "foto";
    private static final String COLUMN_FOTO_TYPE = "TEXT";
    private static final String COLUMN_GOALFATTI = "goalfatti";
    private static final String COLUMN_GOALFATTI_TYPE = "INTEGER";
    private static final String COLUMN_LUOGONASCITA = "luogonascita";
    private static final String COLUMN_LUOGONASCITA_TYPE = "TEXT";
    private static final String COLUMN_PRESENZE = "presenze";
    private static final String COLUMN_PRESENZE_TYPE = "INTEGER";
    private static final String COLUMN_RUOLO = "ruolo";
    private static final String COLUMN_RUOLO_TYPE = "TEXT";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TESTO_TYPE = "TEXT";
    private static final String COLUMN_THUMB = "thumb";
    private static final String COLUMN_THUMB_TYPE = "TEXT";
    /**
     * The ord value is stored and read back as an int; getVecchieGlorie applies no ORDER BY, so it
     * does not decide the order of the returned list.
     */
    private static final String COLUMN_ORD = "ord";
    private static final String COLUMN_ORD_TYPE = "INTEGER";
    private static final String COMMA_SEP = ", ";
    /**
     * Builds the thirteen-column CREATE TABLE statement, with no separator after ord so the SQL
     * stays valid.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
        COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
        COLUMN_ANNOINIZIO + " " + COLUMN_ANNOINIZIO_TYPE + COMMA_SEP +
        COLUMN_ANNOFINE + " " + COLUMN_ANNOFINE_TYPE + COMMA_SEP +
        COLUMN_COGNOME + " " + COLUMN_COGNOME_TYPE + COMMA_SEP +
        COLUMN_NOME + " " + COLUMN_NOME_TYPE + COMMA_SEP +
        COLUMN_FOTO + " " + COLUMN_FOTO_TYPE  + COMMA_SEP +
        COLUMN_GOALFATTI + " " + COLUMN_GOALFATTI_TYPE + COMMA_SEP +
        COLUMN_LUOGONASCITA + " " + COLUMN_LUOGONASCITA_TYPE + COMMA_SEP +
        COLUMN_PRESENZE + " " + COLUMN_PRESENZE_TYPE + COMMA_SEP +
        COLUMN_RUOLO + " " + COLUMN_RUOLO_TYPE  + COMMA_SEP +
        COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + COMMA_SEP +
        COLUMN_THUMB + " " + COLUMN_THUMB_TYPE + COMMA_SEP +
        COLUMN_ORD + " " + COLUMN_ORD_TYPE +
        ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Returns a list of VecchiaGloria extracted from database
     */
    public static List<VecchiaGloria> getVecchieGlorie(Context ctx) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        List<VecchiaGloria> resultSet = new ArrayList<VecchiaGloria>();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // Rows are converted from moveToFirst until isAfterLast; an empty table, or a null
            // database handle, yields an empty list.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    VecchiaGloria vecchiaGloria = cursorToVecchiaGloria(cursor);
                    resultSet.add(vecchiaGloria);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return resultSet;
    }

    /**
     * Select VecchiaGloria in database for a particular id
     */
    public static VecchiaGloria findVecchiaGloriaById(Context ctx, long id) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        VecchiaGloria vecchiaGloria = null;
        if(db != null) {
            // The long id is appended as decimal text; null is returned when no row matches, and
            // only the first row is converted otherwise.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                vecchiaGloria = cursorToVecchiaGloria(cursor);
            }
            cursor.close();
            db.close();
        }
        return vecchiaGloria;
    }

    public static boolean insertVecchiaGloria(Context ctx, VecchiaGloria vecchiaGloria) {
        //check if VecchiaGloria record exists
        VecchiaGloria vgdb = findVecchiaGloriaById(ctx, vecchiaGloria.getId());
        if(vgdb != null) {
            return updateVecchiaGloria(ctx, vecchiaGloria);
        } else {
            ContentValues values = vecchiaGloriaToContentValues(vecchiaGloria);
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

    public static boolean updateVecchiaGloria(Context ctx, VecchiaGloria vecchiaGloria) {
        ContentValues values = vecchiaGloriaToContentValues(vecchiaGloria);
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean updated = false;
        if(db != null) {
            try {
                // Matches on the numeric id appended as text; true is returned whenever update
                // completes without a NullPointerException, even if no row matched.
                db.update(TABLE_NAME, values, COLUMN_ID + " = " + vecchiaGloria.getId(), null);
                updated = true;
            } catch (NullPointerException npe) {
                //TODO: handle exception
            } finally {
                db.close();
            }
        }
        return updated;
    }

    public static boolean deleteVecchiaGloriaById(Context ctx, long vecchiaGloriaId) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean deleted = false;
        if(db != null) {
            try {
                // True is returned whenever delete completes without a NullPointerException,
                // whether or not a row had that id.
                db.delete(TABLE_NAME, COLUMN_ID + " = " + vecchiaGloriaId, null);
                deleted = true;
            } catch (NullPointerException npe) {
                //TODO: manage exception
            } finally {
                db.close();
            }
        }
        return deleted;
    }

    private static ContentValues vecchiaGloriaToContentValues(VecchiaGloria vecchiaGloria) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, vecchiaGloria.getId());
        values.put(COLUMN_ANNOINIZIO, vecchiaGloria.getAnnoInizio());
        values.put(COLUMN_ANNOFINE, vecchiaGloria.getAnnoFine());
        values.put(COLUMN_COGNOME, vecchiaGloria.getCognome());
        values.put(COLUMN_NOME, vecchiaGloria.getNome());
        StringBuilder sb = new StringBuilder();
        // getFoto must return a list here, as it is iterated without a null check. Each name is
        // followed by ", " once the builder is non-empty, so ["p1.jpg","p2.jpg"] becomes "p1.jpg,
        // p2.jpg, ", and an empty list stores an empty string.
        for (String item : vecchiaGloria.getFoto()) {
            sb.append(item);
            if(sb.length() > 0)
                sb.append(", ");
        }
        values.put(COLUMN_FOTO, sb.toString());
        values.put(COLUMN_GOALFATTI, vecchiaGloria.getGoalFatti());
        values.put(COLUMN_LUOGONASCITA, vecchiaGloria.getLuogoNascita());
        values.put(COLUMN_PRESENZE, vecchiaGloria.getPresenze());
        values.put(COLUMN_RUOLO, vecchiaGloria.getRuolo());
        values.put(COLUMN_TESTO, vecchiaGloria.getTesto());
        values.put(COLUMN_THUMB, vecchiaGloria.getThumb());
        values.put(COLUMN_ORD, vecchiaGloria.getOrd());
        return values;
    }

    private static VecchiaGloria cursorToVecchiaGloria(Cursor cursor) {
        VecchiaGloria vecchiaGloria = new VecchiaGloria();
        // Columns are looked up by name, so their order in the table does not matter; the year,
        // goal, appearance and ord columns are read back as ints and id as a long.
        vecchiaGloria.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        vecchiaGloria.setAnnoInizio(cursor.getInt(cursor.getColumnIndex(COLUMN_ANNOINIZIO)));
        vecchiaGloria.setAnnoFine(cursor.getInt(cursor.getColumnIndex(COLUMN_ANNOFINE)));
        vecchiaGloria.setCognome(cursor.getString(cursor.getColumnIndex(COLUMN_COGNOME)));
        vecchiaGloria.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
        // split drops trailing empty strings, so "p1.jpg, p2.jpg, " reads back as
        // ["p1.jpg","p2.jpg"], and an empty column gives a one-element list holding "". Names must
        // not contain ", " or they come back split apart; the list from Arrays.asList has a fixed
        // size.
        String result = cursor.getString(cursor.getColumnIndex(COLUMN_FOTO));
        List<String> foto = Arrays.asList(result.split(", "));
        vecchiaGloria.setFoto(foto);
        vecchiaGloria.setGoalFatti(cursor.getInt(cursor.getColumnIndex(COLUMN_GOALFATTI)));
        vecchiaGloria.setLuogoNascita(cursor.getString(cursor.getColumnIndex(COLUMN_LUOGONASCITA)));
        vecchiaGloria.setPresenze(cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENZE)));
        vecchiaGloria.setRuolo(cursor.getString(cursor.getColumnIndex(COLUMN_RUOLO)));
        vecchiaGloria.setTesto(cursor.getString(cursor.getColumnIndex(COLUMN_TESTO)));
        vecchiaGloria.setThumb(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
        vecchiaGloria.setOrd(cursor.getInt(cursor.getColumnIndex(COLUMN_ORD)));
        return vecchiaGloria;
    }

}
