/*
 * Schedules a run of WebRtcJobService through JobScheduler. The given intent is attached as the
 * job's clip data.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.WebRtcJobService;

public class Util {

    /**
     * Setting clip data on a JobInfo.Builder needs API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void scheduleJobIntent(Context context, Intent intent) {
        ComponentName serviceComponent = new ComponentName(context, WebRtcJobService.class);
        // The job id is always 0, so scheduling again replaces any pending job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // Together with the deadline below, the job runs between one and three seconds after
        // scheduling.
        builder.setMinimumLatency(1000); // wait at least
        builder.setOverrideDeadline(3000); // maximum delay

        // Hand the intent over to the job through its clip data.
        ClipData clip = ClipData.newIntent("JobSheduleIntent", intent);
        // A grant flag of 0 gives the job no URI read or write permissions through this clip.
        builder.setClipData(clip,/* ClipData grantFlags */0);

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }


}
