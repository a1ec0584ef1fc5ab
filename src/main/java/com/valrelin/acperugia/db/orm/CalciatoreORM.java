/*
 * Maps players between Calciatore objects and the calciatore SQLite table, with static DDL strings
 * for creating and dropping the table plus read, insert-or-update and delete helpers. Every public
 * method opens its own connection through DatabaseWrapper and closes it before returning, so no
 * connection is shared between calls. Reads turn each cursor row into a Calciatore through
 * cursorToCalciatore, and writes turn a Calciatore into ContentValues through
 * calciatoreToContentValues. These two converters must stay in step with the column list and with
 * each other, above all for the foto list, which is stored as one joined string.
 */
package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Calciatore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Classe ORM per la tabella calciatore (crud + ddl + mappatura cursor)
 */
public class CalciatoreORM
{
	//ATTRIBUTI
	private static final String TAG = "CalciatoreORM";
	/**
	 * Table name used by the DDL and by every query below; changing it here does not rename a
	 * table already created on the device.
	 */
	private static final String TABLE_NAME = "calciatore";
	private static final String COMMA_SEP = ", ";

	//DEFINIZIONE COLONNE
	private static final String COLUMN_ID = "id";
	/**
	 * INTEGER PRIMARY KEY makes id the SQLite row id, and inserts store the id set on the
	 * Calciatore, so that id is the key findCalciatoreById and the insert-or-update logic rely on.
	 */
	private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";

	private static final String COLUMN_ALTEZZA = "altezza";
	private static final String COLUMN_ALTEZZA_TYPE = "INTEGER";
	private static final String COLUMN_AMMONIZIONI = "ammonizioni";
	private static final String COLUMN_AMMONIZIONI_TYPE = "INTEGER";
	private static final String COLUMN_AMMONIZIONICOPPA = "ammonizionicoppa";
	private static final String COLUMN_AMMONIZIONICOPPA_TYPE = "INTEGER";
	private static final String COLUMN_COGNOME = "cognome";
	private static final String COLUMN_COGNOME_TYPE = "TEXT";
	private static final String COLUMN_DATANASCITA = "datanascita";
	private static final String COLUMN_DATANASCITA_TYPE = "TEXT";
	private static final String COLUMN_ESPULSIONI = "espulsioni";
	private static final String COLUMN_ESPULSIONI_TYPE = "INTEGER";
	private static final String COLUMN_ESPULSIONICOPPA = "espulsionicoppa";
	private static final String COLUMN_ESPULSIONICOPPA_TYPE = "INTEGER";
	private static final String COLUMN_FOTO = "foto";
	private static final String COLUMN_FOTO_TYPE = "TEXT";
	private static final String COLUMN_GOALCOPPA = "goalcoppa";
	private static final String COLUMN_GOALCOPPA_TYPE = "INTEGER";
	private static final String COLUMN_GOALFATTI = "goalfatti";
	private static final String COLUMN_GOALFATTI_TYPE = "INTEGER";
	private static final String COLUMN_LINK = "link";
	private static final String COLUMN_LINK_TYPE = "TEXT";
	private static final String COLUMN_LUOGONASCITA = "luogonascita";
	private static final String COLUMN_LUOGONASCITA_TYPE = "TEXT";
	private static final String COLUMN_NAZIONALITA = "nazionalita";
	private static final String COLUMN_NAZIONALITA_TYPE = "TEXT";
	private static final String COLUMN_NOME = "nome";
	private static final String COLUMN_NOME_TYPE = "TEXT";
	private static final String COLUMN_NUMERO = "numero";
	private static final String COLUMN_NUMERO_TYPE = "INTEGER";
	private static final String COLUMN_PESO = "peso";
	private static final String COLUMN_PESO_TYPE = "INTEGER";
	private static final String COLUMN_PRESENZE = "presenze";
	private static final String COLUMN_PRESENZE_TYPE = "INTEGER";
	private static final String COLUMN_PRESENZECOPPA = "presenzecoppa";
	private static final String COLUMN_PRESENZECOPPA_TYPE = "TEXT";
	private static final String COLUMN_RUOLO = "ruolo";
	private static final String COLUMN_RUOLO_TYPE = "TEXT";
	private static final String COLUMN_THUMB = "thumb";
	private static final String COLUMN_THUMB_TYPE = "TEXT";
	private static final String COLUMN_ORD = "ord";
	private static final String COLUMN_ORD_TYPE = "INTEGER";

	//DEFINIZIONI CONVERTER DATA
	private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);

	//DDL
	public static final String SQL_CREATE_TABLE;
	public static final String SQL_DROP_TABLE;

	/**
	 * Builds both DDL strings once when the class loads; column order here only affects the table
	 * layout, since reads look columns up by name.
	 */
	static
	{
		// Each column is written as name, space, type, joined by COMMA_SEP, and the last one is
		// closed by the parenthesis instead; a new column constant must also be added here and in
		// both converters.
		SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
				COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
				COLUMN_ALTEZZA + " " + COLUMN_ALTEZZA_TYPE + COMMA_SEP +
				COLUMN_AMMONIZIONI + " " + COLUMN_AMMONIZIONI_TYPE + COMMA_SEP +
				COLUMN_AMMONIZIONICOPPA + " " + COLUMN_AMMONIZIONICOPPA_TYPE + COMMA_SEP +
				COLUMN_COGNOME + " " + COLUMN_COGNOME_TYPE + COMMA_SEP +
				COLUMN_DATANASCITA + " " + COLUMN_DATANASCITA_TYPE + COMMA_SEP +
				COLUMN_ESPULSIONI + " " + COLUMN_ESPULSIONI_TYPE+ COMMA_SEP +
				COLUMN_ESPULSIONICOPPA + " " + COLUMN_ESPULSIONICOPPA_TYPE+ COMMA_SEP +
				COLUMN_FOTO + " " + COLUMN_FOTO_TYPE + COMMA_SEP +
				COLUMN_GOALCOPPA + " " + COLUMN_GOALCOPPA_TYPE + " " + COMMA_SEP +
				COLUMN_GOALFATTI + " " + COLUMN_GOALFATTI_TYPE + COMMA_SEP +
				COLUMN_LINK + " " + COLUMN_LINK_TYPE + COMMA_SEP +
				COLUMN_LUOGONASCITA + " " + COLUMN_LUOGONASCITA_TYPE + COMMA_SEP +
				COLUMN_NAZIONALITA + " " + COLUMN_NAZIONALITA_TYPE + COMMA_SEP +
				COLUMN_NOME + " "+ COLUMN_NOME_TYPE + COMMA_SEP +
				COLUMN_NUMERO + " " + COLUMN_NUMERO_TYPE + COMMA_SEP +
				COLUMN_PESO + " " + COLUMN_PESO_TYPE + COMMA_SEP +
				COLUMN_PRESENZE + " " + COLUMN_PRESENZE_TYPE + COMMA_SEP +
				COLUMN_PRESENZECOPPA + " " + COLUMN_PRESENZECOPPA_TYPE + COMMA_SEP +
				COLUMN_RUOLO + " " + COLUMN_RUOLO_TYPE + COMMA_SEP +
				COLUMN_THUMB + " " + COLUMN_THUMB_TYPE + COMMA_SEP +
				COLUMN_ORD + " " + COLUMN_ORD_TYPE + ")";

		// IF EXISTS lets this run on a database where the table was never created without raising
		// an error.
		SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Legge l'elenco di tutti i calciatori
	 * @param context contesto cui applicare la lettura
	 * @return List of Calciatore
	 */
	public static List<Calciatore> getCalciatori(Context context)
	{
		// Starts empty, so callers get an empty list rather than null when the table has no rows
		// or no database is returned.
		List<Calciatore> calciatori = new ArrayList<Calciatore>();

		//RECUPERO CONNESSIONE AL DB
		DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
		// A new helper is created on each call, and the database it returns is closed below before
		// the method returns.
		SQLiteDatabase db = dbWrapper.getReadableDatabase();

		//ESECUZIONE QUERY DI GET
		if(db != null)
		{
			// No ORDER BY, so rows come back in SQLite's own order; the ord column is loaded but
			// not used for sorting here.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);

			// The count check skips the loop on an empty result, and moveToFirst followed by the
			// isAfterLast test visits each row exactly once.
			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false)
				{
					Calciatore calciatore = cursorToCalciatore(cursor);
					calciatori.add(calciatore);
					cursor.moveToNext();
				}
			}
			// The cursor is closed before the database so no open cursor outlives its connection.
			cursor.close();

			db.close();
		}

		return calciatori;
	}

	/**
	 * Legge il calciatore con l'id specificato
	 * @param id id calciatore da leggere
	 */
	public static Calciatore findCalciatoreById(Context context, long id)
	{
		// Stays null when no row has the id, which is how insertCalciatore chooses between insert
		// and update.
		Calciatore calciatore = null;

		//RECUPERO CONNESSIONE AL DB
		DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
		SQLiteDatabase db = dbWrapper.getReadableDatabase();

		//ESECUZIONE QUERY DI GET
		if(db != null)
		{
			// The id is a long, so concatenation yields a plain numeric literal such as id = 42;
			// at most one row can match because id is the primary key.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);

			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				calciatore = cursorToCalciatore(cursor);
			}

			cursor.close();
			db.close();
		}

		return calciatore;
	}

	/**
	 * Inserisce/Aggiorna il calciatore nel db
	 *
	 * @param context contesto cui applicare la scrittura
	 * @param calciatore calciatore da scrivere
	 */
	public static boolean insertCalciatore(Context context, Calciatore calciatore)
	{
		boolean result = false;
		// The lookup opens and closes its own connection before the write connection below is
		// opened, so the check and the write run on separate connections.
		Calciatore exCalciatore = findCalciatoreById(context, calciatore.getId());

		//FALLBACK DI UPDATE (SE ESISTE GIÀ UN CALCIATORE CON LO STESSO ID)
		if(exCalciatore != null)
		{
			// An existing row with the same id is overwritten with every column of the given
			// object.
			result = updateCalciatore(context, calciatore);
		}
		else
		{
			// Built outside the try, so an exception while mapping reaches the caller instead of
			// turning into a false result.
			ContentValues calciatoreVals = calciatoreToContentValues(calciatore);

			SQLiteDatabase db = null;

			try
			{
				//RECUPERO CONNESSIONE AL DB
				DatabaseWrapper dbHelper = new DatabaseWrapper(context);
				db = dbHelper.getWritableDatabase();


				//ESECUZIONE DI QUERY DI INSERT
				if(db != null)
				{
					//ESECUZIONE QUERY DI INSERT
					db.insert(TABLE_NAME, "null", calciatoreVals);
					// Becomes true once insert has been called on a non-null database; the row id
					// that insert returns is not read.
					result = true;
				}
			}
			catch(NullPointerException e)
			{
				//IN CASO DI ERRORE IL RISULTATO RESTA false
			}
			finally
			{
				// Closing in finally releases the connection whether the insert completes or
				// throws.
				if(db != null)
				{
					db.close();
				}
			}
		}

		return result;
	}

	/**
	 * Aggiorna il calciatore nel db
	 *
	 * @param context contesto cui applicare la scrittura
	 * @param calciatore calciatore da scrivere
	 */
	public static boolean updateCalciatore(Context context, Calciatore calciatore)
	{
		boolean result = false;
		// Mapping happens before the try, so an exception thrown here propagates to the caller and
		// no connection is opened.
		ContentValues calciatoreVals = calciatoreToContentValues(calciatore);

		SQLiteDatabase db = null;

		try
		{
			//RECUPERO CONNESSIONE AL DB
			DatabaseWrapper dbHelper = new DatabaseWrapper(context);
			db = dbHelper.getWritableDatabase();


			//ESECUZIONE DI QUERY DI UPDATE
			if(db != null)
			{
				//ESECUZIONE QUERY DI UPDATE
				db.update(TABLE_NAME, calciatoreVals, COLUMN_ID + " = " + calciatore.getId(), null);
				// True even when no row matched the id, since the affected-row count returned by
				// update is not checked.
				result = true;
			}
		}
		catch(NullPointerException e)
		{
			//IN CASO DI ERRORE IL RISULTATO RESTA false
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}

		return result;
	}

	/**
	 * Cancella il calciatore con l'id specificato
	 * @param id id calciatore da cancellare
	 */
	public static boolean deleteCalciatoreById(Context context, long id)
	{
		boolean result = false;
		SQLiteDatabase db = null;
		try
		{
			//RECUPERO CONNESSIONE AL DB
			DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
			db = dbWrapper.getWritableDatabase();

			//ESECUZIONE QUERY DI DELETE
			if(db != null)
			{
				// Deleting an id that is not present affects no rows and still leaves result true.
				db.delete(TABLE_NAME, COLUMN_ID + " = " + id, null);
				result = true;
			}
		}
		catch(NullPointerException e)
		{
			//IN CASO DI ERRORE IL RISULTATO RESTA false
		}
		finally
		{
			if(db != null)
			{
				db.close();
			}
		}

		return result;
	}


	/**
	 * Converter da Cursor a oggetto Calciatore
	 *
	 * @param cursor cursore mappabile in Calciatore
	 * @return oggetto Calciatore popolato
	 */
	private static Calciatore cursorToCalciatore(Cursor cursor)
	{
		Calciatore calciatore = new Calciatore();
		// Columns are looked up by name, so the cursor must already be positioned on a row and
		// expose every column of the table, as SELECT * does.
		calciatore.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		calciatore.setAltezza(cursor.getInt(cursor.getColumnIndex(COLUMN_ALTEZZA)));
		calciatore.setAmmonizioni(cursor.getInt(cursor.getColumnIndex(COLUMN_AMMONIZIONI)));
		calciatore.setAmmonizioniCoppa(cursor.getInt(cursor.getColumnIndex(COLUMN_AMMONIZIONICOPPA)));
		calciatore.setCognome(cursor.getString(cursor.getColumnIndex(COLUMN_COGNOME)));
		calciatore.setDataNascita(cursor.getString(cursor.getColumnIndex(COLUMN_DATANASCITA)));
		calciatore.setEspulsioni(cursor.getInt(cursor.getColumnIndex(COLUMN_ESPULSIONI)));
		calciatore.setEspulsioniCoppa(cursor.getInt(cursor.getColumnIndex(COLUMN_ESPULSIONICOPPA)));
		// The foto column must not be null here, because split is called on it directly.
		final String fotoVal = cursor.getString(cursor.getColumnIndex(COLUMN_FOTO));
		// Splitting "a.jpg, b.jpg, " on ", " drops the trailing empty string and gives [a.jpg,
		// b.jpg]; a stored empty string gives a one-element list holding "". Arrays.asList returns
		// a fixed-size list, so adding to or removing from it later throws.
		final List<String> fotoList = Arrays.asList(fotoVal.split(", "));
		calciatore.setFoto(fotoList);
		calciatore.setGoalCoppa(cursor.getInt(cursor.getColumnIndex(COLUMN_GOALCOPPA)));
		calciatore.setGoalFatti(cursor.getInt(cursor.getColumnIndex(COLUMN_GOALFATTI)));
		calciatore.setLink(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
		calciatore.setLuogoNascita(cursor.getString(cursor.getColumnIndex(COLUMN_LUOGONASCITA)));
		calciatore.setNazionalita(cursor.getString(cursor.getColumnIndex(COLUMN_NAZIONALITA)));
		calciatore.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
		calciatore.setNumero(cursor.getInt(cursor.getColumnIndex(COLUMN_NUMERO)));
		calciatore.setPeso(cursor.getInt(cursor.getColumnIndex(COLUMN_PESO)));
		calciatore.setPresenze(cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENZE)));
		calciatore.setPresenzeCoppa(cursor.getInt(cursor.getColumnIndex(COLUMN_PRESENZECOPPA)));
		calciatore.setRuolo(cursor.getString(cursor.getColumnIndex(COLUMN_RUOLO)));
		calciatore.setThumb(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
		// Each field is copied from its column of the same name; the setter order does not matter.
		calciatore.setOrd(cursor.getInt(cursor.getColumnIndex(COLUMN_ORD)));

		return calciatore;
	}

	/**
	 * Mappatura di una entity Calciatore su una ContentValues
	 *
	 * @param calciatore Calciatore da mappare su ContentValues
	 * @return oggetto ContentValues popolato
	 */
	private static ContentValues calciatoreToContentValues(Calciatore calciatore)
	{
		ContentValues calciatoreVals = new ContentValues();

		// The id is included, so an insert stores the caller's id rather than letting SQLite
		// assign one, and an update rewrites the key with the same value.
		calciatoreVals.put(COLUMN_ID, calciatore.getId());
		calciatoreVals.put(COLUMN_ALTEZZA, calciatore.getAltezza());
		calciatoreVals.put(COLUMN_AMMONIZIONI, calciatore.getAmmonizioni());
		calciatoreVals.put(COLUMN_AMMONIZIONICOPPA, calciatore.getAmmonizioniCoppa());
		calciatoreVals.put(COLUMN_COGNOME, calciatore.getCognome());
		calciatoreVals.put(COLUMN_DATANASCITA, calciatore.getDataNascita());
		calciatoreVals.put(COLUMN_ESPULSIONI, calciatore.getEspulsioni());
		calciatoreVals.put(COLUMN_ESPULSIONICOPPA, calciatore.getEspulsioniCoppa());
		// Each photo is appended and then followed by ", " once the builder is non-empty; for
		// example [a.jpg, b.jpg] becomes "a.jpg, b.jpg, ", whose trailing separator split removes
		// again in cursorToCalciatore, and an empty list stores the empty string.
		StringBuilder fotoVal = new StringBuilder();
		for (String foto : calciatore.getFoto()) {
			fotoVal.append(foto);
			if (fotoVal.length() > 0) {
				fotoVal.append(", ");
			}
		}
		calciatoreVals.put(COLUMN_FOTO, fotoVal.toString());
		calciatoreVals.put(COLUMN_GOALCOPPA, calciatore.getGoalCoppa());
		calciatoreVals.put(COLUMN_GOALFATTI, calciatore.getGoalFatti());
		calciatoreVals.put(COLUMN_LINK, calciatore.getLink());
		calciatoreVals.put(COLUMN_LUOGONASCITA, calciatore.getLuogoNascita());
		calciatoreVals.put(COLUMN_NAZIONALITA, calciatore.getNazionalita());
		calciatoreVals.put(COLUMN_NOME, calciatore.getNome());
		calciatoreVals.put(COLUMN_NUMERO, calciatore.getNumero());
		calciatoreVals.put(COLUMN_PESO, calciatore.getPeso());
		calciatoreVals.put(COLUMN_PRESENZE, calciatore.getPresenze());
		calciatoreVals.put(COLUMN_PRESENZECOPPA, calciatore.getPresenzeCoppa());
		calciatoreVals.put(COLUMN_RUOLO, calciatore.getRuolo());
		calciatoreVals.put(COLUMN_THUMB, calciatore.getThumb());
		// Every column in the table gets a value, so an update replaces the whole row rather than
		// only the fields that changed.
		calciatoreVals.put(COLUMN_ORD, calciatore.getOrd());

		return calciatoreVals;
	}
}
