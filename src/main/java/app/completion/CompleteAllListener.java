/*
 * Answers "All Items" in the prompt for completing a repeating homework item: the whole item is
 * marked complete (status "s" 2). When the prompt came from a list row, the row is redrawn.
 */
package app.completion;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.homework.HomeworkGroupAdapter;

import com.renlavel.ui.UIUtils;
import com.rey.material.app.DialogFragment;

import homeworklist.HomeworkActions;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteAllListener implements UIUtils.DialogCallback {

    FragmentActivity activity;
    View view;
    JSONObject data;

    public CompleteAllListener(FragmentActivity activity, View view, JSONObject data) {
        this.activity = activity;
        this.view = view;
        this.data = data;
    }

    @Override
    public void onSelected(DialogFragment dialog) {
        try {
            HomeworkActions.toggleComplete(activity, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (view != null) {
            HomeworkGroupAdapter.updateDisplayDate(view, data);
        }
        dialog.dismissAllowingStateLoss();
    }
}
