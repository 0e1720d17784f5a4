// Stand-in for Google Play services' GoogleApiAvailability (Play services are not served by any
// reachable registry), written from NBAUtility.checkPlayServices: a plain stand-in that lets the
// app's code run.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * The host here is Robolectric, where the stand-ins of the push and analytics services are
 * always there: availability answers SUCCESS, and so no error is one the user can resolve.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * False for every code: there is nothing to install or update here.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Null, as for any error the user cannot resolve (see isUserResolvableError).
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
