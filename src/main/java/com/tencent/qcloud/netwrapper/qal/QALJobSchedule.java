/*
 * Runs as an Android JobService whose jobs do no work beyond a debug log when they start.
 */
package com.tencent.qcloud.netwrapper.qal;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.tencent.qcloud.netcore.utils.QLog;

public class QALJobSchedule extends JobService {
    private static final String TAG = QALJobSchedule.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        QLog.d(TAG, "QALJobSchedule start job");
        // Returning false tells the system the job is already finished, so nothing keeps running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
