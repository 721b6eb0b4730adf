package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object. The database stand-in needs no app configuration: it reads
 * its URL from the system property "firebase.database.url" (see FirebaseDatabase).
 */
public class FirebaseApp {

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
