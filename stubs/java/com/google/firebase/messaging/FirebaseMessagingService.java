// Stand-in for Firebase's FirebaseMessagingService (Firebase is not served by any reachable
// registry), written from MyFirebaseMessagingService: a plain stand-in, the Service whose
// onMessageReceived the app overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * There is no push server here: whoever delivers a message calls onMessageReceived with a
 * RemoteMessage, as the messaging service would.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
