package com.valrelin.acperugia.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences with Location Services. Transitions are delivered to
 * ReceiveTransitionsIntentService through the PendingIntent of getRequestPendingIntent();
 * the result of a request goes back to the activity as a local broadcast.
 */
public class GeofenceRequester {

    // The activity that asks for the geofences
    private final Activity mActivity;

    // The PendingIntent that Location Services sends on a transition; created once
    private PendingIntent mGeofencePendingIntent;

    // True while a request waits for its result
    private boolean mInProgress;

    public GeofenceRequester(Activity activity) {
        mActivity = activity;
        mGeofencePendingIntent = null;
        mInProgress = false;
    }

    /**
     * Set the "in progress" flag from a caller. This allows callers to re-set a
     * request that failed but was later fixed.
     *
     * @param flag Turn the in progress flag on or off.
     */
    public void setInProgressFlag(boolean flag) {
        mInProgress = flag;
    }

    /**
     * Returns the PendingIntent that starts ReceiveTransitionsIntentService on a transition.
     * The same object is returned on every call.
     *
     * @return PendingIntent - the intent used for the geofence requests
     */
    public PendingIntent getRequestPendingIntent() {
        if (mGeofencePendingIntent == null) {
            Intent intent = new Intent(mActivity, ReceiveTransitionsIntentService.class);
            // FLAG_UPDATE_CURRENT lets Location Services fill in the transition extras
            mGeofencePendingIntent = PendingIntent.getService(mActivity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return mGeofencePendingIntent;
    }

    /**
     * Asks Location Services to monitor the geofences.
     *
     * @param geofences - the geofences to add
     * @throws UnsupportedOperationException while an earlier request is in progress
     */
    public void addGeofences(List<Geofence> geofences) throws UnsupportedOperationException {
        if (mInProgress)
            throw new UnsupportedOperationException();

        final List<String> ids = new ArrayList<String>();
        for (Geofence geofence : geofences)
            ids.add(geofence.getRequestId());

        GeofencingRequest request = new GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
            .addGeofences(geofences)
            .build();

        mInProgress = true;
        LocationServices.getGeofencingClient(mActivity)
            .addGeofences(request, getRequestPendingIntent())
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                    mInProgress = false;
                    GeofenceUtils.sendBroadcast(mActivity, GeofenceUtils.ACTION_GEOFENCES_ADDED,
                        "Geofence aggiunte: " + ids);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    mInProgress = false;
                    GeofenceUtils.sendBroadcast(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
                        "Errore nell'aggiunta delle geofence: " + e.getMessage());
                }
            });
    }
}
