// Stand-in for Google Play services' location API (the Play services app no machine here has): only the members the app calls.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a transition from the extras a test puts in the intent sent through the requester's
 * PendingIntent.
 */
public class GeofencingEvent {

    /** int: Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT or _DWELL */
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    /** String[] (or ArrayList<String>): request ids of the triggering geofences */
    public static final String EXTRA_TRIGGERING_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_request_ids";
    /** int: an error code; absent or -1 means no error */
    public static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int mErrorCode;
    private final int mTransition;
    private final List<Geofence> mTriggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        mErrorCode = errorCode;
        mTransition = transition;
        mTriggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null)
            return null;
        List<Geofence> triggering = new ArrayList<Geofence>();
        String[] ids = intent.getStringArrayExtra(EXTRA_TRIGGERING_REQUEST_IDS);
        List<String> idList = intent.getStringArrayListExtra(EXTRA_TRIGGERING_REQUEST_IDS);
        if (ids == null && idList != null)
            ids = idList.toArray(new String[0]);
        if (ids != null) {
            for (String id : ids) {
                // The geofence the client registered, or a plain one built from the id
                Geofence geofence = GeofencingClient.findRegistered(id);
                triggering.add(geofence != null ? geofence
                    : new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
            intent.getIntExtra(EXTRA_TRANSITION, -1), triggering);
    }

    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return hasError() ? null : mTriggeringGeofences;
    }
}
