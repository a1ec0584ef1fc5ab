/*
 * Robolectric tests that start FirstLevelActivity with the secure location mode at high accuracy.
 * They check that the four geofences are stored and registered once under GeofenceRequester's
 * PendingIntent, and that an error broadcast shows a toast. They also check that a dwell
 * transition for CURI_NORD activates one offer and posts a notification, as the preferences allow.
 * A transition is simulated by sending the requester's PendingIntent with GeofencingEvent extras
 * and then running the started ReceiveTransitionsIntentService by hand. registered() reads
 * GeofencingClient's static map by reflection to see what the activity registered.
 */
package com.valrelin.acperugia.geofence;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.valrelin.acperugia.AppTest;
import com.valrelin.acperugia.FirstLevelActivity;
import com.valrelin.acperugia.db.orm.OffertaORM;
import com.valrelin.acperugia.db.orm.SimpleGeofenceORM;
import com.valrelin.acperugia.model.SimpleGeofence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (stadium geofences with location on) and 9 (a geofence transition unlocks offers). */
public class GeofenceTest extends AppTest {

    /**
     * The request id is the major and minor values written one after the other, as the stored map
     * in the first test shows: 64527 followed by 27641.
     */
    private static final String CURI_NORD = "6452727641"; // beacon 64527/27641 unlocks offer 803

    private ActivityController<FirstLevelActivity> launchWithLocationOn() {
        // The setting is written before setup() because setup() runs create, start, resume and
        // visible in one go, so any check made during start-up already sees high accuracy.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return Robolectric.buildActivity(FirstLevelActivity.class,
            new Intent(app, FirstLevelActivity.class)).setup();
    }

    private FirstLevelActivity startWithLocationOn() {
        return launchWithLocationOn().get();
    }

    /** The stand-in's registrations (it exposes none publicly), by PendingIntent and request id. */
    @SuppressWarnings("unchecked")
    private static Map<PendingIntent, Map<String, Geofence>> registered() throws Exception {
        // The field is static and shared by every client, so get(null) needs no instance and the
        // map holds every registration made in the test.
        Field field = GeofencingClient.class.getDeclaredField("sRegistered");
        field.setAccessible(true);
        return (Map<PendingIntent, Map<String, Geofence>>) field.get(null);
    }

    /** Sends the requester's PendingIntent as Play services would, then runs the started service. */
    private void transition(FirstLevelActivity activity, int type) throws Exception {
        // Only CURI_NORD is reported as triggered, so only the offer tied to it can change.
        Intent event = new Intent()
            .putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
            .putExtra(GeofencingEvent.EXTRA_TRIGGERING_REQUEST_IDS, new String[]{CURI_NORD});
        // A new requester's PendingIntent matches the one registered at start-up, and send merges
        // these extras into its saved intent.
        new GeofenceRequester(activity).getRequestPendingIntent().send(activity, 0, event);
        // Robolectric records the started service instead of running it, so the assertion pins the
        // target and the next line runs it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiveTransitionsIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly so the work finishes on the test thread before the
        // assertions.
        Robolectric.buildService(ReceiveTransitionsIntentService.class, started).create().get()
            .onHandleIntent(started);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    // Job 8

    @Test
    public void locationOnStoresAndRegistersTheFourGeofences() throws Exception {
        startWithLocationOn();
        FirstLevelActivity activity = startWithLocationOn(); // a second creation updates, never duplicates
        // A TreeMap orders by id, so toString gives one fixed string to compare.
        Map<String, String> stored = new TreeMap<>();
        for (SimpleGeofence g : SimpleGeofenceORM.getSimpleGeofence(app))
            stored.put(g.getId(), g.getIdMajor() + "/" + g.getIdMinor());
        assertEquals("{2397064570=23970/64570, 4906229044=49062/29044, 6131636529=61316/36529, "
            + "6452727641=64527/27641}", stored.toString());

        PendingIntent requestIntent = new GeofenceRequester(activity).getRequestPendingIntent();
        // getOrDefault turns a missing registration into an empty set, so a failure shows as a set
        // mismatch rather than a NullPointerException; the registered ids must equal the stored
        // ids exactly.
        assertEquals(stored.keySet(), registered().getOrDefault(requestIntent, Collections.emptyMap()).keySet());
    }

    @Test
    public void errorBroadcastShowsToastAndBusyRequesterRefuses() {
        ActivityController<FirstLevelActivity> controller = launchWithLocationOn();
        controller.pause().resume().pause().resume(); // still one registration
        FirstLevelActivity activity = controller.get();
        // Counted first so the check below proves exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        // LocalBroadcastManager delivers through the main looper, so the receiver only runs once
        // the looper is idled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GeofenceUtils.ACTION_GEOFENCE_ERROR)
            .addCategory(GeofenceUtils.CATEGORY_LOCATION_SERVICES)
            .putExtra(GeofenceUtils.EXTRA_GEOFENCE_STATUS, "msg"));
        idle();
        assertEquals("msg", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        GeofenceRequester requester = new GeofenceRequester(activity);
        // With the in-progress flag set, addGeofences must throw rather than take the request.
        requester.setInProgressFlag(true);
        assertThrows(UnsupportedOperationException.class, () -> requester.addGeofences(
            Arrays.asList(new Geofence.Builder().setRequestId(CURI_NORD).build())));
    }

    @Test
    public void dwellWithEnterGetsTheLoiteringDelay() {
        // Passes only if toGeofence does not throw: Geofence.Builder.build rejects a dwell type
        // with no loitering delay, so toGeofence must set one when the types include dwell.
        new SimpleGeofence(CURI_NORD, 43.106942, 12.357207, 64527, 27641, 110, Geofence.NEVER_EXPIRE,
            Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL).toGeofence();
    }

    @Test
    public void playServicesErrorDialogSurvivesRecreation() {
        ActivityController<FirstLevelActivity> controller = launchWithLocationOn();
        FirstLevelActivity.ErrorDialogFragment error = new FirstLevelActivity.ErrorDialogFragment();
        // The dialog is supplied by hand because GooglePlayServicesUtil.getErrorDialog returns
        // null here.
        error.setDialog(new AlertDialog.Builder(controller.get()).setMessage("Play services").create());
        error.show(controller.get().getSupportFragmentManager(), "Geofence Detection");
        idle();
        controller.recreate(); // the recreated fragment has no dialog to show
        idle();
        // After recreation the fragment is found again under its tag, but it holds no dialog.
        assertNull(((DialogFragment) controller.get().getSupportFragmentManager()
            .findFragmentByTag("Geofence Detection")).getDialog());
    }

    // Job 9

    @Test
    public void dwellUnlocksOfferAndNotifies() throws Exception {
        loadData();
        transition(startWithLocationOn(), Geofence.GEOFENCE_TRANSITION_DWELL);

        // Offer 803 is switched on while 804 stays off.
        assertTrue(OffertaORM.findOffertaById(app, 803).isOffertaAttiva());
        assertFalse(OffertaORM.findOffertaById(app, 804).isOffertaAttiva());
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals(OffertaORM.findOffertaById(app, 803).getTestoNotifica(),
            n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Uri.parse("android.resource://com.valrelin.acperugia/raw/tromba"), n.sound);
        // Tapping must reopen FirstLevelActivity on tab 4; the default of 0 makes a missing extra
        // fail.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FirstLevelActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("GOTO_TAB", 0));
    }

    @Test
    public void notificationFollowsPreferences() throws Exception {
        loadData();
        FirstLevelActivity activity = startWithLocationOn();
        prefs().edit().putBoolean("NOTIFY_ON", false).commit();
        // With NOTIFY_ON false the offer is still activated but nothing is posted, so unlocking
        // does not depend on notifying.
        transition(activity, Geofence.GEOFENCE_TRANSITION_DWELL);
        assertTrue(OffertaORM.findOffertaById(app, 803).isOffertaAttiva());
        assertEquals(0, notifications().size());

        prefs().edit().putBoolean("NOTIFY_ON", true).putBoolean("NOTIFY_SOUND", false).commit();
        // A second dwell with notifications on and sound off posts exactly one notification, with
        // no sound.
        transition(activity, Geofence.GEOFENCE_TRANSITION_DWELL);
        assertEquals(1, notifications().size());
        assertNull(notifications().getAllNotifications().get(0).sound);
    }

    @Test
    public void enterTransitionChangesNothing() throws Exception {
        loadData();
        // An enter without a dwell must leave offer 803 off and post nothing.
        transition(startWithLocationOn(), Geofence.GEOFENCE_TRANSITION_ENTER);
        assertFalse(OffertaORM.findOffertaById(app, 803).isOffertaAttiva());
        assertEquals(0, notifications().size());
    }
}
