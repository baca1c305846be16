/*
 * Shows a screen for a snoozed homework reminder that offers to snooze it again or to open the
 * homework. newInstance puts the homework id in the arguments, and onCreateView reads it back and
 * looks the homework up through HomeworkStore. If the homework is gone, onCreateView finishes the
 * activity; otherwise it wires two buttons and renders the homework into a container. Each button
 * carries the id as its view tag, and both click paths finish the hosting activity and send a
 * tracker event.
 */
package app.snooze;

import app.planner.HomeworkStore;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.reminders.ScheduleRemindersAndNextPollService;
import com.renlavel.ui.ThemeColors;
import app.homework.HomeworkGroupAdapter;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SnoozeWarningFragment extends Fragment {
    /**
     * Used only for the debug log line when the homework is missing.
     */
    protected static final String logTag = "a";

    /**
     * The id is stored under the key "id", which onCreateView reads back; both keys must stay the
     * same.
     */
    public static SnoozeWarningFragment newInstance(String str) {
        SnoozeWarningFragment snoozeWarningFragment = new SnoozeWarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", str);
        snoozeWarningFragment.setArguments(bundle);
        return snoozeWarningFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_snooze_warning, viewGroup, false);
        // getArguments() is read without a null check, so the fragment must be built through
        // newInstance or otherwise given an "id" argument.
        String string = getArguments().getString("id");
        JSONObject event = HomeworkStore.getHomeworkById(getActivity(), string);
        // A missing event calls finish() on the activity, yet the view is still returned and the
        // screen is still tracked.
        if (event == null) {
            if (App.debugLogging) {
                Log.d(logTag, "event is was deleted");
            }
            getActivity().finish();
        } else {
            Button button = (Button) rootView.findViewById(R.id.snooze_again);
            button.setTag(string);
            ThemeColors.styleButton(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The snooze length is read from the notification prefs as a string of
                    // milliseconds, defaulting to "600000"; parseLong throws if the stored value
                    // is not numeric. With the default, the reminder is set for the current time
                    // plus 600000 ms.
                    long snoozeMillis = Long.parseLong(HomeworkStore.getNotificationPrefs(view.getContext()).optString("snooze_time", "600000"));
                    Calendar calendar = Calendar.getInstance();
                    // The homework is looked up again by the tagged id at click time instead of
                    // reusing the event loaded when the view was built.
                    JSONObject snoozedEvent = HomeworkStore.getHomeworkById(view.getContext(), (String) view.getTag());
                    try {
                        ScheduleRemindersAndNextPollService.scheduleHomeworkReminder(view.getContext(), snoozedEvent, calendar.getTimeInMillis() + snoozeMillis);
                        // finish() and the tracker event run only if scheduling does not throw a
                        // JSONException; on that exception the trace is printed and the screen
                        // stays open.
                        SnoozeWarningFragment.this.getActivity().finish();
                        App.getTracker(SnoozeWarningFragment.this.getActivity()).sendEvent(SnoozeWarningFragment.this.getActivity(), "SnoozedMany", "SnoozedAgain");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Button button2 = (Button) rootView.findViewById(R.id.open_homework);
            button2.setTag(string);
            ThemeColors.styleLightButton(button2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's context is cast to FragmentActivity, so the view must be hosted
                    // in one.
                    ActivityNavigator.openBradaLor((FragmentActivity) view.getContext(), (String) view.getTag());
                    SnoozeWarningFragment.this.getActivity().finish();
                    App.getTracker(SnoozeWarningFragment.this.getActivity()).sendEvent(SnoozeWarningFragment.this.getActivity(), "SnoozedMany", "OpenedHH");
                }
            });
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.homework_container);
            // Clearing the container first leaves only this homework's row in it.
            linearLayout.removeAllViews();
            linearLayout.addView(HomeworkGroupAdapter.bindView(null, getActivity().getLayoutInflater(), event, false));
        }
        App.getTracker(getActivity()).trackScreen(getActivity(), "Snooze Warning");
        return rootView;
    }
}
