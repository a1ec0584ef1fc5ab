// Stand-in for Google Play services' location API (the Play services app no machine here has): only the members the app calls.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered geofences in memory, per PendingIntent and request id, and reports success
 * at once. It fires no transition: a test sends the PendingIntent with GeofencingEvent's extras.
 */
public class GeofencingClient {

    // Shared by every client, as the real registrations live in the Play services app
    static final Map<PendingIntent, Map<String, Geofence>> sRegistered =
        new LinkedHashMap<PendingIntent, Map<String, Geofence>>();

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (sRegistered) {
            // A request id registered again replaces the older geofence, as in the real API
            removeIds(request.getGeofences());
            Map<String, Geofence> geofences = sRegistered.get(pendingIntent);
            if (geofences == null) {
                geofences = new LinkedHashMap<String, Geofence>();
                sRegistered.put(pendingIntent, geofences);
            }
            for (Geofence geofence : request.getGeofences())
                geofences.put(geofence.getRequestId(), geofence);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (sRegistered) {
            sRegistered.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        synchronized (sRegistered) {
            for (Map<String, Geofence> geofences : sRegistered.values())
                geofences.keySet().removeAll(geofenceRequestIds);
        }
        return Tasks.forResult(null);
    }

    private static void removeIds(List<Geofence> newGeofences) {
        for (Geofence geofence : newGeofences)
            for (Map<String, Geofence> geofences : sRegistered.values())
                geofences.remove(geofence.getRequestId());
    }

    /** The registered geofence with this request id, or null. */
    static Geofence findRegistered(String requestId) {
        synchronized (sRegistered) {
            for (Map<String, Geofence> geofences : sRegistered.values())
                if (geofences.containsKey(requestId))
                    return geofences.get(requestId);
        }
        return null;
    }
}
