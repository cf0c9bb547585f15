// Stand-in for the Firebase instance-id library, written for this project. There is no push
// service here: getToken() returns a random UUID made once per process and kept in a static
// (getInstance() has no Context, so nothing is stored across runs).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
