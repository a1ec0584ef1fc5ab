package com.valrelin.acperugia.parser;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.valrelin.acperugia.FirstLevelActivity;
import com.valrelin.acperugia.R;
import com.valrelin.acperugia.db.orm.NotificaORM;
import com.valrelin.acperugia.model.Notifica;

import java.util.concurrent.ExecutionException;

/**
 * Runs one data update per intent and schedules the next one, so each run keeps the chain of
 * updates going.
 */
public class JSONParserService extends IntentService {

	public JSONParserService() {
		super("JSONParserService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The update runs on the task's thread. Waiting for it keeps the service, and so the
		// process, alive until the data is saved; the next alarm is set afterwards.
		try {
			new UpdateJSONTask().execute().get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		
		// update the next update time
		scheduleNextUpdate();
	}
	
	private void scheduleNextUpdate()
    {
    	Intent intent = new Intent(this, this.getClass());
    	// The same intent, request code 0 and FLAG_UPDATE_CURRENT give back the same
    	// PendingIntent, so set() replaces any pending alarm instead of adding another.
    	PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// The service runs again in 15 minutes
	    long futureInMillis = System.currentTimeMillis() + (15 * 60L * 1000L);
	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    // The alarm is set 15 * 60 * 1000 = 900000 ms ahead. RTC does not wake the device; a
	    // missed alarm fires when the device next wakes.
	    alarmManager.set(AlarmManager.RTC, futureInMillis, pendingIntent);
    }
	
	private class UpdateJSONTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			
			// Create Json Parser to parse json raw to a list of java objects
			JSONParser jsonParser = new JSONParser();
			
			// First of all get last timestamp and last first run flag
			SharedPreferences sharedPref = getSharedPreferences("ACPERUGIA_PREFS", Context.MODE_PRIVATE);
			// With no saved value, the first request sends DEFAULT_TS.
			long lastTimeStamp = sharedPref.getLong("LAST_TS", JSONParser.DEFAULT_TS);
			boolean firstRun = sharedPref.getBoolean("FIRST_RUN", true);
			
			// Parse JSON data
			long result = jsonParser.parseAndUpdateDB(getApplicationContext(), firstRun, lastTimeStamp);
	
			// A result of 0 (no data or read error) or DEFAULT_TS (nothing new) leaves both
			// preferences unchanged, so the next run repeats the same request.
			if (result > JSONParser.DEFAULT_TS) {
				// a new timestamp was received: the first run is over
				Editor ed = sharedPref.edit();
				ed.putBoolean("FIRST_RUN", false);
				ed.putLong("LAST_TS", result);
				ed.commit();
			}
			
			// retrieve all acPerugia beacons and insert them into the db
			if (!jsonParser.parseBeaconAndUpdateDB(getApplicationContext())) {
				Log.e("JSONParserService", "Failed to parse beacons.");
			}
			
			if (!jsonParser.parseNotificheAndUpdateDB(getApplicationContext())) {
				Log.e("JSONParserService", "Failed to parse notifiche.");
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// if there is a new notification and its value of flag _notified_ is false, then send a new notification
			Notifica n = NotificaORM.getLastNotifica(getApplicationContext());
			// Only the latest stored notification is checked.
			if (n != null) {
				if (!n.isNotified()) {
					// try to send notification and update database if needed
					boolean notified = sendNotification(n);
					// With notifications switched off, sendNotification returns false, so the row
					// stays unsent and is tried again after every later update.
					if (notified) {
						// then update notification
						n.setNotified(true);
						NotificaORM.updateNotifica(getApplicationContext(), n);
					}
				}
			}
		}
		
		private boolean sendNotification(Notifica notifica) {
			
			Intent notificationIntent = new Intent(getApplicationContext(), FirstLevelActivity.class);

			// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(FirstLevelActivity.class);
			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(notificationIntent);
			
			PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
						
			NotificationCompat.Builder builder =
	                new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notifica.getTesto()))
				.setContentIntent(notificationPendingIntent);
			
			builder.setAutoCancel(true);
			
			NotificationManager mNotificationManager =
		        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			// get shared preferences for user settings
			SharedPreferences sharedPrefs = getSharedPreferences("ACPERUGIA_PREFS", Context.MODE_PRIVATE);
			boolean playSound = sharedPrefs.getBoolean("NOTIFY_SOUND", true);
			boolean notifyOn = sharedPrefs.getBoolean("NOTIFY_ON", true);
			
			if (playSound) {
		        //Setting the Sound
		        String PATH = "android.resource://" + getApplicationContext().getPackageName() + "/raw/tromba";
		        Uri alarmSound = Uri.parse(PATH);
		        builder.setSound(alarmSound);
		    }
			
			if (notifyOn) {
				// A fixed id of 0 makes each new notification replace the one shown before.
				mNotificationManager.notify(0, builder.build());
			}
			else {
				return false;
			}
			return true;
		}	
		
	};
	
}
