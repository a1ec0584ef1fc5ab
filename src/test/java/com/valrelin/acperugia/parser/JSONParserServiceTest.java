/*
 * Robolectric tests of the background refresh: JSONParserService is run by hand after the test
 * edits the data with write, readItems and writeItems. The tests then check the stored news, the
 * saved LAST_TS, the next alarm and the notifications posted. Each test starts from
 * firstLaunchDone's state with LAST_TS at 130. refresh() runs the service once and returns the
 * alarm it leaves behind. JSONParser is also called directly to check that malformed or empty
 * answers yield false or an empty result instead of an exception.
 */
package com.valrelin.acperugia.parser;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrelin.acperugia.AppTest;
import com.valrelin.acperugia.db.orm.NewsORM;
import com.valrelin.acperugia.db.orm.NotificaORM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JSONParserServiceTest extends AppTest {

    private NotificationManager manager;
    /**
     * Records every notification posted through manager; both fields are set in firstLaunchDone.
     */
    private ShadowNotificationManager notifications;

    /** The state the first launch leaves: everything loaded and LAST_TS saved. */
    @Before
    public void firstLaunchDone() {
        loadData();
        // LAST_TS 130 is the baseline: a refresh either raises it to the newest change or leaves
        // it as it is.
        prefs().edit().putBoolean("FIRST_RUN", false).putLong("LAST_TS", 130).commit();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Runs the service as its alarm starts it, with the update task on a thread of its own as on a
     * phone, and returns the alarm it sets for the next run.
     */
    private ShadowAlarmManager.ScheduledAlarm refresh() {
        // Each AsyncTask starts on its own Thread, so the service cannot run it inline.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        Intent intent = new Intent(app, JSONParserService.class);
        Robolectric.buildService(JSONParserService.class, intent).create().get().onHandleIntent(intent);
        idle();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is returned.
        return shadowOf(alarmManager).getNextScheduledAlarm();
    }

    @Test
    public void refreshAppliesChangesDeletesDroppedIdsAndReschedules() throws Exception {
        JsonArray items = readItems();
        JsonObject news = item(items, 701);
        // ts 140 is above the saved 130, so item 701 counts as changed; the quotes in titolo and
        // in the photo name check that escaped characters survive parsing and storage.
        news.addProperty("ts", 140);
        news.getAsJsonObject("contenuto").addProperty("titolo", "Il \"Grifo\" vince");
        news.getAsJsonObject("contenuto").add("autore", JsonParser.parseString("{\"nome\":\"Redazione\"}"));
        news.getAsJsonObject("contenuto").add("foto", JsonParser.parseString("[\"Il \\\"Grifo\\\".png\"]"));
        // Item 702 becomes a tombstone with ts 150. The server drops 702 from the id list and
        // answers with newTs = max(140, 150) = 150, so the app must delete 702 and save 150.
        JsonObject dropped = item(items, 702);
        items.remove(dropped);
        JsonObject tombstone = new JsonObject();
        tombstone.addProperty("id", 702);
        tombstone.addProperty("ts", 150);
        tombstone.addProperty("deleted", true);
        items.add(tombstone);
        writeItems(items);

        ShadowAlarmManager.ScheduledAlarm next = refresh();

        assertEquals("Il \"Grifo\" vince", NewsORM.findNewsById(app, 701).getTitolo());
        assertEquals(Arrays.asList("Il \"Grifo\".png"), NewsORM.findNewsById(app, 701).getFoto());
        assertNull(NewsORM.findNewsById(app, 702));
        assertEquals(2, NewsORM.getNews(app).size());
        assertEquals(150, prefs().getLong("LAST_TS", 0));
        // The next run is due 15 minutes from now, within 1 s.
        assertEquals(System.currentTimeMillis() + 15 * 60 * 1000L, next.getTriggerAtMs(), 1000);
        assertEquals(JSONParserService.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unreadableOrEmptyAnswersAreReportedNotThrown() throws Exception {
        JSONParser parser = new JSONParser();
        // Each body is well-formed JSON, but in a shape these parsers do not accept.
        write("beacons.json", "{\"idMajor\":1}");
        write("notifica.json", "[1]");
        write("live.json", "{\"testo\":\"Gol\"}");
        assertFalse(parser.parseBeaconAndUpdateDB(app));
        assertFalse(parser.parseNotificheAndUpdateDB(app));
        assertTrue(parser.parseLiveStream(app).isEmpty());

        // An empty file gives an empty body, which the beacon parser takes as success and the live
        // parser as no entries.
        write("beacons.json", "");
        write("live.json", "");
        assertTrue(parser.parseBeaconAndUpdateDB(app));
        assertTrue(parser.parseLiveStream(app).isEmpty());
    }

    @Test
    public void anAnswerOfTs2ChangesNothing() throws Exception {
        JsonArray items = readItems();
        // Removing 702 without a tombstone raises no ts above 130, so the server answers with ts
        // 2. The app must ignore that answer, keeping 702 and LAST_TS 130.
        items.remove(item(items, 702));
        writeItems(items);

        refresh();

        assertTrue(NewsORM.findNewsById(app, 702) != null);
        assertEquals(130, prefs().getLong("LAST_TS", 0));
    }

    @Test
    public void aNewNotificationIsPostedOnceWithTheTrumpet() throws Exception {
        write("notifica.json", "{\"id\":2,\"testo\":\"Si gioca alle 15\"}");

        refresh();
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Si gioca alle 15", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("android.resource://" + app.getPackageName() + "/raw/tromba", posted.sound.toString());
        // Marked notified so a later refresh does not post it again.
        assertTrue(NotificaORM.getLastNotifica(app).isNotified());

        // cancelAll empties the shadow's list, so a count of zero after the next refresh proves no
        // repost.
        manager.cancelAll();
        refresh();
        assertEquals(0, notifications.size());
    }

    @Test
    public void notifyOnAndNotifySoundSettingsAreFollowed() throws Exception {
        write("notifica.json", "{\"id\":3,\"testo\":\"Biglietti in vendita\"}");
        // With NOTIFY_ON false nothing is posted and the notification stays unmarked, so the next
        // refresh with notifications on posts it.
        prefs().edit().putBoolean("NOTIFY_ON", false).commit();
        refresh();
        assertEquals(0, notifications.size());
        assertFalse(NotificaORM.getLastNotifica(app).isNotified());

        prefs().edit().putBoolean("NOTIFY_ON", true).putBoolean("NOTIFY_SOUND", false).commit();
        refresh();
        assertEquals(1, notifications.size());
        assertNull(notifications.getAllNotifications().get(0).sound);
    }
}
