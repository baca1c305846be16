/*
 * Shows the page for when help is not available: an image loaded from hhInfo's "l" field, HTML
 * from its "nam" field in a WebView, and, when "nad" is set, a button that schedules a
 * notification for that UTC date and then closes the activity. The homework, if any, is taken from
 * BradaLorActivity.sessionInfo when the fragment is created. With homework a homework alarm is
 * scheduled whose title comes from the class title or the homework's "t" field; without it a
 * general reminder is scheduled. Analytics events record when the button is shown and when it is
 * touched.
 */
package app.bradalor;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.ExternalLinkWebViewClient;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.reminders.ScheduleRemindersAndNextPollService;
import com.renlavel.ui.ThemeColors;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying webpage
 */
public class HomeworkUnavailableFragment extends Fragment {
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    boolean visibleToUser;
    JSONObject hhInfo;
    /**
     * Null on the "just a question" path, where the pick page clears sessionInfo.
     */
    JSONObject homework;
    /**
     * Appended to BradaLorConstants.unavailablePagePrefix to form the analytics action for the
     * remind button.
     */
    String reminderTag = "remind_me_when_its_available";

    Button remindButton;

    /**
     * A NoSuchMethodError is swallowed so the page still renders where setLayerType is missing,
     * just without the software layer.
     */
    protected static void useSoftwareLayer(WebView v) {
        try {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (java.lang.NoSuchMethodError e) {
            // ignored
        }
    }

    /**
     * The JSON is carried as a string argument and parsed back in onCreate.
     */
    public static HomeworkUnavailableFragment newInstance(JSONObject o) {
        HomeworkUnavailableFragment fragment = new HomeworkUnavailableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hhInfo", o.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupViews(View view) {
        ImageView img = view.findViewById(R.id.img);

        // The image is fetched only when "l" is set; otherwise the layout's default image stays.
        if(!AppUtils.isEmptyField(hhInfo, "l")){
            Picasso.with(view.getContext()).load(hhInfo.optString("l")).into(img);
        }

        WebView description = (WebView) view.findViewById(R.id.webView);

        // The "nam" text is wrapped by AppUtils.wrapHtml and loaded with a null base URL; link
        // taps go through ExternalLinkWebViewClient.
        description.loadDataWithBaseURL(null, AppUtils.wrapHtml(view.getContext(), hhInfo.optString("nam")), "text/html", "utf-8", null);

        description.setWebViewClient(new ExternalLinkWebViewClient());

        useSoftwareLayer(description);

        // Caching is turned off so the description is not served from a stale cache.
        description.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        description.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        remindButton = (Button) view.findViewById(R.id.remindButton);

        // Without a "nad" date there is nothing to remind about, so the button is hidden and no
        // viewed event is sent; otherwise the viewed event fires on every onStart.
        if(AppUtils.isEmptyField(hhInfo, "nad")) {
            remindButton.setVisibility(View.GONE);
        } else {
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.unavailablePagePrefix + reminderTag, BradaLorConstants.actionViewed);

            ThemeColors.styleLightButton(remindButton);

            remindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, BradaLorConstants.unavailablePagePrefix + reminderTag, BradaLorConstants.actionTouched);

                    // A homework alarm is scheduled only when both the page info and the chosen
                    // homework exist; otherwise a general reminder is used.
                    if(hhInfo != null && homework != null) {
                        // "nad" is parsed as a UTC date, and its getTime() epoch milliseconds
                        // become the alarm trigger time.
                        Date nextAvailableDate = AppUtils.parseUtcDate(hhInfo.optString("nad"));

                        String homeworkTitle;
                        String title;

                        // With a class title such as "Biology" the notification reads "Get help
                        // with your Biology homework"; otherwise it names the homework's "t"
                        // field.
                        if (!app.common.AppUtils.isEmptyField(homework, "_class_title"))
                            title = "Get help with your " + homework.optString("_class_title") + " homework";
                        else {
                            homeworkTitle = homework.optString("t");
                            title = "Get help with: " + homeworkTitle;
                        }

                        // If scheduling throws JSONException the trace is printed and the toast
                        // and activity close are skipped, leaving the page open.
                        try {
                            ScheduleRemindersAndNextPollService.scheduleHomeworkAlarm(view.getContext(), homework, "Live Help Available Now", title, nextAvailableDate.getTime(), "hhforhwk");
                            Toast.makeText(view.getContext(), "This device will notify you when help is available.", Toast.LENGTH_SHORT).show();
                            ActivityNavigator.closeActivity(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No homework was chosen, so a general reminder tagged "home" is scheduled
                        // instead.
                        Date nextAvailableDate = AppUtils.parseUtcDate(hhInfo.optString("nad"));

                        String title = "";

                        title += "Struggling with something? Get help now";

                        ScheduleRemindersAndNextPollService.scheduleReminder(view.getContext(), "Live Tutors Available Now", title, nextAvailableDate.getTime(), "home");
                        Toast.makeText(view.getContext(), "This device will notify you when help is available.", Toast.LENGTH_SHORT).show();
                        // The activity closes once the reminder is set, since the page has nothing
                        // more to offer.
                        ActivityNavigator.closeActivity(getActivity());
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            visibleToUser = true;
            // A screen view is tracked each time the page becomes visible.
            App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Not Available Page");
        } else {
            visibleToUser = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupViews reruns on each start, rebinding the views and resending the viewed event.
        setupViews(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            hhInfo = new JSONObject(BradaLorConfirmFragment.getBundleJson(getArguments(), "hhInfo"));
            // sessionInfo is read once here, so a later change to it is not seen by this fragment.
            homework = BradaLorActivity.sessionInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (App.debugLogging)
            Log.d("HHUnavailableFragment", "Creating homework help unavilable frag");

        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.frag_unavailable,
                container, false);
    }
}
