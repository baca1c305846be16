/*
 * Decides whether the user may get a reward, using counters and timestamps kept in the "rewards"
 * preferences file. recordHomeworkCompleted bumps the completion count and rolls a number from 1
 * to 3. canEarnReward reads both back along with the last reward time. resetRewards zeroes the
 * count and stamps the current UTC time, which restarts the wait. A pending "rewardEarned" string
 * written by setRewardEarned is checked before the counter path.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.common.AppUtils;

import com.renlavel.App;

import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public abstract class RewardStore {

    /**
     * When this is true and debug logging is on, canEarnReward returns true before any timing or
     * counter check.
     */
    private static boolean rewardFlag = false;

    static int hoursSinceReward(SharedPreferences prefs) {
        // Integer division truncates, so 119 minutes counts as 1 hour.
        return minutesSinceReward(prefs) / 60;
    }

    static int minutesSinceReward(SharedPreferences prefs) {
        int minutes;
        String lastReward = prefs.getString("lastRewardedDtTm", "");
        if (lastReward.equals("")) {
            // With no recorded reward, a very large value makes every elapsed-time check pass.
            minutes = 100000000;
        } else {
            Date rewardedAt = AppUtils.parseUtcDate(lastReward);
            long seconds = (new Date().getTime() - rewardedAt.getTime()) / 1000;
            minutes = (int) (seconds / 60);
        }

        return minutes;
    }

    public static boolean canEarnReward(Context context) {
        if (context == null)
            return false;

        JSONObject featureFlags = UserStore.getUserObject(context);
        // A true "norwds" in the user object blocks rewards before any other check.
        if (featureFlags != null && featureFlags.optBoolean("norwds")) {
            return false;
        }

        if (App.debugLogging && rewardFlag) {
            return true;
        }

        SharedPreferences rewards = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);

        //need to check if reward was earned from earlier session that has not been saved
        String rewardEarned = rewards.getString("rewardEarned", "");

        if (!"".equals(rewardEarned)) {
            // Because hours are truncated, a pending reward waits until at least 120 minutes have
            // passed; 90 minutes gives 1 and returns false.
            if (hoursSinceReward(rewards) <= 1)
                return false;

            App.getTracker(context).sendEventWithValue(context, "rewardEarned", "auto", rewardEarned.replace(" ", ""), 1L);
            return true;
        }

        if (minutesSinceReward(rewards) <= 60)
            return false;

        int hwksCompleted = rewards.getInt("hwkscompleted", 0);
        int rand = rewards.getInt("rand", 0);

        // rand is redrawn from 1 to 3 on each completion, so once one homework is counted, about
        // one completion in three leaves it at 1.
        if (hwksCompleted > 0 && rand == 1) {
            App.getTracker(context).sendEventWithValue(context, "rewardEarned", "event", "completed", 1L);
            if (App.debugLogging) Log.d("Reward Earned:", "for adding/completing homework");
            return true;
        }
        return false;
    }

    public static void recordHomeworkCompleted(Context context) {
        if (context == null)
            return;

        SharedPreferences rewards = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        int hwksCompleted = rewards.getInt("hwkscompleted", 0);

        SharedPreferences.Editor editor = rewards.edit();
        editor.putInt("hwkscompleted", hwksCompleted + 1);
        editor.putInt("rand", randomInRange(1, 3));
        editor.apply();
    }

    public static int randomInRange(int min, int max) {
        Random r = new Random();
        // nextInt(bound) yields 0 to bound-1, so for 1 and 3 this is nextInt(3)+1, giving 1, 2 or
        // 3.
        return r.nextInt((max - min) + 1) + min;
    }

    public static void setRewardEarned(Context context, String rewardEarned) {
        if (context == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rewardEarned", rewardEarned);
        editor.apply();
    }

    public static void resetRewards(Context context) {
        if (context == null)
            return;

        SharedPreferences prefs = context.getSharedPreferences("rewards", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("hwkscompleted", 0);
        editor.putString("rewardEarned", "");
        // Starting the clock here makes canEarnReward refuse for the next 60 minutes.
        editor.putString("lastRewardedDtTm", AppUtils.currentUtcTimestamp());
        editor.apply();
    }
}
