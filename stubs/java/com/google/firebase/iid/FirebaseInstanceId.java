// Stands in for firebase-iid's FirebaseInstanceId, which can't be had: the token is a random id made on
// the device at first use and kept for the life of the process, or until deleteInstanceId.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** As in the library: drops the id and its token; the next getToken makes a new one. */
    public synchronized void deleteInstanceId() {
        token = null;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
