// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the token made by the stand-in never changes, so onTokenRefresh is not called by the stand-in.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of a service told when the instance token changes.
 */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; read the new one with FirebaseInstanceId.getInstance().getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
