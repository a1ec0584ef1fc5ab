/*
 * Describes one circular region, filled by the constructor, by setters or by Gson, and converted
 * by toGeofence into a Play services Geofence through Geofence.Builder. The builder gets the _id
 * request ID, the center, the radius, the expiration and the transition mask. A fixed loitering
 * delay is added only when the mask includes DWELL. idUud, idMajor and idMinor are stored but
 * never passed on.
 */
package com.valrelin.acperugia.model;

import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.SerializedName;

public class SimpleGeofence {
    /**
     * Passed to setLoiteringDelay, which takes milliseconds, so a dwell transition fires after
     * 10000 ms, that is 10 seconds, inside the circle.
     */
    private static final int LOITERING_DELAY = 10000;
    /**
     * Filled only from JSON or setIdUud; neither the constructor nor toGeofence reads it.
     */
    @SerializedName("idUud")
    private String _idUud;
    @SerializedName("idMajor")
    private long _idMajor;
    @SerializedName("idMinor")
    private long _idMinor;
    @SerializedName("latitude")
    private double _latitude;
    @SerializedName("longitude")
    private double _longitude;
    @SerializedName("radius")
    private float _radius;
    @SerializedName("expirationDuration")
    private long _expirationDuration;
    /**
     * Passed unchanged to setTransitionTypes and tested against the DWELL bit in toGeofence to
     * pick the builder branch.
     */
    @SerializedName("transitionType")
    private int _transitionType;
    private String _id;

    /**
     * @param geofenceId The Geofence's request ID
     * @param latitude Latitude of the Geofence's center in degrees
     * @param longitude Longitude of the Geofence's center in degrees
     * @param radius Radius of the geofence circle in meters
     * @param expiration Geofence expiration duration
     * @param transition Type of Geofence transition.
     */
    public SimpleGeofence(
            String geofenceId,
            double latitude,
            double longitude,
            long idMajor,
            long idMinor,
            float radius,
            long expiration,
            int transition
    ) {

        // Arguments are stored as given, with no range checks on latitude, longitude, radius or
        // expiration.
        _id = geofenceId;
        _latitude = latitude;
        _longitude = longitude;
        _idMajor = idMajor;
        _idMinor = idMinor;
        _radius = radius;
        _expirationDuration = expiration;
        _transitionType = transition;
    }

    /**
     * Leaves every field at its default (null, 0 or 0.0) until setters or Gson fill it, so setId
     * and a non-zero transition type are needed before toGeofence, whose build call rejects a
     * missing request ID or transition type.
     */
    public SimpleGeofence () {

    }
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    public float getRadius() {
        return _radius;
    }

    public void setRadius(float radius) {
        this._radius = radius;
    }

    public long getExpirationDuration() {
        return _expirationDuration;
    }

    public void setExpirationDuration(long expirationDuration) {
        this._expirationDuration = expirationDuration;
    }

    public int getTransitionType() {
        return _transitionType;
    }

    public void setTransitionType(int transitionType) {
        this._transitionType = transitionType;
    }

    public long getIdMajor() {
        return _idMajor;
    }

    public void setIdMajor(long _idMajor) {
        this._idMajor = _idMajor;
    }

    public long getIdMinor() {
        return _idMinor;
    }

    public void setIdMinor(long _idMinor) {
        this._idMinor = _idMinor;
    }

    public String getIdUud() {
        return _idUud;
    }

    public void setIdUud(String _idUud) {
        this._idUud = _idUud;
    }

    /**
     * Creates a Location Services Geofence object from a
     * SimpleGeofence.
     *
     * @return A Geofence object
     */
    public Geofence toGeofence() {
        // Build a new Geofence object
        if ((_transitionType & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
            // Any mask that includes DWELL gets the loitering delay, which the builder requires.
            return new Geofence.Builder()
                    .setRequestId(getId())
                    .setTransitionTypes(_transitionType)
                    .setCircularRegion(
                            getLatitude(),
                            getLongitude(),
                            getRadius()
                    )
                    .setExpirationDuration(_expirationDuration)
                    .setLoiteringDelay(LOITERING_DELAY)
                    .build();
        } else {
            // Reached for masks without the DWELL bit, for example EXIT alone (2 & 4 = 0), so no
            // loitering delay is set; with ENTER plus DWELL (1 | 4 = 5) the first branch runs
            // instead.
            return new Geofence.Builder()
                    .setRequestId(getId())
                    .setTransitionTypes(_transitionType)
                    .setCircularRegion(
                            getLatitude(),
                            getLongitude(),
                            getRadius()
                    )
                    .setExpirationDuration(_expirationDuration)
                    .build();
        }

    }
}
