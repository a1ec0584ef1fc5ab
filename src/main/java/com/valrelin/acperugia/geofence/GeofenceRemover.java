package com.valrelin.acperugia.geofence;

import android.app.Activity;
import android.app.PendingIntent;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Removes geofences from Location Services, either all those of a PendingIntent or a list of
 * ids; the result goes back to the activity as a local broadcast.
 */
public class GeofenceRemover {

    // The activity that asks for the removal
    private final Activity mActivity;

    // True while a removal waits for its result
    private boolean mInProgress;

    public GeofenceRemover(Activity activity) {
        mActivity = activity;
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
     * Removes every geofence registered with the PendingIntent.
     *
     * @param requestIntent - the PendingIntent used when the geofences were added
     * @throws UnsupportedOperationException while an earlier removal is in progress
     */
    public void removeGeofencesByIntent(PendingIntent requestIntent) throws UnsupportedOperationException {
        if (mInProgress)
            throw new UnsupportedOperationException();
        mInProgress = true;
        listen(client().removeGeofences(requestIntent), "Geofence rimosse");
    }

    /**
     * Removes the geofences with these request ids.
     *
     * @param geofenceIds - the request ids of the geofences to remove
     * @throws UnsupportedOperationException while an earlier removal is in progress
     */
    public void removeGeofencesById(List<String> geofenceIds) throws UnsupportedOperationException {
        if (mInProgress)
            throw new UnsupportedOperationException();
        mInProgress = true;
        listen(client().removeGeofences(geofenceIds), "Geofence rimosse: " + geofenceIds);
    }

    private GeofencingClient client() {
        return LocationServices.getGeofencingClient(mActivity);
    }

    // Clears the flag and reports the result of a removal
    private void listen(Task<Void> task, final String successMessage) {
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                mInProgress = false;
                GeofenceUtils.sendBroadcast(mActivity, GeofenceUtils.ACTION_GEOFENCES_DELETED, successMessage);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mInProgress = false;
                GeofenceUtils.sendBroadcast(mActivity, GeofenceUtils.ACTION_GEOFENCE_ERROR,
                    "Errore nella rimozione delle geofence: " + e.getMessage());
            }
        });
    }
}
