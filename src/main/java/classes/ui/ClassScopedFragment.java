/*
 * Shows one class's homework list under the class's title and description, by configuring the
 * inherited homework list fragment with this class's id and the keys "_scg" and "forclass". The
 * class object comes from the student class screen or the teacher class screen, depending on the
 * hosting activity, and its "i" field becomes the id that getClassId returns.
 */
package classes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavel.R;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.classes.view.ClassDetailsActivity;

import app.homework.HomeworkGroupsListFragment;

import org.json.JSONObject;

public class ClassScopedFragment extends HomeworkGroupsListFragment {
    TextView titleView;
    TextView descriptionView;

    String classId;


    public static ClassScopedFragment newInstance(String classId) {
        ClassScopedFragment newFragment = new ClassScopedFragment();

        Bundle args = new Bundle();
        args.putString("id", classId);
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public String getClassId() {
        return classId;
    }

    @Override
    public String getGroupKey() {
        return "_scg";
    }

    @Override
    public String getFilterKey() {
        return "forclass";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The student class screen keeps its class apart from the teacher class screen's.
        JSONObject homework = getActivity() instanceof ClassDetailsActivity
                ? ClassDetailsActivity.loadCurrentClass(getActivity())
                : TeacherClassDetailsActivity.getCurrentClass(getActivity());
        // classId is set before super.onCreateView, so getClassId already returns it if called
        // during that call; optString gives "" when "i" is missing.
        classId = homework.optString("i");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        titleView.setText(homework.optString("t", ""));

        descriptionView = view.findViewById(R.id.description);
        descriptionView.setText(homework.optString("td", ""));


        // setupList runs after the title and description are filled, on the view the superclass
        // inflated.
        super.setupList(view);


        View emptyView = view.findViewById(R.id.empty_message);

        // homeworkList is inherited and is checked only after setupList, so the empty message
        // reflects whatever that call left in it.
        if (homeworkList != null && homeworkList.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
