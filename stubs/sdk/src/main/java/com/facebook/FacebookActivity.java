// Stand-in for the Facebook SDK's login activity: returns at once the account carried by its Intent (see com.facebook.login.LoginManager).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes immediately with RESULT_OK and the account extras of the Intent that started it, or
 * RESULT_CANCELED when that Intent names no account.
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Bundle extras = request != null ? request.getExtras() : null;
        if (extras == null || extras.getString("id", "").isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtras(extras));
        }
        finish();
    }
}
