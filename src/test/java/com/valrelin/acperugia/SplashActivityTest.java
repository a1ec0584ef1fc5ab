/*
 * Checks the splash screen's start-up paths: first launch online, first launch with a failing
 * server, first launch offline, and a later launch. Each test builds SplashActivity and runs
 * pending work with idle or the main looper clock. It then reads the ORM tables, the FIRST_RUN and
 * LAST_TS preferences, the next started activity, and the alarm that starts JSONParserService.
 */
package com.valrelin.acperugia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.valrelin.acperugia.db.orm.BeaconORM;
import com.valrelin.acperugia.db.orm.CalciatoreORM;
import com.valrelin.acperugia.db.orm.ClassificaORM;
import com.valrelin.acperugia.db.orm.CoppaORM;
import com.valrelin.acperugia.db.orm.EventoORM;
import com.valrelin.acperugia.db.orm.GalleriaORM;
import com.valrelin.acperugia.db.orm.IntervistaORM;
import com.valrelin.acperugia.db.orm.LotteriaORM;
import com.valrelin.acperugia.db.orm.NewsORM;
import com.valrelin.acperugia.db.orm.NotificaORM;
import com.valrelin.acperugia.db.orm.OffertaORM;
import com.valrelin.acperugia.db.orm.StoriaORM;
import com.valrelin.acperugia.db.orm.VecchiaGloriaORM;
import com.valrelin.acperugia.parser.JSONParserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /** The alarm that starts the refresh service, checked to fire delayMillis from now. */
    private void assertRefreshAlarm(long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // Allows 1000 ms of tolerance around now plus the delay, because the alarm was set a
        // moment before this check runs.
        assertEquals(System.currentTimeMillis() + delayMillis, alarm.getTriggerAtMs(), 1000);
        // The alarm's PendingIntent must target JSONParserService.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(JSONParserService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void firstLaunchOnlineLoadsEverythingAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle lets the first load finish before the tables are read.
        idle();

        // The row counts per table after the first full load.
        assertEquals(4, CalciatoreORM.getCalciatori(app).size());
        assertEquals(6, ClassificaORM.getClassifica(app).size());
        assertEquals(3, CoppaORM.getCoppa(app).size());
        assertEquals(5, EventoORM.getEventi(app).size());
        assertEquals(3, IntervistaORM.getInterviste(app).size());
        assertEquals(2, LotteriaORM.getLotterie(app).size());
        assertEquals(3, NewsORM.getNews(app).size());
        assertEquals(4, OffertaORM.getOfferte(app).size());
        assertEquals(3, StoriaORM.getStorie(app).size());
        assertEquals(3, VecchiaGloriaORM.getVecchieGlorie(app).size());
        assertEquals(3, GalleriaORM.getGalleria(app).size());
        assertEquals(4, BeaconORM.getBeacon(app).size());
        assertEquals("Domenica tutti al Curi: forza Grifo!", NotificaORM.getLastNotifica(app).getTesto());

        assertFalse(prefs().getBoolean("FIRST_RUN", true));
        // A successful load clears FIRST_RUN and stores 130 as LAST_TS.
        assertEquals(130, prefs().getLong("LAST_TS", 0));
        assertEquals(FirstLevelActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first launch schedules the next refresh 15 minutes ahead: 15 * 60 * 1000 = 900000
        // ms.
        assertRefreshAlarm(15 * 60 * 1000L);
    }

    @Test
    public void firstLaunchWithAFailingServerKeepsFirstRun() throws Exception {
        // With the server stopped the load fails, so FIRST_RUN stays true and LAST_TS is never
        // written, yet the main screen still opens.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();

        assertTrue(prefs().getBoolean("FIRST_RUN", true));
        assertFalse(prefs().contains("LAST_TS"));
        assertTrue(NewsORM.getNews(app).isEmpty());
        assertEquals(FirstLevelActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        server.start();
    }

    @Test
    public void firstLaunchOfflineShowsTheDialogAndOkCloses() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash shows the no-connection dialog instead of loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(dialog).getMessage().toString());
        assertFalse(splash.isFinishing());
        // OK finishes the splash without starting another screen or loading anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(NewsORM.getNews(app).isEmpty());
    }

    @Test
    public void laterLaunchRefreshesAtOnceAndOpensTheMainScreenAfterFourSeconds() {
        // Marks the app as already run, with a stored timestamp, which selects the later-launch
        // path.
        prefs().edit().putBoolean("FIRST_RUN", false).putLong("LAST_TS", 130).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // A later launch schedules the refresh alarm for now, with a delay of 0.
        assertRefreshAlarm(0);
        // Nothing has started at 3900 ms, and the main screen has opened by 4100 ms, so the delay
        // lies between those bounds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(FirstLevelActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // News stays empty because the refresh is only scheduled as an alarm here, and nothing
        // runs its service.
        assertTrue(NewsORM.getNews(app).isEmpty());
    }
}
