package com.valrelin.acperugia.db.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.model.Classifica;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe ORM per la tabella classifica (crud + ddl + mappatura cursor)
 */
public class ClassificaORM
{
	//ATTRIBUTI
	private static final String TAG = "ClassificaORM";
	/**
	 * Table name shared by the DDL and every query in this class.
	 */
	private static final String TABLE_NAME = "classifica";
	private static final String COMMA_SEP = ", ";

	//DEFINIZIONE COLONNE
	private static final String COLUMN_ID = "id";
	/**
	 * An explicit id is stored as the SQLite rowid. It decides whether insertClassifica inserts or
	 * updates.
	 */
	private static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY";
	private static final String COLUMN_GIOCATE = "giocate";
	private static final String COLUMN_GIOCATE_TYPE = "INTEGER";
	private static final String COLUMN_PUNTI = "punti";
	private static final String COLUMN_PUNTI_TYPE = "INTEGER";
	private static final String COLUMN_SQUADRA = "squadra";
	private static final String COLUMN_SQUADRA_TYPE = "TEXT";


	//DDL
	public static final String SQL_CREATE_TABLE;
	public static final String SQL_DROP_TABLE;

	/**
	 * The DDL is built once, at class load. cursorToClassifica reads by column name, so column
	 * order here is free.
	 */
	static
	{
		SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
				COLUMN_ID + " " + COLUMN_ID_TYPE + COMMA_SEP +
				COLUMN_GIOCATE + " " + COLUMN_GIOCATE_TYPE + COMMA_SEP +
				COLUMN_PUNTI + " " + COLUMN_PUNTI_TYPE + COMMA_SEP +
				COLUMN_SQUADRA + " "+ COLUMN_SQUADRA_TYPE + ")";

		SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

	/**
	 * Legge l'elenco di tutti i classifica
	 * @param context contesto cui applicare la lettura
	 * @return List of Classifica
	 */
	public static List<Classifica> getClassifica(Context context)
	{
		List<Classifica> classifica = new ArrayList<Classifica>();

		//RECUPERO CONNESSIONE AL DB
		DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
		SQLiteDatabase db = dbWrapper.getReadableDatabase();

		//ESECUZIONE QUERY DI GET
		if(db != null)
		{
			// Rows come back by points, highest first. The order among teams with equal points is
			// left to SQLite. An empty table gives an empty list.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_PUNTI + " DESC", null);

			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				while(cursor.isAfterLast() == false)
				{
					Classifica elemento = cursorToClassifica(cursor);
					classifica.add(elemento);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// The connection opened for this call is closed before returning. Each method opens
			// its own.
			db.close();
		}

		return classifica;
	}

	/**
	 * Legge il classifica con l'id specificato
	 * @param id id classifica da leggere
	 */
	public static Classifica findClassificaById(Context context, long id)
	{
		Classifica classifica = null;

		//RECUPERO CONNESSIONE AL DB
		DatabaseWrapper dbWrapper = new DatabaseWrapper(context);
		SQLiteDatabase db = dbWrapper.getReadableDatabase();

		//ESECUZIONE QUERY DI GET
		if(db != null)
		{
			// id is a long, so the WHERE clause holds only a number. The primary key allows at
			// most one match.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = " + id, null);

			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				classifica = cursorToClassifica(cursor);
			}

			cursor.close();
			db.close();
		}

		// This is null when the id is absent or no database was obtained. insertClassifica uses
		// that to pick insert or update.
		return classifica;
	}

	/**
	 * Inserisce/Aggiorna il classifica nel db
	 *
	 * @param context contesto cui applicare la scrittura
	 * @param _classifica classifica da scrivere
	 */
	public static boolean insertClassifica(Context context, Classifica _classifica)
	{
		boolean result = false;
		// This lookup runs on its own connection, closed before the writable one is opened.
		Classifica exClassifica = findClassificaById(context, _classifica.getId());

		//FALLBACK DI UPDATE (SE ESISTE GIÀ UNA CLASSIFICA CON LO STESSO ID)
		if(exClassifica != null)
		{
			// A repeated id updates the row instead of inserting a second one.
			result = updateClassifica(context, _classifica);
		}
		else
		{
			ContentValues classificaVals = classificaToContentValues(_classifica);

			SQLiteDatabase db = null;

			// Only NullPointerException is turned into false. Other exceptions propagate once
			// finally has closed the database.
			try
			{
				//RECUPERO CONNESSIONE AL DB
				DatabaseWrapper dbHelper = new DatabaseWrapper(context);
				db = dbHelper.getWritableDatabase();


				//ESECUZIONE DI QUERY DI INSERT
				if(db != null)
				{
					//ESECUZIONE QUERY DI INSERT
					db.insert(TABLE_NAME, "null", classificaVals);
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
		}

		return result;
	}

	/**
	 * Aggiorna il classifica nel db
	 *
	 * @param context contesto cui applicare la scrittura
	 * @param _classifica classifica da scrivere
	 */
	public static boolean updateClassifica(Context context, Classifica _classifica)
	{
		boolean result = false;
		ContentValues classificaVals = classificaToContentValues(_classifica);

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
				db.update(TABLE_NAME, classificaVals, COLUMN_ID + " = " + _classifica.getId(), null);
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
	 * Cancella il classifica con l'id specificato
	 * @param id id classifica da cancellare
	 */
	public static boolean deleteClassificaById(Context context, long id)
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
				// An absent id deletes nothing and still reports true.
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
	 * Converter da Cursor a oggetto Classifica
	 *
	 * @param cursor cursore mappabile in Classifica
	 * @return oggetto Classifica popolato
	 */
	private static Classifica cursorToClassifica(Cursor cursor)
	{
		Classifica classifica = new Classifica();
		classifica.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		classifica.setGiocate(cursor.getInt(cursor.getColumnIndex(COLUMN_GIOCATE)));
		classifica.setPunti(cursor.getInt(cursor.getColumnIndex(COLUMN_PUNTI)));
		classifica.setSquadra(cursor.getString(cursor.getColumnIndex(COLUMN_SQUADRA)));

		return classifica;
	}

	/**
	 * Mappatura di una entity Classifica su una ContentValues
	 *
	 * @param _classifica Classifica da mappare su ContentValues
	 * @return oggetto ContentValues popolato
	 */
	private static ContentValues classificaToContentValues(Classifica _classifica)
	{
		ContentValues classificaVals = new ContentValues();

		classificaVals.put(COLUMN_ID, _classifica.getId());
		classificaVals.put(COLUMN_GIOCATE, _classifica.getGiocate());
		classificaVals.put(COLUMN_PUNTI, _classifica.getPunti());
		classificaVals.put(COLUMN_SQUADRA, _classifica.getSquadra());

		return classificaVals;
	}
}
