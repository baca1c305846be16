/*
 * Shows the details of one class, held as a JSON object, and re-binds every view on each resume.
 * onCreateView only inflates the layout. onResume fetches the class from ClassDetailsActivity or
 * HomeworkStore, retries with the id kept in the arguments or the static classId when that fails,
 * and finishes the activity if no class is found. It then fills title, description, dates, color,
 * location, extra info, weekly times and period, showing each block only when its field has a
 * value. Tapping the times block or the add button opens the class-time editor for the current
 * class.
 */
package app.classes.ui;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.util.ColorEditText;
import com.brasato.widget.HorizLine;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.view.ClassDetailsActivity;

import app.common.AppUtils;
import app.planner.HomeworkStore;

import classes.ui.BlockLabels;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassAboutFragment extends Fragment {
    private static final String TAG = "a";
    LinearLayout additionalInfoLayout;
    TextView additionalInfoView;
    /**
     * Static, so it is shared by every instance and outlives the arguments bundle; newInstance
     * overwrites it on each call, and onResume falls back to it when the argument id is blank.
     */
    static String classId;
    /**
     * Stays null until the first resume; on later resumes its "i" value is the key for the fresh
     * lookup.
     */
    JSONObject clas = null;
    ColorEditText clssEditColor;
    TextView descriptionView;
    TextView endDateView;
    LinearLayout locationLayout;
    TextView locationView;
    LinearLayout schoolListLayout;

    LinearLayout linksContainer;

    TextView startDateView;

    TextView titleView;

    /**
     * The id goes both into the arguments bundle, which the system restores with the fragment, and
     * into the static classId, which holds only the id from the latest call.
     */
    public static ClassAboutFragment newInstance(String id) {
        ClassAboutFragment f = new ClassAboutFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        classId = id;
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        View v = getView();

        // The first resume loads the current class through ClassDetailsActivity.
        if (this.clas == null) {
            this.clas = ClassDetailsActivity.loadCurrentClass(getActivity());
        } else {
            // Looked up again on each later resume, so times or details edited from here show.
            this.clas = HomeworkStore.getClassById(getActivity(), this.clas.optString("i"));
        }

        // Recovery path: it restores the selected id from the arguments, or else from the
        // static field, then looks the class up again.
        if (this.clas == null) {

            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "ClassAboutFragment", "Troubleshooting", "clssObjectIsStillNull");

            // The id is written to the shared ClassesActivity.joinClassId before the retry below;
            // a blank argument falls back to the static id.
            ClassesActivity.joinClassId = getArguments().getString("id");
            if (AppUtils.isBlank(
                    ClassesActivity.joinClassId)) {
                ClassesActivity.joinClassId = classId;
            }
            App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "ClassAboutFragment", "Troubleshooting", "selectedClassId:" + ClassesActivity.joinClassId);

            if (AppUtils.isBlank(
                    ClassesActivity.joinClassId)) {

                App.getTracker(getActivity()).sendEventWithLabel(getActivity(), "ClassAboutFragment", "Troubleshooting", "selectedClassIdIsBlankOrNull");
                getActivity().finish();
            }
            this.clas = ClassDetailsActivity.loadCurrentClass(getActivity());
        }

        this.titleView = (TextView) v.findViewById(R.id.title_view);

        // Reached when every lookup fails; returning here keeps the code below from reading a null
        // class.
        if (this.clas == null) {
            if (App.debugLogging) {
                Log.e(TAG, "ClassAboutFragmen cls is null");
            }

            App.getTracker(getActivity()).trackPageView(getActivity(), "/ClassAboutFragmen/clssObjectIsNull");
            getActivity().finish();
            return;
        }

        this.titleView.setText(this.clas.optString("t", ""));

        this.descriptionView = (TextView) v.findViewById(R.id.description_view);
        // A blank description hides its view, so no empty line takes space.
        if (AppUtils.isBlank(this.clas.optString("td", ""))) {
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(this.clas.optString("td", ""));
        }

        // A JSONException from any getString or getJSONArray below stops binding at that point,
        // and later blocks keep whatever state they had.
        try {
            LinearLayout dateLayout = (LinearLayout) v.findViewById(R.id.date_layout);
            this.startDateView = (TextView) v.findViewById(R.id.start_date_view);
            // The date row is made visible only here, once a start or end date is present.
            if (!AppUtils.isEmptyField(this.clas, "sd")) {
                Date startDate = AppUtils.parseDate(this.clas.getString("sd"));
                this.startDateView.setText(AppUtils.formatDayWithYear(getActivity(), startDate));

                dateLayout.setVisibility(View.VISIBLE);
            }

            this.endDateView = (TextView) v.findViewById(R.id.end_date_view);
            if (!AppUtils.isEmptyField(this.clas, "ed")) {
                Date endDate = AppUtils.parseDate(this.clas.getString("ed"));

                // With both dates the two views read together as "start - end"; with only an end
                // date the prefix stays empty, so no dash is left dangling.
                String endDatePrefix = "";
                if (!AppUtils.isEmptyField(this.clas, "sd")) {
                    endDatePrefix += " - ";
                }

                this.endDateView.setText(endDatePrefix + AppUtils.formatDayWithYear(getActivity(), endDate));

                dateLayout.setVisibility(View.VISIBLE);
            }


            this.clssEditColor = (ColorEditText) v.findViewById(R.id.change_color);
            // The hint starts as "Set Color" and changes to "Change Color" only when a non-null
            // "clr" object exists, whose "h" value is given to the view.
            this.clssEditColor.setHintText("Set Color");

            if (this.clas.has("clr") && !this.clas.isNull("clr")) {
                try {
                    this.clssEditColor.setHintText("Change Color");
                    this.clssEditColor.setColor(this.clas.getJSONObject("clr").optString("h"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The handler casts the host to ClassDetailsActivity, so this fragment can only sit
            // inside that activity.
            this.clssEditColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClassDetailsActivity activity = (ClassDetailsActivity) getActivity();

                    activity.showColorPicker((ColorEditText) view);
                }
            });

            // "b" and "r" are joined by one space only when both exist, e.g. "Hall" and "12" give
            // "Hall 12"; with neither, the location row stays hidden.
            String location = "";
            if (!AppUtils.isEmptyField(this.clas, "b")) {
                location += this.clas.getString("b");
            }
            if (!AppUtils.isEmptyField(this.clas, "r")) {
                if (!"".equals(location)) {
                    location += " ";
                }
                location += this.clas.getString("r");
            }

            if (!"".equals(location)) {
                this.locationLayout = (LinearLayout) v.findViewById(R.id.location_layout);
                this.locationView = (TextView) v.findViewById(R.id.location_detail);
                this.locationView.setText(location);

                this.locationLayout.setVisibility(View.VISIBLE);
            }

            // Linkify.addLinks marks the current text once; the auto-link mask makes links be
            // found again whenever the text is set later.
            if (!AppUtils.isEmptyField(this.clas, "ai")) {
                this.additionalInfoLayout = (LinearLayout) v.findViewById(R.id.additionalinfo_layout);
                this.additionalInfoView = (TextView) v.findViewById(R.id.additionalinfo_detail);
                this.additionalInfoView.setText(this.clas.getString("ai"));

                this.additionalInfoLayout.setVisibility(View.VISIBLE);

                Linkify.addLinks(this.additionalInfoView, Linkify.ALL);

                this.additionalInfoView.setLinksClickable(true);
                this.additionalInfoView.setAutoLinkMask(Linkify.ALL);

                TextView additionalInfoLabel = (TextView) v.findViewById(R.id.additionalinfo_label);
                additionalInfoLabel.setText("Additional Info");

            }

            this.schoolListLayout = (LinearLayout) v.findViewById(R.id.sch_layout);

            // The container is emptied before it is refilled, so repeated resumes do not stack
            // duplicate rows; an item tagged "search_school_list_item" is removed the same way.
            this.linksContainer = (LinearLayout) v.findViewById(R.id.schedules_container);
            this.linksContainer.removeAllViews();

            View searchItem = this.schoolListLayout.findViewWithTag("search_school_list_item");
            if (searchItem != null) {
                this.schoolListLayout.removeView(searchItem);
            }

            this.schoolListLayout.setVisibility(View.GONE);

            // isNull is true for a missing "w" as well as a JSON null, so both skip this branch; a
            // present value that is not an array throws and ends binding.
            if (!this.clas.isNull("w")) {
                JSONArray weekTimes = this.clas.getJSONArray("w");
                if (weekTimes.length() > 0) {
                    // Fills linksContainer with rows for the class's weekly times.
                    BlockLabels.populateSchedules(getActivity(),
                            null,
                            this.clas,
                            linksContainer,
                            getActivity().getLayoutInflater(),
                            false);

                    this.schoolListLayout.setVisibility(View.VISIBLE);

                    this.schoolListLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The class is loaded again at tap time instead of reading clas, so
                            // the editor opens for whichever class is current then.
                            JSONObject schedule = ClassDetailsActivity.loadCurrentClass(getActivity());
                            ActivityNavigator.openEditClassTimes(getActivity(), schedule.optString("i"));
                        }
                    });
                }
            }

            this.schoolListLayout.setVisibility(View.VISIBLE);

            LinearLayout addLinkSchoolButton = (LinearLayout) v.findViewById(R.id.add_link_school_list_item);
            addLinkSchoolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject schedule = ClassDetailsActivity.loadCurrentClass(getActivity());
                    ActivityNavigator.openEditClassTimes(getActivity(), schedule.optString("i"));
                }
            });

            // optJSONArray gives null for a missing or non-array "w", which is handled like an
            // empty list: the container hides and the add button and its line show.
            JSONArray weekTimes = this.clas.optJSONArray("w");
            HorizLine addLinkLine = (HorizLine) v.findViewById(R.id.add_link_line);

            if (weekTimes == null || weekTimes.length() == 0) {
                this.linksContainer.setVisibility(View.GONE);
                addLinkLine.setVisibility(View.VISIBLE);
                addLinkSchoolButton.setVisibility(View.VISIBLE);
            } else {
                this.linksContainer.setVisibility(View.VISIBLE);
                addLinkLine.setVisibility(View.GONE);
                addLinkSchoolButton.setVisibility(View.GONE);
            }

            // The period row appears only when "p" has a value.
            if (!AppUtils.isEmptyField(this.clas, "p")) {
                View periodLayout = v.findViewById(R.id.period_layout);
                periodLayout.setVisibility(View.VISIBLE);
                TextView p = (TextView) v.findViewById(R.id.period_detail);
                p.setText(this.clas.optString("p", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to container.
        View v = inflater.inflate(R.layout.class_about_view, container, false);
        return v;
    }
}
