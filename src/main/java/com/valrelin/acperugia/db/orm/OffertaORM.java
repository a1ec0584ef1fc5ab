/*
 * Stores offers in a local SQLite table and rebuilds them as Offerta objects. List fields are
 * flattened to text on write: photos as one comma-separated string and addresses as a Gson JSON
 * array. cursorToOfferta undoes both when reading. As in the other ORM classes, each public method
 * opens its own DatabaseWrapper, runs one statement and closes the database before returning.
 * insertOfferta looks the id up first and delegates to updateOfferta when a row exists.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Offerta;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class OffertaORM
{
	private static final String TAG = "OffertaORM";
	
	private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
	private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	private static final String TABLE_NAME = "offerta";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ID_TYPE ="INTEGER PRIMARY KEY";
    private static final String COLUMN_FOTO = "foto";
    private static final String COLUMN_FOTO_TYPE ="TEXT";
    private static final String COLUMN_INDIRIZZI = "indirizzi";
    private static final String COLUMN_INDIRIZZI_TYPE ="TEXT";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_LINK_TYPE ="TEXT";
    private static final String COLUMN_NOMEAZIENDA = "nomeazienda";
    private static final String COLUMN_NOMEAZIENDA_TYPE ="TEXT";
    private static final String COLUMN_OFFERTAATTIVA = "offertaattiva";
    private static final String COLUMN_OFFERTAATTIVA_TYPE ="INTEGER";
    private static final String COLUMN_TESTO = "testo";
    private static final String COLUMN_TESTO_TYPE ="TEXT";
    private static final String COLUMN_TESTONOTIFICA = "testonotifica";
    private static final String COLUMN_TESTONOTIFICA_TYPE ="TEXT";
    private static final String COLUMN_TITOLO = "titolo";
    private static final String COLUMN_TITOLO_TYPE ="TEXT";
    private static final String COMMA_SEP = ", ";
    private static final String COLUMN_PAGINAFB = "paginafb";
    private static final String COLUMN_PAGINAFB_TYPE ="TEXT";
    private static final String COLUMN_THUMB = "thumb";
    private static final String COLUMN_THUMB_TYPE = "TEXT";
    private static final String COLUMN_ORD = "ord";
    private static final String COLUMN_ORD_TYPE = "INTEGER";
	
	/**
	 * foto and indirizzi are TEXT because offertaToContentValues packs lists into strings;
	 * offertaattiva holds 1 or 0 and ord holds an integer from the model.
	 */
	public static final String SQL_CREATE_TABLE =
        	"CREATE TABLE " + TABLE_NAME +
        	" (" + 
        		COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
        		COLUMN_FOTO + " " + COLUMN_FOTO_TYPE + ", " +
        		COLUMN_INDIRIZZI + " " + COLUMN_INDIRIZZI_TYPE + ", " +
        		COLUMN_LINK + " " + COLUMN_LINK_TYPE + ", " +
        		COLUMN_NOMEAZIENDA + " " + COLUMN_NOMEAZIENDA_TYPE + ", " +
        		COLUMN_OFFERTAATTIVA + " " + COLUMN_OFFERTAATTIVA_TYPE + ", " +
        		COLUMN_TESTO + " " + COLUMN_TESTO_TYPE + ", " +
        		COLUMN_TESTONOTIFICA + " " + COLUMN_TESTONOTIFICA_TYPE + ", " +
        		COLUMN_TITOLO + " " + COLUMN_TITOLO_TYPE + ", " +
        		COLUMN_PAGINAFB + " " + COLUMN_PAGINAFB_TYPE + ", " + 
        		COLUMN_THUMB + " " + COLUMN_THUMB_TYPE + ", " +
        		COLUMN_ORD + " " + COLUMN_ORD_TYPE + 
        	")";
    
	public static final String SQL_DROP_TABLE =
			"DROP TABLE IF EXISTS " + TABLE_NAME;
    
    /**
     * Returns an empty list, never null, when there are no rows or no database handle.
     */
    public static List<Offerta> getOfferte(Context ctx)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	List<Offerta> result = new ArrayList<Offerta>();
    	if(db != null)
    	{
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					Offerta offerta = cursorToOfferta(cur);
					result.add(offerta);
					cur.moveToNext();
				}
			}
			cur.close();
    		db.close();
    	}
    	return result;
    }
    
    /**
     * Unlike getOfferte, this returns null rather than an empty list when no row matches or the
     * handle is null, so callers must check for null.
     */
    public static List<Offerta> getOfferteAttive(Context ctx)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	List<Offerta> result = null;
    	if(db != null)
    	{
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_OFFERTAATTIVA + " = 1", null);
			if(cur.getCount() > 0)
			{
		    	result = new ArrayList<Offerta>();
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					Offerta offerta = cursorToOfferta(cur);
					// Each row passes a second check of the active flag after it is read back.
					// Both branches advance the cursor, so the loop always ends.
					if(offerta.isOffertaAttiva())
					{
						result.add(offerta);
					}
					else
					{
						cur.moveToNext();
						continue;
					}
					cur.moveToNext();
				}
			}
			cur.close();
    		db.close();
    	}
    	return result;
    }
    
    /**
     * Reads only the first row for the id; since id is the primary key there is at most one.
     */
    public static Offerta findOffertaById(Context ctx, long id)
    {
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getReadableDatabase();
    	Offerta result = null;
    	if(db != null)
    	{
			Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id = " + id, null);
			if(cur.getCount() > 0)
			{
				cur.moveToFirst();
				result = cursorToOfferta(cur);
			}
			cur.close();
    		db.close();
    	}
    	
    	return result;
    }
    
    /**
     * Insert-or-update keyed on getId. The lookup opens and closes its own read connection before
     * the write connection below is opened.
     */
    public static boolean insertOfferta(Context ctx, Offerta offerta)
    {
    	boolean result = false;
    	Offerta offertaFound = findOffertaById(ctx, offerta.getId());
    	if(offertaFound != null)
    	{
    		result = updateOfferta(ctx, offerta);
    	}
    	else
    	{
	    	ContentValues values = offertaToContentValues(offerta);
	    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
	    	SQLiteDatabase db = dbw.getWritableDatabase();
	    	try
	    	{
		    	if(db != null)
		    	{
					// The result is set to true without checking the row id returned by insert.
					db.insert(TABLE_NAME, "null", values);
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
    
    public static boolean updateOfferta(Context ctx, Offerta offerta)
    {
    	boolean result = false;
    	ContentValues values = offertaToContentValues(offerta);
    	DatabaseWrapper dbw = new DatabaseWrapper(ctx);
    	SQLiteDatabase db = dbw.getWritableDatabase();
    	try
    	{
	    	if(db != null)
	    	{
	    		// Every mapped column of the row with this id is replaced by the offer's current
	    		// values.
	    		db.update(TABLE_NAME, values, "id = " + offerta.getId(), null);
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

	public static boolean deleteOffertaById(Context ctx, long id) {
		boolean result = false;
		DatabaseWrapper dbw = new DatabaseWrapper(ctx);
		SQLiteDatabase db = dbw.getWritableDatabase();
		try
		{
			if(db != null)
			{
				// Deleting an id that is not present still returns true, because only the call
				// itself is checked.
				db.delete(TABLE_NAME, "id = " + id, null);
				result = true;
			}
		}
		catch(NullPointerException npe)
		{
			result = false;
		}
		finally
		{
			if(db != null) db.close();
		}
		return result;
	}

	/**
	 * Builds one ContentValues that holds every column, so updates always write the full row, not
	 * only changed fields.
	 */
	private static ContentValues offertaToContentValues(Offerta offerta)
	{
		Gson g = new Gson();
		
		ContentValues result = new ContentValues();
		result.put(COLUMN_ID, offerta.getId());
		StringBuilder foto = new StringBuilder();
		// Each non-empty item is followed by the separator, so ["a.jpg","b.jpg"] becomes "a.jpg,
		// b.jpg, " with a trailing separator.
		for(String item : offerta.getFoto())
		{
			foto.append(item);
			if(foto.length() > 0) foto.append(COMMA_SEP);
		}
		result.put(COLUMN_FOTO, foto.toString());
		// Addresses are written as a JSON array so that cursorToOfferta can rebuild them with
		// fromJson into Offerta.Indirizzo[].
		String indirizzi = g.toJson(offerta.getIndirizzi());
		result.put(COLUMN_INDIRIZZI, indirizzi);
		result.put(COLUMN_LINK, offerta.getLink());
		result.put(COLUMN_NOMEAZIENDA, offerta.getNomeAzienda());
		// Stored as the integer 1 or 0, which matches the "= 1" filter in getOfferteAttive.
		result.put(COLUMN_OFFERTAATTIVA, offerta.isOffertaAttiva() ? 1 : 0);
		result.put(COLUMN_TESTO, offerta.getTesto());
		result.put(COLUMN_TESTONOTIFICA, offerta.getTestoNotifica());
		result.put(COLUMN_TITOLO, offerta.getTitolo());
		result.put(COLUMN_PAGINAFB, offerta.getPaginaFB());
		result.put(COLUMN_THUMB, offerta.getThumb());
		result.put(COLUMN_ORD, offerta.getOrd());
		return result;
	}
	
	/**
	 * Reverses offertaToContentValues column by column, and expects the cursor to already sit on a
	 * valid row.
	 */
	private static Offerta cursorToOfferta(Cursor cur)
    {
		Gson g = new Gson();
		
    	Offerta result = new Offerta();
    	result.setId(cur.getLong(cur.getColumnIndex(COLUMN_ID)));
    	// split takes ", " as a regex and drops trailing empty strings, so "a.jpg, b.jpg, " reads
    	// back as ["a.jpg","b.jpg"]. Arrays.asList returns a fixed-size list, so adding to it
    	// later throws UnsupportedOperationException.
    	List<String> fotoList = Arrays.asList(cur.getString(cur.getColumnIndex(COLUMN_FOTO)).split(COMMA_SEP));
    	result.setFoto(fotoList);
    	// The JSON written by Gson in offertaToContentValues is parsed back into an array; this
    	// list is fixed-size too.
    	Offerta.Indirizzo[] indirizzi = g.fromJson(cur.getString(cur.getColumnIndex(COLUMN_INDIRIZZI)), Offerta.Indirizzo[].class);
    	result.setIndirizzi(Arrays.asList(indirizzi));
    	result.setLink(cur.getString(cur.getColumnIndex(COLUMN_LINK)));
    	result.setNomeAzienda(cur.getString(cur.getColumnIndex(COLUMN_NOMEAZIENDA)));
    	result.setOffertaAttiva(cur.getInt(cur.getColumnIndex(COLUMN_OFFERTAATTIVA)) == 1);
    	result.setTesto(cur.getString(cur.getColumnIndex(COLUMN_TESTO)));
    	result.setTestoNotifica(cur.getString(cur.getColumnIndex(COLUMN_TESTONOTIFICA)));
    	result.setTitolo(cur.getString(cur.getColumnIndex(COLUMN_TITOLO)));
    	result.setPaginaFB(cur.getString(cur.getColumnIndex(COLUMN_PAGINAFB)));
    	result.setThumb(cur.getString(cur.getColumnIndex(COLUMN_THUMB)));
    	result.setOrd(cur.getInt(cur.getColumnIndex(COLUMN_ORD)));
    	return result;
    }
}
