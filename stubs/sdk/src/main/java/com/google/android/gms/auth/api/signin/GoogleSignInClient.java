// Stand-in for Google Sign-In's GoogleSignInClient: makes the sign-in Intent for the stand-in sign-in activity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * Starts a sign-in with the options it was made with. See {@link GoogleSignIn} for the account
 * it signs in.
 */
public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }

    /**
     * An Intent for startActivityForResult. It already carries the configured account, which the
     * sign-in activity returns unchanged.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(context, SignInHubActivity.class);
        GoogleSignIn.putConfiguredAccount(intent);
        return intent;
    }
}
