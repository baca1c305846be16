/*
 * Shows the details of the class returned by TeacherClassDetailsActivity.getCurrentClass: title,
 * dates, color, building and room, notes, weekly schedule, teacher and school. All binding happens
 * in onResume, so the screen is rebuilt from the current class JSON each time the fragment comes
 * back to the foreground; onCreateView only inflates the layout. onResume fills the fixed sections
 * first and then calls bindTeacher and bindSchool, which each add a tappable card. When the
 * teacher is not in TeacherStore, a background TeacherFetchTask asks TeacherStore to fetch it
 * instead of drawing the card. Schedule rows and the add-times row are cleared and added again on
 * each resume, so repeated resumes do not pile them up.
 */
package classes.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.util.ColorEditText;
import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.teachers.TeacherActivity;
import com.renlavel.ui.UIUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppUtils;
import app.planner.TeacherStore;

public class ClassDetailsFragment extends Fragment {

    /**
     * These view references are looked up again on every onResume and point into the current
     * layout only.
     */
    TextView titleText;
    TextView descriptionText;
    LinearLayout infoLayout;
    TextView infoText;
    LinearLayout notesLayout;
    TextView notesText;
    LinearLayout scheduleLayout;
    LinearLayout scheduleList;
    TextView startText;
    TextView endText;
    ColorEditText colorEdit;

    /**
     * Builds the fragment with the class id stored in its arguments under the key "id". The
     * details it shows are read from the hosting activity's current class in onResume.
     */
    public static ClassDetailsFragment newInstance(String classId) {

        ClassDetailsFragment fragment = new ClassDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the school card when the class JSON has a "schl" object and hides it otherwise. The
     * school row is rebuilt inside the card's row layout. That layout keeps the school JSON as a
     * string tag, so the click handler can pass it to the school details screen.
     */
    private void bindSchool(View view, JSONObject clazz) {
        JSONObject school = clazz.optJSONObject("schl");
        LinearLayout schoolCard = (LinearLayout) view.findViewById(R.id.school_card_layout);
        if (school != null) {
            schoolCard.setVisibility(View.VISIBLE);

            LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row2 = layoutInflater.inflate(R.layout.list_school_list_item, null);


            AttachmentViews.bindSchoolView(row2, school, layoutInflater);
            LinearLayout teacherRowLayout = (LinearLayout) view.findViewById(R.id.school_card_row_layout);
            // Clearing first keeps a single school row when onResume binds again.
            teacherRowLayout.removeAllViews();
            teacherRowLayout.addView(row2);

            teacherRowLayout.setClickable(true);
            teacherRowLayout.setTag(school.toString());
            teacherRowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNavigator.openSchoolDetails(getActivity(), (String) view.getTag(), null);
                }
            });
        } else {
            schoolCard.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the teacher card from the teacher id in field "f"; nothing happens when that field is
     * empty or missing. The profile is looked up in TeacherStore. When it is absent, a
     * TeacherFetchTask is started on the thread pool and the card is left as it is, since the task
     * does not touch the view.
     */
    private void bindTeacher(View view, final JSONObject clazz) {

        //Bind Teacher
        if (!"".equals(clazz.optString("f", ""))) {
            JSONObject teacher = TeacherStore.findTeacher(view.getContext(), clazz.optString("f"));
            if (teacher == null) {
                //clazz may only have name so we need to load teacher profile here
                new TeacherFetchTask(view.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{clazz.optString("f")});
            } else {
                LinearLayout teacherCard = (LinearLayout) view.findViewById(R.id.teacher_card_layout);
                teacherCard.setVisibility(View.VISIBLE);
                View row = TeacherListAdapter.createTeacherView(view.getContext(), teacher);

                LinearLayout teacherRowLayout = (LinearLayout) view.findViewById(R.id.teacher_card_row_layout);
                // Removing earlier rows keeps one teacher row across repeated resumes.
                teacherRowLayout.removeAllViews();
                teacherRowLayout.addView(row);

                teacherRowLayout.setClickable(true);
                teacherRowLayout.setTag(teacher.optString("i"));
                teacherRowLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The static TeacherActivity.teacherId is set before navigating, and the
                        // same id is then passed to openTeacher.
                        TeacherActivity.teacherId = (String) view.getTag();
                        ActivityNavigator.openTeacher(getActivity(), TeacherActivity.teacherId);
                    }
                });
            }
        }
    }

    /**
     * Rebinds every section from the current class each time the fragment resumes. A null class
     * makes it call AppUtils.restartHomeworkTask and return before any view is touched. A
     * JSONException in the try block is printed and stops binding at that point, so later
     * sections, including teacher and school, stay as the layout or an earlier resume left them.
     */
    @Override
    public void onResume() {
        super.onResume();

        JSONObject clazz = TeacherClassDetailsActivity.getCurrentClass(getActivity());
        if (clazz == null) {

            AppUtils.restartHomeworkTask(getActivity());
            return;
        }

        View view = getView();
        titleText = (TextView) view.findViewById(R.id.class_title);
        titleText.setText(clazz.optString("t", ""));
        descriptionText = (TextView) view.findViewById(R.id.class_subtitle);
        descriptionText.setText(clazz.optString("td", ""));
        try {
            LinearLayout dateCardLayout = (LinearLayout) view.findViewById(R.id.class_date_layout);
            startText = (TextView) view.findViewById(R.id.class_date_start_text);
            // The date card is made visible when either date is present; with neither date its
            // visibility is left unchanged.
            if (!AppUtils.isEmptyField(clazz, "s")) {
                Date startDate = AppUtils.parseUtcDate(clazz.getString("s"));
                startText.setText(AppUtils.formatMonthDayYearAgain(getActivity(), startDate));

                dateCardLayout.setVisibility(View.VISIBLE);
            }
            endText = (TextView) view.findViewById(R.id.class_date_end_text);
            if (!AppUtils.isEmptyField(clazz, "e")) {
                Date endDate = AppUtils.parseUtcDate(clazz.getString("e"));
                // When a start date is present, the end text gets a " - " prefix so the two fields
                // read as a range; with no start date the end date stands alone.
                String endDateStr = AppUtils.isEmptyField(clazz, "s") ? "" : "" + " - ";
                endDateStr = endDateStr + AppUtils.formatMonthDayYearAgain(getActivity(), endDate);
                endText.setText(endDateStr);
                dateCardLayout.setVisibility(View.VISIBLE);
            }


            colorEdit = (ColorEditText) view.findViewById(R.id.class_color);
            // The hint reads "Set Color" unless a non-null "clr" object exists. In that case it
            // becomes "Change Color" and the color is set from that object's "h" string.
            colorEdit.setHintText("Set Color");
            if (clazz.has("clr") && !clazz.isNull("clr")) {
                // color
                try {
                    colorEdit.setHintText("Change Color");
                    colorEdit.setColor(clazz.getJSONObject("clr").optString("h"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Precondition: the hosting activity must be a TeacherClassDetailsActivity, or the
            // cast in this click handler fails.
            colorEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((TeacherClassDetailsActivity) getActivity()).showColorPicker((ColorEditText) view);

                }
            });

            //bldg
            String building = "";
            // Building "b" and room "r" are joined with one space only when both are present. For
            // example, b "North" and r "204" give "North 204", and r alone gives "204". An empty
            // result leaves the info section's visibility unchanged.
            if (!AppUtils.isEmptyField(clazz, "b")) {
                building = building + clazz.getString("b");
            }
            if (!AppUtils.isEmptyField(clazz, "r")) {
                if (!"".equals(building)) {
                    building += " ";
                }
                building += clazz.getString("r");
            }

            if (!"".equals(building)) {
                infoLayout = (LinearLayout) view.findViewById(R.id.search_detail_info);
                infoText = (TextView) view.findViewById(R.id.search_detail_info_text);

                infoText.setText(building);

                infoLayout.setVisibility(View.VISIBLE);
            }

            // notes
            if (!AppUtils.isEmptyField(clazz, "d")) {
                // Notes come from field "d" and are shown only when it is not empty.
                notesLayout = (LinearLayout) view.findViewById(R.id.search_detail_notes);
                notesText = (TextView) view.findViewById(R.id.search_detail_notes_text);

                notesText.setText(clazz.getString("d"));
                notesLayout.setVisibility(View.VISIBLE);

            }


            scheduleLayout = (LinearLayout) view.findViewById(R.id.fragment_details_schedule);
            scheduleList = (LinearLayout) view.findViewById(R.id.fragment_details_schedule_list);
            // Schedule rows from an earlier resume are cleared before populateSchedules adds them
            // again.
            scheduleList.removeAllViews();
            // Removes a row and its divider left by an earlier resume before they are added again.
            View existingRow = scheduleLayout.findViewWithTag("search_school_list_item");
            if (existingRow != null) {
                // The divider is removed by index before the row itself, because that index is
                // computed from the row's position and would shift once the row is gone.
                scheduleLayout.removeViewAt(scheduleLayout.indexOfChild(existingRow) + 1);
                scheduleLayout.removeView(existingRow);
            }
            scheduleLayout.setVisibility(View.GONE);

            // isNull is also true for a missing "w", so getJSONArray runs only when the key holds
            // a value; a non-array value throws and ends binding through the catch.
            if (!clazz.isNull("w") && clazz.getJSONArray("w").length() > 0) {
                BlockLabels.populateSchedules(getActivity(), null, clazz, scheduleList, getActivity().getLayoutInflater(), false);
                scheduleLayout.setVisibility(View.VISIBLE);

                scheduleLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openEditClassTimes(getActivity(), ClassDetailsActivity.loadCurrentClass(getActivity()).optString("i"));
                    }
                });
            }

            // The section is shown in every case, so the add-times row below can appear when there
            // are no schedules.
            scheduleLayout.setVisibility(View.VISIBLE);

            View row2 = getActivity().getLayoutInflater().inflate(R.layout.list_school_list_item, null);
            // This tag is what findViewWithTag looks for on the next resume to remove the row and
            // its divider.
            row2.setTag("search_school_list_item");
            TextView add = (TextView) row2.findViewById(R.id.school_name);

            JSONArray schedules = clazz.optJSONArray("w");

            // The label is chosen from the same "w" array: null or empty gives "Add Class Time",
            // otherwise "Manage Class Times".
            if (schedules == null || schedules.length() == 0) {
                add.setText("Add Class Time");
            } else {
                add.setText("Manage Class Times");
            }
            add.setTextColor(getResources().getColor(R.color.detail_list_label_text));
            add.setPadding((int) UIUtils.dpToPixels(getActivity(), 2), (int) UIUtils.dpToPixels(getActivity(), 3), 0, (int) UIUtils.dpToPixels(getActivity(), 3));
            TextView address = (TextView) row2.findViewById(R.id.school_address);
            address.setVisibility(View.GONE);

            // This listener replaces the one set inside the schedule branch. Tapping the section
            // therefore opens the class-times editor, for the id from
            // ClassDetailsActivity.loadCurrentClass, whether or not schedules exist.
            scheduleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityNavigator.openEditClassTimes(getActivity(), ClassDetailsActivity.loadCurrentClass(getActivity()).optString("i"));
                }
            });

            //add button if no schedules
            if (schedules == null || schedules.length() == 0) {
                // The row goes at the end of scheduleLayout followed by a divider, the order the
                // removal at the top of this block expects.
                scheduleLayout.addView(row2);
                scheduleLayout.addView(UIUtils.createDivider(getActivity()));
            }

            bindTeacher(view, clazz);
            bindSchool(view, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only inflates the layout; all content is bound in onResume so it reflects the current class
     * on every return.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.class_details_fragment_classes, container, false);

        return view;

    }

    /**
     * Raw AsyncTask that asks TeacherStore to fetch one teacher by id off the main thread. Its
     * result is always an empty string, and it defines no completion step, so the view is not
     * updated when it finishes.
     */
    private class TeacherFetchTask extends AsyncTask {

        private Context context;

        public TeacherFetchTask(Context context) {
            this.context = context;
        }

        /**
         * Checks TeacherStore again before fetching, so an id already present when the task runs
         * is not fetched a second time; params[0] is the teacher id.
         */
        protected String fetchTeacher(String... params) {
            if (TeacherStore.findTeacher(context, params[0]) == null) {
                TeacherStore.fetchTeacher(context, params[0]);
            }
            return "";
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because bindTeacher passes a String[] as the whole varargs array.
            String[] paramsArray = (String[]) params;
            return fetchTeacher(paramsArray);
        }
    }
}
