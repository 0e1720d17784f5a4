// Stand-in for Google Play services' ConnectionResult (Play services are not served by any
// reachable registry), written from NBAUtility.checkPlayServices: a plain stand-in.
package com.google.android.gms.common;

public class ConnectionResult {

    /**
     * Play services are available.
     */
    public static final int SUCCESS = 0;
}
