/*
 * Answers "This one" in the prompt for completing a repeating homework item: only the occurrence
 * the item currently shows ("_next_repeating_instance_due", or the next open one when that is
 * blank) is marked done. When the prompt came from a list row, the row is redrawn with the new
 * state.
 */
package app.completion;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.homework.HomeworkGroupAdapter;

import com.renlavel.ui.UIUtils;
import com.rey.material.app.DialogFragment;

import homeworklist.HomeworkActions;

import org.json.JSONObject;

public class CompleteThisListener implements UIUtils.DialogCallback {

    FragmentActivity activity;
    View view;
    JSONObject data;

    public CompleteThisListener(FragmentActivity activity, View view, JSONObject data) {
        this.activity = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onSelected(DialogFragment dialog) {
        String instance = data.optString("_next_repeating_instance_due");
        if (AppUtils.isBlank(instance)) {
            instance = HomeworkGroupAdapter.getNextInstanceKey(data);
        }
        HomeworkActions.toggleDateQuietly(activity, data, instance);
        if (view != null) {
            HomeworkGroupAdapter.updateDisplayDate(view, data);
        }
        dialog.dismissAllowingStateLoss();
    }
}
