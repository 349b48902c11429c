package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * The job that Util.scheduleJobIntent schedules from API 26 on: it starts WebRtcService with the
 * intent carried in the job's clip data.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class WebRtcJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(params.getClipData().getItemAt(0).getIntent());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
