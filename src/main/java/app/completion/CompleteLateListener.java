/*
 * Answers "All Late" in the prompt for completing a repeating homework item: every incomplete or
 * late occurrence is marked done. When the prompt came from a list row, the row moves on to the
 * next open occurrence and is redrawn.
 */
package app.completion;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.homework.HomeworkGroupAdapter;

import com.renlavel.ui.UIUtils;
import com.rey.material.app.DialogFragment;

import homeworklist.HomeworkActions;

import org.json.JSONObject;

public class CompleteLateListener implements UIUtils.DialogCallback {

    FragmentActivity activity;
    View view;
    JSONObject data;

    public CompleteLateListener(FragmentActivity activity, View view, JSONObject data) {
        this.activity = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onSelected(DialogFragment dialog) {
        HomeworkActions.addCompletedDates(activity, data);
        if (view != null) {
            HomeworkGroupAdapter.getNextInstanceKey(data);
            HomeworkGroupAdapter.updateDisplayDate(view, data);
        }
        dialog.dismissAllowingStateLoss();
    }
}
