/*
 * Receives the background poll alarm (action com.renlavel.app.alarm.action.trigger) and hands the
 * work to ScheduleRemindersAndNextPollService, which syncs, schedules the reminders and sets the
 * next poll alarm.
 */
package com.renlavel.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KickOffServiceReceiver extends BroadcastReceiver {
    static final int JOB_ID = 192837;

    @Override
    public void onReceive(Context context, Intent intent) {
        startPoll(context);
    }

    public static void startPoll(Context context) {
        JobIntentService.enqueueWork(context, ScheduleRemindersAndNextPollService.class, JOB_ID,
                new Intent(context, ScheduleRemindersAndNextPollService.class));
    }
}
