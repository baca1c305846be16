/*
 * The About tab of the teacher screen: the teacher's name, then one line for each subject in "s",
 * or the class info "ci" title when there are no subjects.
 */
package teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlavel.teachers.TeacherActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;

import classes.ui.TeacherListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds its whole view in code from the teacher that TeacherActivity has stored; onCreateView
 * never reads the "id" argument that newInstance sets.
 */
public class AboutFragment extends Fragment {

    public static AboutFragment newInstance(String id) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends a text line with 12 dp padding on each side to the bottom of the vertical layout and
     * returns it, so the caller can style it further, as the name line does with the theme's
     * primary colour.
     */
    private TextView addLine(LinearLayout layout, String text) {
        TextView line = new TextView(getActivity());
        int padding = (int) UIUtils.dpToPixels(getActivity(), 12);
        line.setPadding(padding, padding, padding, padding);
        line.setText(text);
        layout.addView(line);
        return line;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        JSONObject teacher = TeacherActivity.getTeacherInfo(getActivity());
        // With no stored teacher the empty layout is returned, so the tab shows nothing.
        if (teacher == null) return layout;

        addLine(layout, TeacherListAdapter.teacherName(getActivity(), teacher))
                .setTextColor(ThemeColors.getPrimaryColor(getActivity()));
        JSONArray subjects = teacher.optJSONArray("s");
        // A missing or empty "s" array falls through to the "ci" branch. Entries that are not
        // objects, or whose "t" is blank, are skipped, so [{"t":"Math"},{}] gives one subject
        // line.
        if (subjects != null && subjects.length() > 0) {
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject subject = subjects.optJSONObject(i);
                if (subject != null && !"".equals(subject.optString("t", ""))) {
                    addLine(layout, subject.optString("t"));
                }
            }
        } else if (teacher.optJSONObject("ci") != null) {
            // Reached only when there are no subjects; a "ci" without "t" still adds a padded
            // empty line.
            addLine(layout, teacher.optJSONObject("ci").optString("t", ""));
        }
        return layout;
    }
}
