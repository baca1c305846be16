/*
 * Shows the current class's title and subtitle above a list of the entries
 * HomeworkStore.getAnnouncementsByKey returns for the class id in field "i", drawn with
 * ClassRowAdapter. When that list is null or empty, the student panel is hidden and a blank-class
 * message is shown instead. Taps go through selectItem, which records the tapped position and
 * loads the list if it was never loaded.
 */
package classes.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassDetailsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import ui.announcements.ClassRowAdapter;
import app.planner.HomeworkStore;

public class ClassListFragment2 extends Fragment {

    TextView titleText;
    TextView descriptionText;
    /**
     * Raw list from getAnnouncementsByKey, shared by onCreateView and selectItem.
     */
    ArrayList classes;
    ListView listView;
    public int selectedPosition;

    public static ClassListFragment2 newInstance(String classId) {

        ClassListFragment2 fragment = new ClassListFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the position in selectedPosition, then reads the element at that position from
     * classes. If classes is still null it loads it first, which needs a current class from
     * TeacherClassDetailsActivity.
     */
    public void selectItem(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;

        final JSONObject clazz;
        if (classes == null) {
            JSONObject data = TeacherClassDetailsActivity.getCurrentClass(getActivity());
            classes = HomeworkStore.getAnnouncementsByKey(getActivity(), data.optString("i"));
        }
        clazz = (JSONObject) classes.get(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a current class no view is created and null is returned.
        JSONObject data = TeacherClassDetailsActivity.getCurrentClass(getActivity());
        if (data == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.class_details_fragment_classes2, container, false);

        titleText = (TextView) view.findViewById(R.id.class_title);
        titleText.setText(data.optString("t", ""));
        descriptionText = (TextView) view.findViewById(R.id.class_subtitle);
        descriptionText.setText(data.optString("td", ""));


        classes = HomeworkStore.getAnnouncementsByKey(getActivity(), data.optString("i"));
        if (classes != null && classes.size() > 0) {

            listView = (ListView) view.findViewById(R.id.list);

            listView.setAdapter(new ClassRowAdapter(getActivity(), 0, classes, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int position,
                        long id) {
                    // With debug logging on, a toast shows the tapped position.
                    if (App.debugLogging) {
                        Toast.makeText(getActivity(), "" + position, Toast.LENGTH_SHORT).show();
                    }
                    selectItem(parent, view, position, id);
                }
            });
        } else {

            ((LinearLayout) view.findViewById(R.id.home_student_panel)).setVisibility(View.GONE);
            view.findViewById(R.id.blank_class_message).setVisibility(View.VISIBLE);
        }
        return view;

    }

}
