/*
 * Shows the splash screen and decides how the app's data gets refreshed before FirstLevelActivity
 * opens. First it makes sure the local database exists. It then reads the FIRST_RUN flag from the
 * ACPERUGIA_PREFS preferences. On a first run with a connection, LoadJSONTask fills the database
 * in the background, records LAST_TS and clears FIRST_RUN, then navigates. On a first run without
 * a connection, a dialog closes the app. On later runs, JSONParserService is scheduled through
 * AlarmManager and navigation happens after a fixed delay. The firstRun field is shared between
 * onCreate and the background task.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Window;

import com.valrelin.acperugia.db.DatabaseWrapper;
import com.valrelin.acperugia.parser.JSONParser;
import com.valrelin.acperugia.parser.JSONParserService;

public class SplashActivity extends Activity {

    private boolean firstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //force creation of the db if this is a new apk release
        int versionCode = 0;
        // If the package lookup fails, versionCode stays 0 and the database step below is skipped.
        try {
            PackageManager manager = getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    "com.valrelin.acperugia", 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // This should never happen unless app got uninstalled...
        }

        // Only the side effect of opening a writable database is wanted here, so the handle is
        // closed at once; the parser and ORM classes later open their own connections.
        if (versionCode >= 10) {
            DatabaseWrapper databaseWrapper = new DatabaseWrapper(getApplicationContext());
            SQLiteDatabase db = databaseWrapper.getWritableDatabase();
            db.close();
        }

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        SharedPreferences sharedPref = this.getSharedPreferences("ACPERUGIA_PREFS", MODE_PRIVATE);
        // The default of true makes a fresh install take the first-run path; only LoadJSONTask
        // writes false.
        firstRun = sharedPref.getBoolean("FIRST_RUN", true);

        if (firstRun) {
            if (isOnline()) {
                // This branch does not navigate itself; the task's onPostExecute opens
                // FirstLevelActivity once loading ends.
                new LoadJSONTask().execute();

                Intent jsonParserIntent = new Intent(this, JSONParserService.class);
                // Example: if now is T ms, the service alarm fires at T + 900000 ms.
                long nextUpdateTimeMillis = System.currentTimeMillis() + 15 * DateUtils.MINUTE_IN_MILLIS;

                // Both branches use request code 0 with FLAG_UPDATE_CURRENT on the same service
                // intent, so a later set replaces any pending alarm instead of adding a second
                // one.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, jsonParserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                // RTC does not wake a sleeping device; the alarm is delivered at the next wake-up
                // after the time.
                alarmManager.set(AlarmManager.RTC, nextUpdateTimeMillis, pendingIntent);
            } else {
                // Without a connection the first-run data cannot be loaded, so the non-cancelable
                // dialog's OK is the only way out. FIRST_RUN stays true, so the next launch tries
                // again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Chain together various setter methods to set the dialog characteristics
                builder.setMessage(R.string.no_connection).setTitle(R.string.app_name).setCancelable(false)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                // Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            Intent jsonParserIntent = new Intent(this, JSONParserService.class);

            PendingIntent pendingIntent = PendingIntent.getService(this, 0, jsonParserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            // Using the current time makes the alarm due immediately, so the service refreshes
            // data while the splash is still showing.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);

            // Si no es el primer "run" de la app esperamos 4 segundos antes de pasar a la actividad principal
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    //Navigate to the main activity
                    Intent mainIntent = new Intent(SplashActivity.this, FirstLevelActivity.class);
                    startActivity(mainIntent);

                    finish();
                }
            }, 4000L);
        }
    }

    /**
     * Runs the first-run load off the UI thread and then hands control to FirstLevelActivity.
     */
    private class LoadJSONTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            JSONParser jsonParser = new JSONParser();
            SharedPreferences sharedPref = getSharedPreferences("ACPERUGIA_PREFS", MODE_PRIVATE);
            // DEFAULT_TS is the fallback when no timestamp has been stored yet.
            long lastTS = sharedPref.getLong("LAST_TS", JSONParser.DEFAULT_TS);
            // Re-reads the flag on the worker thread and writes it into the field shared with
            // onCreate.
            firstRun = sharedPref.getBoolean("FIRST_RUN", true);
            // A returned timestamp of 0 is treated as failure. In that case FIRST_RUN and LAST_TS
            // are left as they were, and the next launch repeats the full first-run load.
            long newTS = jsonParser.parseAndUpdateDB(getApplicationContext(), firstRun, lastTS);
            if (newTS != 0) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("FIRST_RUN", false);
                editor.putLong("LAST_TS", newTS);
                editor.commit();
            }

            // Beacon and notifiche parsing run whatever the main parse returned; their failures
            // are only logged and do not stop navigation.
            if (!jsonParser.parseBeaconAndUpdateDB(getApplicationContext())) {
                Log.e("SplashActivity", "Failed to parse beacons.");
            }
            if (!jsonParser.parseNotificheAndUpdateDB(getApplicationContext())) {
                Log.e("SplashActivity", "Failed to parse notifiche.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Once the data has been loaded from JSON we navigate to the main activity

            Intent intent = new Intent(SplashActivity.this, FirstLevelActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Treats the device as online only when an active network exists and reports both connected
     * and available; getActiveNetworkInfo returns null when there is none.
     */
    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

}
