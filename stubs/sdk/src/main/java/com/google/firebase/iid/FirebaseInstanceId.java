// Stand-in for Firebase Instance ID (Google's backend cannot be reached here): makes the instance id and token locally and keeps them in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * The id is a random UUID made on first use and the token is {@code <id>:stub-token}; both are
 * stored in the SharedPreferences file "com.google.firebase.iid.stub" of the running
 * application, so they stay the same for the app's lifetime. If no application is found they
 * are kept in memory for the process only.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.stub";
    private static final String KEY_ID = "id";

    private static FirebaseInstanceId instance;

    private String id;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    FirebaseInstanceId() {
    }

    public synchronized String getId() {
        if (id == null) {
            SharedPreferences prefs = preferences();
            String stored = prefs != null ? prefs.getString(KEY_ID, null) : null;
            if (stored == null) {
                stored = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString(KEY_ID, stored).commit();
                }
            }
            id = stored;
        }
        return id;
    }

    public String getToken() {
        return getId() + ":stub-token";
    }

    /** Completes at once with the id and token. */
    public Task<InstanceIdResult> getInstanceId() {
        final String currentId = getId();
        final String token = getToken();
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return currentId;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static SharedPreferences preferences() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application instanceof Context) {
                return ((Context) application).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Fall through: the id is kept in memory.
        }
        return null;
    }
}
