/*
 * The Contact tab of the teacher screen: the teacher's row with name, subject and avatar, as the
 * teacher lists show it. The teacher comes from TeacherActivity.getTeacherInfo, so the "id"
 * argument is only carried along.
 */
package teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.renlavel.teachers.TeacherActivity;

import classes.ui.TeacherListAdapter;

import org.json.JSONObject;

public class ContactFragment extends Fragment {

    public static ContactFragment newInstance(String id) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Left empty when the teacher is not stored yet.
        JSONObject teacher = TeacherActivity.getTeacherInfo(getActivity());
        if (teacher != null) {
            layout.addView(TeacherListAdapter.createTeacherView(getActivity(), teacher));
        }
        return layout;
    }
}
