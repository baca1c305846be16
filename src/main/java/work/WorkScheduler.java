/*
 * Starts the background poll when the app's last screen closes; each poll then sets the alarm for
 * the next one.
 */
package work;

import android.content.Context;

import com.renlavel.reminders.KickOffServiceReceiver;

public class WorkScheduler {
    private final Context context;

    private WorkScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WorkScheduler getInstance(Context context) {
        return new WorkScheduler(context);
    }

    public void schedule() {
        KickOffServiceReceiver.startPoll(context);
    }
}
