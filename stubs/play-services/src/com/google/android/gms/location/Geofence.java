// Stand-in for Google Play services' location API (the Play services app no machine here has): only the members the app calls.
package com.google.android.gms.location;

public interface Geofence {
    long NEVER_EXPIRE = -1L;
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private int mTransitionTypes;
        private int mLoiteringDelayMs = -1;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        // Region, expiration and delay are otherwise unused: the stand-in watches no location.
        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            mLoiteringDelayMs = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null)
                throw new IllegalArgumentException("Request ID not set.");
            if ((mTransitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && mLoiteringDelayMs < 0)
                throw new IllegalArgumentException("A dwell transition needs a loitering delay.");
            final String requestId = mRequestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }
            };
        }
    }
}
