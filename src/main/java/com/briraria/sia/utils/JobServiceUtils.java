package com.briraria.sia.utils;

import android.Manifest;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;

public final class JobServiceUtils {

    /**
     * How long after the delay the job may still wait for the scheduler: one minute.
     */
    private static final long DEADLINE_WINDOW_MS = 60 * 1000L;

    private JobServiceUtils() {
    }

    /**
     * Builds a job for the given service that runs once, delayMs milliseconds from now (0 = as
     * soon as possible), carrying the extras. The job id identifies the task, so scheduling the
     * same id again replaces the pending one. It survives a reboot when the app holds
     * RECEIVE_BOOT_COMPLETED. Returns null if the job cannot be built.
     */
    public static JobInfo getJobInfoForFutureTask(Context context, long delayMs, ComponentName serviceComponent,
                                                  int jobId, PersistableBundle extras) {
        long delay = Math.max(0L, delayMs);
        try {
            JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent)
                    .setMinimumLatency(delay)
                    .setOverrideDeadline(delay + DEADLINE_WINDOW_MS)
                    .setExtras(extras);
            if (context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED)
                    == PackageManager.PERMISSION_GRANTED) {
                builder.setPersisted(true);
            }
            return builder.build();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
