// Stand-in for Play Core's AppUpdateManagerFactory (the Play Store cannot be reached here): its manager always answers that no update is available.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getPackageName());
    }
}
