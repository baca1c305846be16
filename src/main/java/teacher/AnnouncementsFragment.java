/*
 * The Announcements tab of the teacher screen. It lists the stored announcements whose "k" keys
 * name the teacher or one of the user's classes taught by the teacher (a class's "f" is its
 * teacher's id), newest first as HomeworkStore sorts them, in the rows the announcement screens
 * use.
 */
package teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlavel.teachers.TeacherActivity;
import com.renlavel.ui.UIUtils;

import app.planner.HomeworkStore;

import ui.announcements.ClassRowAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementsFragment extends Fragment {

    public static AnnouncementsFragment newInstance(String id) {
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the order of HomeworkStore.getAnnouncements, so each announcement appears once.
     */
    ArrayList loadAnnouncements(JSONObject teacher) {
        String teacherId = teacher.optString("i");
        Set keys = new HashSet();
        keys.add(teacherId);
        for (Object obj : HomeworkStore.getClassMap(getActivity()).values()) {
            JSONObject clazz = (JSONObject) obj;
            if (teacherId.equals(clazz.optString("f"))) keys.add(clazz.optString("i"));
        }
        ArrayList result = new ArrayList();
        for (Object obj : HomeworkStore.getAnnouncements(getActivity())) {
            JSONArray annKeys = ((JSONObject) obj).optJSONArray("k");
            for (int i = 0; annKeys != null && i < annKeys.length(); i++) {
                if (keys.contains(annKeys.optString(i))) {
                    result.add(obj);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JSONObject teacher = TeacherActivity.getTeacherInfo(getActivity());
        ArrayList announcements = teacher == null ? new ArrayList() : loadAnnouncements(teacher);
        if (announcements.size() == 0) {
            TextView empty = new TextView(getActivity());
            int padding = (int) UIUtils.dpToPixels(getActivity(), 12);
            empty.setPadding(padding, padding, padding, padding);
            empty.setText("No announcements from this teacher yet");
            return empty;
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ClassRowAdapter(getActivity(), 0, announcements, true));
        return listView;
    }
}
