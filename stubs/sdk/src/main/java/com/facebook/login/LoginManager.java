// Stand-in for Facebook Login's LoginManager (Facebook cannot be reached here): completes a login with the account named by system properties.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Logs in with the account named by system properties, read when the login starts:
 * <ul>
 * <li>{@code stub.facebook.id} - the user id (default {@code 1000000000000001}); set it to the
 * empty string to make the login end as cancelled;</li>
 * <li>{@code stub.facebook.email} (default {@code traveller@example.com}),
 * {@code stub.facebook.first_name} (default {@code Example}), {@code stub.facebook.last_name}
 * (default {@code Traveller}); the name is first and last name.</li>
 * </ul>
 * The login starts {@link FacebookActivity} for result with request code {@link #REQUEST_CODE}
 * (declare the activity in the manifest); it returns RESULT_OK with the account, and the
 * CallbackManager given to {@link #registerCallback} turns that result into
 * {@link FacebookCallback#onSuccess}. Under Robolectric a test can hand the started Intent itself
 * back as the result data.
 */
public class LoginManager {

    /** Request code of the login activity. */
    public static final int REQUEST_CODE = 64206;

    static final String EXTRA_PERMISSIONS = "com.facebook.login.stub.PERMISSIONS";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    LoginManager() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.requireContext(), permissions), REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions), REQUEST_CODE);
    }

    private static Intent loginIntent(android.content.Context context, Collection<String> permissions) {
        Intent intent = new Intent(context, FacebookActivity.class);
        String first = System.getProperty("stub.facebook.first_name", "Example");
        String last = System.getProperty("stub.facebook.last_name", "Traveller");
        intent.putExtra("id", System.getProperty("stub.facebook.id", "1000000000000001"));
        intent.putExtra("email", System.getProperty("stub.facebook.email", "traveller@example.com"));
        intent.putExtra("first_name", first);
        intent.putExtra("last_name", last);
        intent.putExtra("name", (first + " " + last).trim());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<>(permissions != null ? permissions : new ArrayList<String>()));
        return intent;
    }

    private static boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String id = data != null ? data.getStringExtra("id") : null;
        if (resultCode != Activity.RESULT_OK || id == null || id.isEmpty()) {
            callback.onError(new FacebookException("Login failed: no account in the result"));
            return true;
        }
        Bundle profile = new Bundle();
        for (String key : Arrays.asList("id", "name", "email", "first_name", "last_name")) {
            String value = data.getStringExtra(key);
            if (value != null) {
                profile.putString(key, value);
            }
        }
        ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        HashSet<String> permissions = new HashSet<>(granted != null ? granted : new ArrayList<String>());
        AccessToken token = AccessToken.fromLogin(profile, permissions);
        callback.onSuccess(new LoginResult(token, permissions));
        return true;
    }
}
