// Stand-in for Firebase Cloud Messaging, Google's push service, which needs Google Play services:
// the token is made once at random for this run of the app and arrives asynchronously; topics are
// subscribed to locally and logged.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.call(executor, () -> {
            if (token == null) {
                byte[] bytes = new byte[24];
                new SecureRandom().nextBytes(bytes);
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes)
                    hex.append(String.format("%02x", b));
                token = hex.toString();
            }
            return token;
        });
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.call(executor, () -> {
            Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
            return null;
        });
    }
}
