// Stand-in for Play Core's AppUpdateManager (the Play Store cannot be reached here): answers that no update is available.
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Play Core 1.9 returns its own Task type here; the app only adds a success listener, which the
 * Play services Task used by this stand-in offers the same way.
 */
public class AppUpdateManager {

    private final String packageName;

    AppUpdateManager(String packageName) {
        this.packageName = packageName;
    }

    /** Completes at once: UPDATE_NOT_AVAILABLE, no update type allowed. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(packageName, UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }
}
