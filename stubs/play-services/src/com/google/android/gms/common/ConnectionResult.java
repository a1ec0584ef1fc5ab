// Stand-in for Google Play services' location API (the Play services app no machine here has): only the members the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
