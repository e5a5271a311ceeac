// Stand-in for Google Sign-In's sign-in activity: returns at once the account carried by its Intent (see GoogleSignIn).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes immediately with RESULT_OK and the account extras of the Intent that started it, or
 * RESULT_CANCELED when that Intent names no account.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bundle extras = request != null ? request.getExtras() : null;
        if (extras == null || extras.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtras(extras));
        }
        finish();
    }
}
