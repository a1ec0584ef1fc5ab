/*
 * Stores geofence records in the simplegeofence SQLite table and reads them back, with each public
 * method opening its own connection through a new DatabaseWrapper and closing it before returning.
 * Reads go through cursorToSimpleGeofence and writes through simpleGeofenceToContentValues, so
 * both must agree with the column constants and SQL_CREATE_TABLE. insertSimpleGeofence works as an
 * upsert: it first looks the id up with findSimpleGeofenceById, then either delegates to
 * updateSimpleGeofence or inserts a new row.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.SimpleGeofence;

import java.util.ArrayList;
import java.util.List;

/**
 * DatabaseORM class manage Database Create and Update operations for model-object {@Link SimpleGeofence}
 *
 */
public class SimpleGeofenceORM {

    private static final String TAG = "SimpleGeofenceORM";

    /**
     * Each column name is both the key used by the ContentValues and cursor mappings below and
     * part of SQL_CREATE_TABLE; each *_TYPE string is used only when building that statement.
     */
    private static final String TABLE_NAME = "simplegeofence";
    private static final String COLUMN_ID = "id";
    /**
     * The text id is the primary key, so SQLite refuses a second row with the same id;
     * insertSimpleGeofence avoids this by updating when the id already exists.
     */
    private static final String COLUMN_ID_TYPE = "TEXT PRIMARY KEY";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LATITUDE_TYPE = "REAL";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_LONGITUDE_TYPE = "REAL";
    private static final String COLUMN_RADIUS = "radius";
    private static final String COLUMN_RADIUS_TYPE = "REAL";
    private static final String COLUMN_EXPIRATIONDURATION = "expirationduration";
    private static final String COLUMN_EXPIRATIONDURATION_TYPE = "INTEGER";
    private static final String COLUMN_TRANSITIONTYPE = "transitiontype";
    private static final String COLUMN_TRANSITIONTYPE_TYPE = "INTEGER";
    private static final String COLUMN_IDMAJOR = "idmajor";
    private static final String COLUMN_IDMAJOR_TYPE = "INTEGER";
    private static final String COLUMN_IDMINOR = "idminor";
    private static final String COLUMN_IDMINOR_TYPE = "INTEGER";
    private static final String COLUMN_IDUUD = "idUud";
    private static final String COLUMN_IDUUD_TYPE = "TEXT";
    private static final String COMMA_SEP = ", ";
    /**
     * Expands to CREATE TABLE simplegeofence (id TEXT PRIMARY KEY, latitude REAL, ..., idUud
     * TEXT), with no separator after the last column so the statement stays valid.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
        COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
        COLUMN_LATITUDE + " " + COLUMN_LATITUDE_TYPE + COMMA_SEP +
        COLUMN_LONGITUDE + " " + COLUMN_LONGITUDE_TYPE + COMMA_SEP +
        COLUMN_RADIUS + " " + COLUMN_RADIUS_TYPE + COMMA_SEP +
        COLUMN_EXPIRATIONDURATION + " " + COLUMN_EXPIRATIONDURATION_TYPE + COMMA_SEP +
        COLUMN_TRANSITIONTYPE + " " + COLUMN_TRANSITIONTYPE_TYPE + COMMA_SEP +
        COLUMN_IDMAJOR + " " + COLUMN_IDMAJOR_TYPE  + COMMA_SEP +
        COLUMN_IDMINOR + " " + COLUMN_IDMINOR_TYPE + COMMA_SEP +
        COLUMN_IDUUD + " " + COLUMN_IDUUD_TYPE +
        ")";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Returns a list of SimpleGeofence extracted from database
     */
    public static List<SimpleGeofence> getSimpleGeofence(Context ctx) {
        // A null database handle skips the query and returns the empty list created below.
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        List<SimpleGeofence> resultSet = new ArrayList<SimpleGeofence>();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // Rows are converted from moveToFirst until isAfterLast; an empty table skips the loop
            // and yields an empty list.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    SimpleGeofence simpleGeofence = cursorToSimpleGeofence(cursor);
                    resultSet.add(simpleGeofence);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }
        return resultSet;
    }

    /**
     * Select SimpleGeofence in database for a particular id
     */
    public static SimpleGeofence findSimpleGeofenceById(Context ctx, String id) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getReadableDatabase();
        SimpleGeofence simpleGeofence = null;
        if(db != null) {
            // The id is bound as a parameter; String.valueOf turns a null id into the text "null",
            // so a null id searches for that literal value. Only the first matching row is
            // converted, and null is returned when none match.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                simpleGeofence = cursorToSimpleGeofence(cursor);
            }
            cursor.close();
            db.close();
        }
        return simpleGeofence;
    }

    public static boolean insertSimpleGeofence(Context ctx, SimpleGeofence geofence) {
        //check if geofence record exists
        SimpleGeofence geodb = findSimpleGeofenceById(ctx, geofence.getId());
        if(geodb != null) {
            return updateSimpleGeofence(ctx, geofence);
        } else {
            ContentValues values = simpleGeofenceToContentValues(geofence);
            DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
            SQLiteDatabase db = dbwrap.getWritableDatabase();
            boolean save = false;
            if(db != null) {
                try {
                    // The "null" argument only applies when values is empty, which does not happen
                    // here because every column key is always put. The method returns true
                    // whenever insert completes without a NullPointerException; the row id that
                    // insert returns is not read.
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

    public static boolean updateSimpleGeofence(Context ctx, SimpleGeofence geofence) {
        ContentValues values = simpleGeofenceToContentValues(geofence);
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean updated = false;
        if(db != null) {
            try {
                // Rows are matched on the bound text id; true is returned whenever update
                // completes without a NullPointerException, whether or not a row matched.
                db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(geofence.getId())});
                updated = true;
            } catch (NullPointerException npe) {
                //TODO: handle exception
            } finally {
                db.close();
            }
        }
        return updated;
    }

    public static boolean deleteSimpleGeofenceById(Context ctx, long simpleGeofenceId) {
        DatabaseWrapper dbwrap = new DatabaseWrapper(ctx);
        SQLiteDatabase db = dbwrap.getWritableDatabase();
        boolean deleted = false;
        if(db != null) {
            try {
                // The numeric id is appended to the where clause as decimal text, with no bound
                // arguments.
                db.delete(TABLE_NAME, COLUMN_ID + " = " + simpleGeofenceId, null);
                deleted = true;
            } catch (NullPointerException npe) {
                //TODO: manage exception
            } finally {
                db.close();
            }
        }
        return deleted;
    }

    /**
     * All nine column keys are put, id included, so an update rewrites the primary key with the
     * same value it matched on.
     */
    private static ContentValues simpleGeofenceToContentValues(SimpleGeofence simpleGeofence) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, simpleGeofence.getId());
        values.put(COLUMN_LATITUDE, simpleGeofence.getLatitude());
        values.put(COLUMN_LONGITUDE, simpleGeofence.getLongitude());
        values.put(COLUMN_RADIUS, simpleGeofence.getRadius());
        values.put(COLUMN_EXPIRATIONDURATION, simpleGeofence.getExpirationDuration());
        values.put(COLUMN_TRANSITIONTYPE, simpleGeofence.getTransitionType());
        values.put(COLUMN_IDMAJOR, simpleGeofence.getIdMajor());
        values.put(COLUMN_IDMINOR, simpleGeofence.getIdMinor());
        values.put(COLUMN_IDUUD, simpleGeofence.getIdUud());
        return values;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. Radius is read
     * as a float, expiration duration, idmajor and idminor as longs, and transition type as an
     * int.
     */
    private static SimpleGeofence cursorToSimpleGeofence(Cursor cursor) {
        SimpleGeofence simpleGeofence = new SimpleGeofence();
        simpleGeofence.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        simpleGeofence.setLatitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)));
        simpleGeofence.setLongitude(cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)));
        simpleGeofence.setRadius(cursor.getFloat(cursor.getColumnIndex(COLUMN_RADIUS)));
        simpleGeofence.setExpirationDuration(cursor.getLong(cursor.getColumnIndex(COLUMN_EXPIRATIONDURATION)));
        simpleGeofence.setTransitionType(cursor.getInt(cursor.getColumnIndex(COLUMN_TRANSITIONTYPE)));
        simpleGeofence.setIdMajor(cursor.getLong(cursor.getColumnIndex(COLUMN_IDMAJOR)));
        simpleGeofence.setIdMinor(cursor.getLong(cursor.getColumnIndex(COLUMN_IDMINOR)));
        simpleGeofence.setIdUud(cursor.getString(cursor.getColumnIndex(COLUMN_IDUUD)));
        return simpleGeofence;
    }

}
