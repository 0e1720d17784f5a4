// Stand-in for Firebase's FirebaseApp (Firebase is not served by any reachable registry),
// written from NBAUtility.checkPlayServices: a plain stand-in that lets the app's code run.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps set up in this process. The default app is set up on the first getApps call (as the
 * real library does when the application starts) and stays for the process.
 */
public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private FirebaseApp() {
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            if (apps.isEmpty()) {
                apps.add(new FirebaseApp());
            }
            return Collections.unmodifiableList(new ArrayList<>(apps));
        }
    }
}
