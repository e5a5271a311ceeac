/*
 * Schedules a background job for a pinned flight so it runs three hours before the flight's
 * estimated time, or at once if less than three hours remain. The flight is serialized with Gson
 * into the job's extras, and the job id comes from the flight id's hash code, so pinning the same
 * flight again reuses that id.
 */
package com.briraria.sia.intelligenceproviders;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.google.gson.Gson;
import com.briraria.sia.model.Flight;
import com.briraria.sia.services.AIJobScheduler;
import com.briraria.sia.utils.JobServiceUtils;

public class JourneyGuide {

    /**
     * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
     */
    private static final int TIME_DIFF = 3 * 60 * 60 * 1000;

    private Context mContext;

    public JourneyGuide() {

    }

    public void init(Context context) {
        mContext = context;
    }

    public void invalidate() {
        mContext = null;
    }

    /**
     * Does nothing before init or after invalidate. The estimated time is parsed as epoch
     * milliseconds, so a non-numeric value throws NumberFormatException, and flights already past
     * are skipped.
     */
    public void onPinFlight(Flight flight) {

        if(mContext == null)
            return;

        Long flightTime=Long.parseLong(flight.getEstimatedTime());
        Long currentTime=System.currentTimeMillis();
        Long diff =flightTime-currentTime;
        ComponentName serviceComponent = new ComponentName(mContext, AIJobScheduler.class);
        Gson gson = new Gson();
        String data = gson.toJson(flight);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("flight",data);
        int  jobId=flight.getId().hashCode();

        if (diff < 0){
            return;
        } else if (diff < TIME_DIFF) { // if ..start service right now...
            Long triggerTime=0L; // this is in miliseconds
            JobInfo jobInfo = JobServiceUtils.getJobInfoForFutureTask(mContext,triggerTime,serviceComponent,jobId,extras);
            // getSystemService(Class) needs API 23 (M); older versions look the service up by
            // name.
            JobScheduler jobScheduler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getSystemService(JobScheduler .class):  (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            try {
                if (jobInfo != null)
                    jobScheduler.schedule(jobInfo);
            }
            catch (Exception exception){
                exception.printStackTrace();
            }


        } else {// otherwise schedule it to start before the flight
            // Example: a flight 5 hours away gives diff 18,000,000 and delay 7,200,000, so a
            // 2-hour trigger time is passed to the job builder.
            Long delay = diff - TIME_DIFF; // buffer time (3 hours)
            JobInfo jobInfo =JobServiceUtils.getJobInfoForFutureTask(mContext,delay, serviceComponent,jobId, extras);
            JobScheduler jobScheduler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mContext.getSystemService(JobScheduler .class):  (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            try {
                if (jobInfo != null)
                    jobScheduler.schedule(jobInfo);
            }
            catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }
}
