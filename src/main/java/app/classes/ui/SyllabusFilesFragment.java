/*
 * The Syllabus page of a class: the class title and term, then the class's single syllabus file
 * from "syf". Tapping the file opens ViewFileActivity, told that this fragment opened it, so it can
 * delete the syllabus. With no syllabus file a prompt is shown instead; tapping it starts a
 * "syllabus" upload once the user has an account and no ads, or shows the dialog that says what is
 * missing. The page is rebuilt on every resume, so an upload or a delete shows on return.
 */
package app.classes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.files.MyhwFileUtils;
import com.renlavel.files.ViewFileActivity;

import app.common.AppUtils;
import app.planner.UserStore;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusFilesFragment extends Fragment {
    static String classId;
    ArrayList files;

    /**
     * classId is static and shared, like ClassResourcesFragment's, and each new instance
     * overwrites it.
     */
    public static SyllabusFilesFragment newInstance(String id) {
        SyllabusFilesFragment fragment = new SyllabusFilesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        classId = id;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps the "syf" file, when there is one, as the only row of group 1 "Syllabus"; the tags are
     * written on the class JSON object itself.
     */
    private void loadFiles(JSONObject clazz) {
        files = new ArrayList();
        JSONObject syllabus = clazz.optJSONObject("syf");
        if (syllabus != null) {
            try {
                syllabus.put("_groupId", 1);
                syllabus.put("_group", "Syllabus");
                files.add(syllabus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindViews(View view) {
        JSONObject clazz = ClassDetailsActivity.loadCurrentClass(getActivity());
        if (clazz == null) {
            ClassesActivity.joinClassId = getArguments().getString("id") != null ? getArguments().getString("id") : classId;
            clazz = ClassDetailsActivity.loadCurrentClass(getActivity());
            if (clazz == null) {
                return;
            }
        }
        final String id = clazz.optString("i");
        ((TextView) view.findViewById(R.id.title_view)).setText(clazz.optString("t", ""));
        TextView descriptionView = (TextView) view.findViewById(R.id.description_view);
        descriptionView.setText(clazz.optString("td", ""));
        descriptionView.setVisibility(AppUtils.isBlank(clazz.optString("td", "")) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.date_layout).setVisibility(View.GONE);

        loadFiles(clazz);
        StickyListHeadersListView fileList = (StickyListHeadersListView) view.findViewById(R.id.resource_list);
        fileList.setAdapter(new ClassResourceAdapter(getActivity(), files));
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int position, long rowId) {
                Intent intent = new Intent(getActivity(), ViewFileActivity.class);
                intent.putExtra("fileobj", files.get(position).toString());
                intent.putExtra("openingClass", SyllabusFilesFragment.class.getName());
                ActivityNavigator.startActivityWithTransition(getActivity(), intent);
            }
        });

        TextView prompt = (TextView) view.findViewById(R.id.empty_resources_layout);
        if (files.size() > 0) {
            prompt.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
            return;
        }
        fileList.setVisibility(View.GONE);
        prompt.setVisibility(View.VISIBLE);
        prompt.setText("No syllabus has been added for this class yet. Tap here to add one.");
        prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isBlank(UserStore.getUserToken(getActivity()))) {
                    MyhwFileUtils.createAccountRequiredDialog(getActivity()).show(getFragmentManager(), "dialog");
                } else if (AdsActivity.hasAdsFor(getActivity())) {
                    MyhwFileUtils.createPremiumRequiredDialog(getActivity()).show(getFragmentManager(), "dialog");
                } else {
                    ActivityNavigator.openUploadFile(getActivity(), id, "syllabus");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        bindViews(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_resources_view, container, false);
    }
}
