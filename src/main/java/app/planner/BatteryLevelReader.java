package app.planner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import androidx.fragment.app.FragmentManager;

import com.renlavel.App;
import com.renlavel.activities.AboutActivity;
import com.renlavel.ui.UIUtils;

import app.common.AppUtils;

import java.util.Date;

public abstract class BatteryLevelReader {

    /**
     * The battery charge in percent, from the last battery broadcast; -1 when none is known.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) return -1;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100 / scale;
    }

    /**
     * Call once per launch. The first call, and any call with another ver than the stored one,
     * stores ver, sets openings to 1 and clears the prompted flag. Other calls add one to
     * openings. The last-use time is refreshed on every call.
     */
    public static void recordLaunch(Context context, String ver) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        String cur_version = prefs.getString("curversion", "");
        SharedPreferences.Editor editor = prefs.edit();

        if ("".equals(cur_version) || !cur_version.equals(ver)) {
            editor.putString("curversion", ver);
            editor.putInt("openings", 1);
            editor.putBoolean("haveprompted", false);
        } else {
            editor.putInt("openings", prefs.getInt("openings", 1) + 1);
        }
        editor.putString("lastUseDtTm", AppUtils.currentUtcTimestamp());
        editor.apply();
    }

    public static void markPrompted(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
        editor.putBoolean("haveprompted", true);
        editor.apply();
    }

    /**
     * Whole hours since the last recordLaunch, truncated; 90 minutes gives 1. With no recorded use
     * it returns 100000000, so any hour threshold is exceeded.
     */
    public static int hoursSinceLastUse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        String lastTime = prefs.getString("lastUseDtTm", "");
        if (lastTime.equals("")) {
            return 100000000;
        }

        Date lastTimed = AppUtils.parseUtcDate(lastTime);
        Date now = new Date();

        return (int) ((now.getTime() - lastTimed.getTime()) / 1000 / 3600);
    }

    /**
     * Returns false once markPrompted has run, until recordLaunch sees a new version. Otherwise
     * true from 14 recorded launches, or from 8 while App.debugLogging is on. A missing count
     * reads as 1.
     */
    public static boolean shouldPromptForRating(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("haveprompted", false)) {
            return false;
        } else {
            int launchCount = prefs.getInt("openings", 1);
            if (launchCount >= 14) {
                return true;
            } else if (App.debugLogging && launchCount >= 8) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both buttons call markPrompted, so shouldPromptForRating returns false after either choice.
     */
    public static void showRatePrompt(final Context context, FragmentManager fragMgr) {

        UIUtils.showDialogWithTwoButtons(context, fragMgr, "Rate myHomework",
                "If you enjoy using myHomework, please take a moment to rate it.", "Rate It",
                new UIUtils.DialogCallback() {
            @Override
            public void onSelected(com.rey.material.app.DialogFragment dlg) {
                Intent i = AboutActivity.buildRateIntent(context);
                dlg.getActivity().startActivity(i);

                dlg.dismiss();
                BatteryLevelReader.markPrompted(dlg.getActivity());
                App.getTracker(dlg.getActivity()).trackPageView(dlg.getActivity(), "/rate-myHomework/yes");
            }
        } , "Not Now", new UIUtils.DialogCallback() {
            @Override
            public void onSelected(com.rey.material.app.DialogFragment dlg) {
                BatteryLevelReader.markPrompted(dlg.getActivity());
                dlg.dismiss();
                App.getTracker(dlg.getActivity()).trackPageView(dlg.getActivity(), "/rate-myHomework/never");
            }
        });
    }
}
