/*
 * Stores beacons in the beacon table and reads them back, one row per beacon, keyed by its major
 * and minor ids. Every public method opens its own DatabaseWrapper, works on a readable or
 * writable database and closes it before returning, so no connection is shared between calls.
 * Writes go through beaconToContentValues and reads through cursorToBeacon, which turn the
 * beacon's list of offer ids into one TEXT column and back. insertBeacon works as an upsert: it
 * first looks the key up and hands an existing beacon to updateBeacon.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Beacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BeaconORM {

    private static final String TAG = "BeaconORM";

    private static final String TABLE_NAME = "beacon";

    // Colonne
    private static final String COLUMN_IDMAJOR = "idmajor";
    private static final String COLUMN_IDMAJOR_TYPE = "INTEGER";
 
    private static final String COLUMN_IDMINOR = "idminor";
    private static final String COLUMN_IDMINOR_TYPE = "INTEGER";

    private static final String COLUMN_IDUUD = "iduud";
    private static final String COLUMN_IDUUD_TYPE = "TEXT";
    
    private static final String COLUMN_OFFERTEDASBLOCCARE = "offertedasbloccare";
    private static final String COLUMN_OFFERTEDASBLOCCARE_TYPE = "TEXT";

    /**
     * Serves both as the separator in SQL text and as the delimiter of the stored offer id list,
     * so changing it changes how existing rows are parsed.
     */
    private static final String COMMA_SEP = ", ";
    
    /**
     * Expands to CREATE TABLE beacon (idmajor INTEGER, idminor INTEGER, iduud TEXT,
     * offertedasbloccare TEXT, PRIMARY KEY (idmajor, idminor)), so at most one row exists per
     * major and minor pair.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            COLUMN_IDMAJOR + " " + COLUMN_IDMAJOR_TYPE + COMMA_SEP +
            COLUMN_IDMINOR + " " + COLUMN_IDMINOR_TYPE + COMMA_SEP +
            COLUMN_IDUUD + " " + COLUMN_IDUUD_TYPE + COMMA_SEP +
            COLUMN_OFFERTEDASBLOCCARE + " " + COLUMN_OFFERTEDASBLOCCARE_TYPE + COMMA_SEP +
            "PRIMARY KEY (" + COLUMN_IDMAJOR + COMMA_SEP + COLUMN_IDMINOR +"))";

    public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);

    /**
     * Returns an empty list when the table has no rows or getReadableDatabase returns null. The
     * count check keeps moveToFirst from running on an empty cursor.
     */
    public static List<Beacon> getBeacon(Context context) {
        DatabaseWrapper wrapper = new DatabaseWrapper(context);

        SQLiteDatabase db = wrapper.getReadableDatabase();

        List<Beacon> beaconlist = new ArrayList<>();

        if(db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                while( !cursor.isAfterLast() ) {
                    Beacon beacon = cursorToBeacon(cursor);
                    beaconlist.add(beacon);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        }

        return beaconlist;
    }

    /**
     * Returns null when no row matches. Both ids are longs, so they enter the WHERE clause as
     * plain numbers, and the composite key allows at most one matching row.
     */
    public static Beacon findBeaconByIdMajorIdMinor(Context context, long idMajor, long idMinor) {
        DatabaseWrapper wrapper = new DatabaseWrapper(context);

        SQLiteDatabase db = wrapper.getReadableDatabase();

        Beacon beacon = null;

        if(db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_IDMAJOR + " = " + idMajor + " AND " + COLUMN_IDMINOR + " = " + idMinor, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                beacon = cursorToBeacon(cursor);
            }
            cursor.close();
            db.close();
        }

        return beacon;
    }

    /**
     * The lookup and the insert or update each open a separate connection, so they do not run as
     * one transaction.
     */
    public static boolean insertBeacon(Context context, Beacon beacon) {
        //Se è gia presente
        if(findBeaconByIdMajorIdMinor(context, beacon.getIdMajor(), beacon.getIdMinor()) != null) {
            return updateBeacon(context, beacon);
        }

        ContentValues contentValues = beaconToContentValues(beacon);

        DatabaseWrapper wrapper = new DatabaseWrapper(context);

        SQLiteDatabase db = wrapper.getWritableDatabase();

        boolean ok = false;

        if(db != null) {
            try {
                db.insert(TABLE_NAME,"null",contentValues);
                // ok ends false only when the database is null or a NullPointerException is
                // thrown.
                ok = true;
            } catch (NullPointerException e) {
                ok = false;
            } finally {
                db.close();
            }
        }

        return ok;
    }

    public static boolean updateBeacon(Context context, Beacon beacon) {
        ContentValues contentValues = beaconToContentValues(beacon);

        DatabaseWrapper wrapper = new DatabaseWrapper(context);

        SQLiteDatabase db = wrapper.getWritableDatabase();

        boolean ok = false;

        if(db != null) {
            try {
                // Rows are matched by major and minor ids, so the key columns are rewritten with
                // their own values and only iduud and the offer list change.
                db.update(TABLE_NAME,contentValues,COLUMN_IDMAJOR + " = " + beacon.getIdMajor() + " AND " + COLUMN_IDMINOR + " = " + beacon.getIdMinor(),null);
                ok = true;
            } catch (NullPointerException e) {
                ok = false;
            } finally {
                db.close();
            }
        }

        return ok;
    }

    public static boolean deleteBeaconByIdMajorIdMinor(Context context, String idMajor, String idMinor) {
        DatabaseWrapper wrapper = new DatabaseWrapper(context);

        SQLiteDatabase db = wrapper.getWritableDatabase();

        boolean ok = false;

        if(db != null) {
            try {
                // The ids are bound as selection arguments rather than concatenated into the
                // clause.
                db.delete(TABLE_NAME, COLUMN_IDMAJOR + " = ? AND " + COLUMN_IDMINOR + " = ?",
                        new String[]{String.valueOf(idMajor), String.valueOf(idMinor)});
                ok = true;
            } catch (NullPointerException e) {
                ok = false;
            } finally {
                db.close();
            }
        }

        return ok;
    }

    private static ContentValues beaconToContentValues(Beacon beacon) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_IDMAJOR,beacon.getIdMajor());
        contentValues.put(COLUMN_IDMINOR,beacon.getIdMinor());
        contentValues.put(COLUMN_IDUUD, beacon.getIdUud());

        // Each id is followed by COMMA_SEP, so ids 3 and 7 become "3, 7, " and an empty list
        // becomes an empty string; cursorToBeacon reads both forms back.
        StringBuilder stringBuilder = new StringBuilder();
        for(long id : beacon.getOfferteDaSbloccare()) {
            stringBuilder.append(id);
            if(stringBuilder.length() > 0) {
                stringBuilder.append(COMMA_SEP);
            }
        }

        contentValues.put(COLUMN_OFFERTEDASBLOCCARE, stringBuilder.toString());

        return contentValues;
    }

    private static Beacon cursorToBeacon(Cursor cursor) {
        Beacon beacon = new Beacon();
        
        beacon.setIdMajor(cursor.getLong(cursor.getColumnIndex(COLUMN_IDMAJOR)));
        beacon.setIdMinor(cursor.getLong(cursor.getColumnIndex(COLUMN_IDMINOR)));
        beacon.setIdUud(cursor.getString(cursor.getColumnIndex(COLUMN_IDUUD)));

        // Relies on the column being non-null, which beaconToContentValues ensures by always
        // writing a string. String.split drops trailing empty pieces, so "3, 7, " yields 3 and 7,
        // while an empty string still yields one empty piece.
        List<String> values = Arrays.asList(cursor.getString(cursor.getColumnIndex(COLUMN_OFFERTEDASBLOCCARE)).split(COMMA_SEP));
        List<Long> offertedasbloccare = new ArrayList<>();

        for(String value : values) {
            // An empty offer list is stored as an empty string
            if(value.isEmpty()) {
                continue;
            }
            // Any piece that is not a decimal long makes parseLong throw NumberFormatException out
            // of the read.
            offertedasbloccare.add(Long.parseLong(value));
        }

        beacon.setOfferteDaSbloccare(offertedasbloccare);
        
        return beacon;
    }
}
