/*
 * Builds child paths and fetches them over HTTP for listeners.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Firebase database location. Each added listener gets the location read once over
 * HTTP on a background thread; its callback runs later on the main thread, unless the listener was
 * removed in the meantime. A failed read calls onCancelled and drops the listener, as Firebase does.
 */
public class DatabaseReference {

    private static final ExecutorService READER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "database-reader");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final String path;
    private final Set<ValueEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        // The name is not checked here, while Firebase throws on names with characters such as
        // '.', '#', '$', '[' or ']'.
        return new DatabaseReference(url, path.isEmpty() ? name : path + "/" + name);
    }

    public void addValueEventListener(ValueEventListener listener) {
        // The listener gets one read only, unlike Firebase, which calls it again on every later
        // change until it is removed.
        read(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        read(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void read(ValueEventListener listener) {
        listeners.add(listener);
        Handler main = new Handler(Looper.getMainLooper());
        READER.execute(() -> {
            String key = path.substring(path.lastIndexOf('/') + 1);
            DataSnapshot snapshot;
            try {
                snapshot = DataSnapshot.fromJson(key.isEmpty() ? null : key, get());
            } catch (Exception e) {
                DatabaseError error = new DatabaseError("Could not read /" + path + ": " + e.getMessage());
                main.post(() -> {
                    if (listeners.remove(listener)) {
                        listener.onCancelled(error);
                    }
                });
                return;
            }
            main.post(() -> {
                if (listeners.contains(listener)) {
                    listener.onDataChange(snapshot);
                }
            });
        });
    }

    private String get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path + ".json").openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
