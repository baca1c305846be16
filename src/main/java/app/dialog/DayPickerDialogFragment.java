/*
 * Lets the user say which entry of HomeworkStore.blockSchedule today is, then derives the semester
 * start from that choice and restarts the screen. Each schedule entry gives a color hex ("h") for
 * a swatch and a label ("l"). The list position doubles as the count of school days back from
 * today. Labels and hex values sit in static arrays that the click handler reads.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.widget.IconListDialog;

import com.renlavel.App;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.CalendarActivity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DayPickerDialogFragment extends DialogFragment {
    public static String TAG = "TodaysBlockDayPickerListDialogFragment";
    static CharSequence[] iconPaths;
    static CharSequence[] labels;

    private IconListDialog adapter = null;

    public static DayPickerDialogFragment newInstance() {
        return new DayPickerDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (App.debugLogging) {
            Log.d(TAG, "on createDialog");
        }
        iconPaths = new CharSequence[HomeworkStore.blockSchedule.length()];
        labels = new CharSequence[HomeworkStore.blockSchedule.length()];
        this.adapter = new IconListDialog(getActivity(), 11);
        Resources resources = getResources();
        // Swatches here are 30 raw pixels, not dp. An entry that throws JSONException is skipped
        // and leaves a null slot, but later items keep their index i.
        for (int i = 0; i < HomeworkStore.blockSchedule.length(); i++) {
            try {
                JSONObject jSONObject = HomeworkStore.blockSchedule.getJSONObject(i);
                iconPaths[i] = (CharSequence) jSONObject.opt("h");
                labels[i] = (CharSequence) jSONObject.opt("l");
                this.adapter.addItem((CharSequence) jSONObject.opt("l"),
                        AppUtils.createColorDrawable(resources, 30, 30, (String) iconPaths[i]), i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.adapter.setOnItemClickListener(new IconListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                if (App.debugLogging) {
                    Log.d(TAG, "Selected:" + labels[i]);
                }
                // step back i school days, skipping weekends
                Calendar calendar = Calendar.getInstance();
                // Field 6 is DAY_OF_YEAR and 7 is DAY_OF_WEEK, so each step moves one day back and
                // then past any Saturday (7) or Sunday (1). Choosing position 2 on a Monday goes
                // to Sunday, Saturday, then Friday, then Thursday. Position 0 keeps today, even on
                // a weekend.
                while (i > 0) {
                    calendar.add(6, -1);
                    while (calendar.get(7) == 7 || calendar.get(7) == 1) {
                        calendar.add(6, -1);
                    }
                    i--;
                }
                HomeworkStore.setSemesterStart(getActivity(), calendar);
                Intent intent = new Intent();
                // Restarts through RewardsMenuActivity when the host is one. A failed cast or
                // restart falls back to opening CalendarActivity and finishing the current
                // activity.
                try {
                    ((RewardsMenuActivity) getActivity()).restartActivity();
                } catch (Exception e) {
                    intent.setClass(getActivity(), CalendarActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        return this.adapter.createDialog("Today is a");
    }
}
