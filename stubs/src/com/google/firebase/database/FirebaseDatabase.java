package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client. It reads the database over HTTP in
 * Firebase's REST form, GET &lt;database URL&gt;/&lt;path&gt;.json, from the URL in the system
 * property "firebase.database.url" (by default a server on this machine, stubs.LocalDatabaseServer).
 */
public class FirebaseDatabase {

    private final String url;

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty("firebase.database.url", "http://localhost:9000"));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(url, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
