/*
 * Stores notification records in a local SQLite table of id, text and a notified flag, and reads
 * them back as Notifica objects. Every public method builds its own DatabaseWrapper, opens the
 * database, runs one statement and closes the handle before returning, so no connection is kept
 * between calls. notificaToContentValues and cursorToNotifica are the only places that map between
 * object fields and columns, and they share the column constants with SQL_CREATE_TABLE. Insert
 * first looks the id up and turns into an update when a row already exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Notifica;

import java.util.ArrayList;
import java.util.List;

public class NotificaORM
{
	private static final String TAG = "NotificaORM";

	/**
	 * These names are used by the CREATE statement, the raw queries and both mappers, so renaming
	 * a column here changes all of them together.
	 */
	private static final String TABLE_NAME = "notifica";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ID_TYPE ="INTEGER PRIMARY KEY";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TESTO_TYPE ="TEXT";
    private static final String COMMA_SEP = ", ";
    private static final String COLUMN_NOTIFIED = "notified";
    private static final String COLUMN_NOTIFIED_TYPE ="INTEGER";
	
    /**
     * Because id is declared INTEGER PRIMARY KEY it becomes the SQLite rowid, and inserts here
     * always supply it from the model rather than letting SQLite assign one.
     */
    public static final String SQL_CREATE_TABLE =
        	"CREATE TABLE " + TABLE_NAME +
        	" (" +
        		COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
        		COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + ", " +
        		COLUMN_NOTIFIED + " " + COLUMN_NOTIFIED_TYPE +
        	")";
    
	public static final String SQL_DROP_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAME;
    
    /**
     * Returns an empty list, never null, when the database handle is null or the table has no
     * rows.
     */
    public static List<Notifica> getNotifiche(Context ctx)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	List<Notifica> result = new ArrayList<Notifica>();
    	if(db != null)
    	{
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			// Iteration runs only when the query returned rows, so moveToFirst is never called on
			// an empty cursor.
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					Notifica notifica = cursorToNotifica(cur);
					result.add(notifica);
					cur.moveToNext();
				}
			}
			cur.close();
    		db.close();
    	}
    	return result;
    }
    
    /**
     * The loop overwrites result on each row, so the value returned is the last row the query
     * yields, or null when there are none. The SELECT sets no order.
     */
    public static Notifica getLastNotifica(Context ctx)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	Notifica result = null;
    	if(db != null)
    	{
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					result = cursorToNotifica(cur);
					cur.moveToNext();
				}
			}
			cur.close();
    		db.close();
    	}
    	return result;
    }
    
    public static Notifica findNotificaById(Context ctx, long id)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	Notifica result = null;
    	if(db != null)
    	{
			// The id is a long concatenated into the SQL text, so the WHERE clause can only hold a
			// number.
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id = " + id, null);
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				result = cursorToNotifica(cur);
			}
			cur.close();
    		db.close();
    	}
    	
    	return result;
    }
    
    /**
     * Acts as insert-or-update and opens two connections on the insert path: one inside
     * findNotificaById for the lookup, then a writable one here.
     */
    public static boolean insertNotifica(Context ctx, Notifica notifica)
    {
    	boolean result = false;
    	Notifica notificaFound = findNotificaById(ctx, notifica.getId());
    	if(notificaFound != null)
    	{
    		result = updateNotifica(ctx, notifica);
    	}
    	else
    	{
	    	ContentValues values = notificaToContentValues(notifica);
	    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
	    	SQLiteDatabase db = dbw.getWritableDatabase();
	    	try
	    	{
		    	if(db != null)
		    	{
					db.insert(TABLE_NAME, "null", values);
					// True means the insert call ran on a non-null handle without a
					// NullPointerException; the row id returned by insert is not checked.
					result = true;
		    	}
	    	}
	    	catch(NullPointerException npe){ result = false; }
	    	finally
	    	{
	    		if(db != null) db.close();
	    	}
    	}
    	return result;
    }
    
    public static boolean updateNotifica(Context ctx, Notifica notifica)
    {	
    	boolean result = false;
    	ContentValues values = notificaToContentValues(notifica);
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getWritableDatabase();
    	try
    	{
    		if(db != null)
    		{
    			// The where clause is built from the notification's own id, so its other fields
    			// are written over the row with that id.
    			db.update(TABLE_NAME, values, "id = " + notifica.getId(), null);
    			result = true;
    		}
    	}
    	catch(NullPointerException npe){ result = false; }
    	finally
    	{
    		if(db != null) db.close();
    	}
    	return result;
    }

	public static boolean deleteNotificaById(Context ctx, long id) {
    	boolean result = false;
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getWritableDatabase();
    	try
    	{
    		if(db != null)
    		{
    			db.delete(TABLE_NAME, "id = " + id, null);
    			result = true;
    		}
    	}
    	catch(NullPointerException npe){ result = false; }
    	finally
    	{
    		if(db != null) db.close();
    	}
    	return result;
	}

	public static boolean deleteNotifiedNotifiche(Context ctx) {
    	boolean result = false;
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getWritableDatabase();
    	try
    	{
    		if(db != null)
    		{
    			// Matches rows whose flag was stored as "1" by notificaToContentValues, because
    			// the INTEGER column turns that text into the number 1.
    			db.delete(TABLE_NAME, "notified = 1", null);
    			result = true;
    		}
    	}
    	catch(NullPointerException npe){ result = false; }
    	finally
    	{
    		if(db != null) db.close();
    	}
    	return result;
	}

	public static boolean flushNotifiche(Context ctx) {
    	boolean result = false;
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getWritableDatabase();
    	try
    	{
    		if(db != null)
    		{
    			// A null where clause deletes every row in the table.
    			db.delete(TABLE_NAME, null, null);
    			result = true;
    		}
    	}
    	catch(NullPointerException npe){ result = false; }
    	finally
    	{
    		if(db != null) db.close();
    	}
    	return result;
	}
	
	private static ContentValues notificaToContentValues(Notifica notifica)
	{
		ContentValues result = new ContentValues();
		result.put(COLUMN_ID, notifica.getId());
		result.put(COLUMN_TESTO, notifica.getTesto());
		// The flag is put as the text "1" or "0", and the INTEGER affinity of the column stores it
		// as 1 or 0, which cursorToNotifica reads back with getInt.
		result.put(COLUMN_NOTIFIED, notifica.isNotified() ? "1" : "0");
		return result;
	}
	
	private static Notifica cursorToNotifica(Cursor cur)
    {
    	Notifica result = new Notifica();
    	result.setId(cur.getLong(cur.getColumnIndex(COLUMN_ID)));
    	result.setTesto(cur.getString(cur.getColumnIndex(COLUMN_TESTO)));
    	// Any stored value other than 1, including NULL read as 0, comes back as not notified.
    	result.setNotified(cur.getInt(cur.getColumnIndex(COLUMN_NOTIFIED)) == 1);
    	return result;
    }
}
