// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served by any reachable registry),
// written from NavTab and NBAUtility: a plain stand-in that gives the push token.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * One instance per process. Its token is a random UUID made on the first getToken call and kept
 * in memory, so it stays the same for the life of the process (the app stores it as fcm_token).
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
