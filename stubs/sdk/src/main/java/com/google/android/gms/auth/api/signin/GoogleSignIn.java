// Stand-in for Google Sign-In (play-services-auth; the sign-in service cannot be reached here): completes a sign-in with the account named by system properties (e-mail, display, given and family name).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Entry point of the stand-in Google Sign-In.
 * <p>
 * The account that signs in is read from system properties when the sign-in Intent is made
 * ({@link GoogleSignInClient#getSignInIntent()}):
 * <ul>
 * <li>{@code stub.google.email} - the account's e-mail (default {@code traveller@example.com});
 * set it to the empty string to make the sign-in end as cancelled;</li>
 * <li>{@code stub.google.name} - the display name (default {@code Example Traveller});</li>
 * <li>{@code stub.google.given_name} - defaults to the first word of the display name;</li>
 * <li>{@code stub.google.family_name} - defaults to the rest of the display name.</li>
 * </ul>
 * The sign-in Intent opens {@code com.google.android.gms.auth.api.signin.internal.SignInHubActivity}
 * (declare it in the manifest), which at once returns RESULT_OK with the account. Under
 * Robolectric a test can hand the started Intent itself back as the result data:
 * {@link #getSignedInAccountFromIntent(Intent)} reads the account from its extras.
 */
public final class GoogleSignIn {

    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.stub.EMAIL";
    static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.stub.DISPLAY_NAME";
    static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.api.signin.stub.GIVEN_NAME";
    static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.api.signin.stub.FAMILY_NAME";

    /** Status code Google Sign-In reports when the user backs out. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Reads the result of the sign-in activity. The task is already complete: it fails with an
     * ApiException (status 12501, cancelled) when the Intent carries no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String givenName = data.getStringExtra(EXTRA_GIVEN_NAME);
        String familyName = data.getStringExtra(EXTRA_FAMILY_NAME);
        // GoogleSignInAccount is the real class from play-services-base; its constructor is
        // package-private, reachable from this package: (version, id, idToken, email,
        // displayName, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier,
        // grantedScopes, givenName, familyName).
        String id = Integer.toHexString(email.hashCode());
        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        return Tasks.forResult(new GoogleSignInAccount(3, id, null, email, displayName, null, null,
                expiresAt, id, new ArrayList<Scope>(), givenName, familyName));
    }

    /** Puts the account named by the system properties into a sign-in Intent. */
    static void putConfiguredAccount(Intent intent) {
        String email = System.getProperty("stub.google.email", "traveller@example.com");
        String name = System.getProperty("stub.google.name", "Example Traveller");
        int space = name.indexOf(' ');
        String given = System.getProperty("stub.google.given_name", space < 0 ? name : name.substring(0, space));
        String family = System.getProperty("stub.google.family_name", space < 0 ? "" : name.substring(space + 1));
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_DISPLAY_NAME, name);
        intent.putExtra(EXTRA_GIVEN_NAME, given);
        intent.putExtra(EXTRA_FAMILY_NAME, family);
    }
}
