// Stand-in for Firebase's RemoteMessage (Firebase is not served by any reachable registry),
// written from MyFirebaseMessagingService: a plain stand-in, one push message's data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message. Whoever delivers one makes it from its data payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
