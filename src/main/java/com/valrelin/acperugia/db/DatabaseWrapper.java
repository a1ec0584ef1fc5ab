/*
 * Manages the app's local SQLite database. SQLiteOpenHelper calls onCreate when the database file
 * does not exist yet, and onUpgrade when the stored version is lower than DATABASE_VERSION.
 * onCreate builds every table and takes the beacon table's schema from BeaconORM, so that table's
 * create and drop statements sit beside the code that reads and writes it. onUpgrade keeps no
 * data: it drops each table and calls onCreate to rebuild an empty schema. For installs older than
 * version 5 it also resets two shared preferences.
 */
package com.valrelin.acperugia.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valrelin.acperugia.db.orm.BeaconORM;
import com.valrelin.acperugia.parser.JSONParser;

public class DatabaseWrapper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseWrapper";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs the next time
     * a database is opened, which erases every table dropped there.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "ACPerugia.db";

    /**
     * Kept only so onUpgrade can reach the app's shared preferences, since SQLiteOpenHelper hands
     * onUpgrade just the database.
     */
    private Context context;

    public DatabaseWrapper(Context context) {
        // A null cursor factory makes SQLite use its default cursors. The helper opens or creates
        // the file lazily, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i(TAG, "Creating database [" + DATABASE_NAME + " v." + DATABASE_VERSION + "]...");
        
        // These statements use plain CREATE TABLE without IF NOT EXISTS, so each would fail if its
        // table already existed; onUpgrade drops them first for that reason.
        sqLiteDatabase.execSQL("CREATE TABLE calciatore (id INTEGER PRIMARY KEY, altezza INTEGER, ammonizioni INTEGER, ammonizionicoppa INTEGER, cognome TEXT, datanascita TEXT, espulsioni INTEGER, espulsionicoppa INTEGER, foto TEXT, goalcoppa INTEGER , goalfatti INTEGER, link TEXT, luogonascita TEXT, nazionalita TEXT, nome TEXT, numero INTEGER, peso INTEGER, presenze INTEGER, presenzecoppa TEXT, ruolo TEXT, thumb TEXT, ord INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE classifica (id INTEGER PRIMARY KEY, giocate INTEGER, punti INTEGER, squadra TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE coppa (id INTEGER PRIMARY KEY, goalfatti INTEGER, goalsubiti INTEGER, pareggi INTEGER, vittorie INTEGER, sconfitte INTEGER, punti INTEGER, squadra TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE evento (id INTEGER PRIMARY KEY, datainizio TEXT, datafine TEXT, foto TEXT, indirizzo TEXT, tagevento TEXT, testo TEXT, titolo TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE intervista (id INTEGER PRIMARY KEY, cognome TEXT, datainizio TEXT, foto TEXT, nome TEXT, testo TEXT, titolo TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE lotteria (id INTEGER PRIMARY KEY, datafine TEXT, numero INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE news (id INTEGER PRIMARY KEY, datainizio TEXT, foto TEXT, testo TEXT, titolo TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE offerta (id INTEGER PRIMARY KEY, foto TEXT, indirizzi TEXT, link TEXT, nomeazienda TEXT, offertaattiva INTEGER, testo TEXT, testonotifica TEXT, titolo TEXT, paginafb TEXT, thumb TEXT, ord INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE storia (id INTEGER PRIMARY KEY, datainizio TEXT, foto TEXT, testo TEXT, titolo TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE vecchiaGloria (id INTEGER PRIMARY KEY, annoinizio INTEGER, annofine INTEGER, cognome TEXT, nome TEXT, foto TEXT, goalfatti INTEGER, luogonascita TEXT, presenze INTEGER, ruolo TEXT, testo TEXT, thumb TEXT, ord INTEGER)");
        // Unlike the other tables, this one is keyed by a TEXT id rather than an INTEGER.
        sqLiteDatabase.execSQL("CREATE TABLE simplegeofence (id TEXT PRIMARY KEY, latitude REAL, longitude REAL, radius REAL, expirationduration INTEGER, transitiontype INTEGER, idmajor INTEGER, idminor INTEGER, idUud TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE galleria (id INTEGER PRIMARY KEY, datainizio TEXT, foto TEXT, testo TEXT, titolo TEXT, thumb TEXT)");
        // The beacon schema comes from BeaconORM and uses a composite primary key on idmajor and
        // idminor instead of an id column.
        sqLiteDatabase.execSQL(BeaconORM.SQL_CREATE_TABLE);
        sqLiteDatabase.execSQL("CREATE TABLE notifica (id INTEGER PRIMARY KEY, testo TEXT, notified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {
        // Any code that reads FIRST_RUN and LAST_TS must use this same preference file name to see
        // the reset values.
        SharedPreferences sharedPref = context.getSharedPreferences("ACPERUGIA_PREFS",Context.MODE_PRIVATE);
        Log.i(TAG, "Upgrading database [" + DATABASE_NAME + " v." + oldV + "] to [" + DATABASE_NAME + " v." + newV + "]...");

        // Droppiamo
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS calciatore");
        // Every table created in onCreate needs a matching drop here, or the recreate step below
        // fails on the table left behind.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS classifica");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS coppa");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS evento");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS intervista");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS lotteria");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS news");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS offerta");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS storia");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS vecchiaGloria");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS simplegeofence");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS galleria");
        // Uses BeaconORM's statement, so the dropped table name matches the one it creates.
        sqLiteDatabase.execSQL(BeaconORM.SQL_DROP_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notifica");
        
        // Ricreiamo
        onCreate(sqLiteDatabase);

        //Ai nuovi aggiornamenti resettiamo il prefs
        if (oldV < 5) {
            // Only installs coming from a version below 5 get FIRST_RUN set back to true and
            // LAST_TS reset to DEFAULT_TS. commit writes synchronously, so the preferences are
            // stored before onUpgrade returns.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("FIRST_RUN", true);
            editor.putLong("LAST_TS", JSONParser.DEFAULT_TS);
            editor.commit();
        }

    }
}
