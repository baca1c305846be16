/*
 * Lists the files attached to the current class under a "Files" header and opens a tapped file in
 * ViewFileActivity. Each resume calls bindViews, which loads the class with a retry on the saved
 * id, fills title, description and dates, rebuilds resources from the class's "fi" array and gives
 * the list a new ClassResourceAdapter. An empty list swaps the list for an empty-state layout.
 * Clicks index into the resources built by the latest bind.
 */
package app.classes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.files.ViewFileActivity;

import app.common.AppUtils;

import app.dialog.DownloadFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassResourcesFragment extends DownloadFragment {
    /**
     * Static, so it is shared by every instance; newInstance overwrites it and bindViews falls
     * back to it when the argument id is null.
     */
    static String classId;
    StickyListHeadersListView resourceList;
    ArrayList resources;
    /**
     * Position of the last tapped row.
     */
    public int selectedPosition;
    TextView titleView;
    TextView descriptionView;

    /**
     * Builds a new list on each call, so earlier contents are dropped. Each file object is tagged
     * with "_groupId" 1 and "_group" "Files", which the adapter reads for the header and the file
     * row layout. A missing or empty "fi" leaves an empty list; a JSONException partway keeps the
     * items added before it.
     */
    private void loadResources(JSONObject jSONObject) {
        this.resources = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray("fi");
        if (optJSONArray != null) {
            try {
                if (optJSONArray.length() != 0) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                        jSONObject2.put("_groupId", 1);
                        jSONObject2.put("_group", "Files");
                        this.resources.add(jSONObject2);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The id goes both into the arguments bundle and into the static classId, which holds only the
     * latest id.
     */
    public static ClassResourcesFragment newInstance(String str) {
        ClassResourcesFragment classResourcesFragment = new ClassResourcesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", str);
        classId = str;
        classResourcesFragment.setArguments(bundle);
        return classResourcesFragment;
    }

    /**
     * If no class is selected, it restores the id and looks the class up again. A second failed
     * lookup leaves the views unbound.
     */
    private void bindViews(View view) {
        JSONObject currentClass = ClassDetailsActivity.loadCurrentClass(getActivity());
        if (currentClass == null) {
            ClassesActivity.joinClassId = getArguments().getString("id");
            // This falls back to the static id only when the argument is null, not when it is
            // blank.
            if (ClassesActivity.joinClassId == null) {
                ClassesActivity.joinClassId = classId;
            }
            currentClass = ClassDetailsActivity.loadCurrentClass(getActivity());
            if (currentClass == null) {
                return;
            }
        }
        this.titleView = (TextView) view.findViewById(R.id.title_view);
        this.titleView.setText(currentClass.optString("t", ""));
        this.descriptionView = (TextView) view.findViewById(R.id.description_view);
        if (AppUtils.isBlank(currentClass.optString("td", ""))) {
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(currentClass.optString("td", ""));
        }
        try {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.date_layout);
            TextView textView = (TextView) view.findViewById(R.id.start_date_view);
            // Dates render as on the about screen: "start - end" when both exist, and the date row
            // shows only when one does.
            if (!AppUtils.isEmptyField(currentClass, "sd")) {
                Date t = AppUtils.parseDate(currentClass.getString("sd"));
                textView.setText(AppUtils.formatDayWithYear(getActivity(), t));
                linearLayout.setVisibility(View.VISIBLE);
            }
            TextView textView2 = (TextView) view.findViewById(R.id.end_date_view);
            if (!AppUtils.isEmptyField(currentClass, "ed")) {
                Date t2 = AppUtils.parseDate(currentClass.getString("ed"));
                String str = "";
                if (!AppUtils.isEmptyField(currentClass, "sd")) {
                    str = "" + " - ";
                }
                textView2.setText(str + AppUtils.formatDayWithYear(getActivity(), t2));
                linearLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilt and given a new adapter on every resume, so resumes pick up changed files.
        loadResources(currentClass);
        this.resourceList = (StickyListHeadersListView) view.findViewById(R.id.resource_list);
        this.resourceList.setAdapter(new ClassResourceAdapter(getActivity(), this.resources));
        this.resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view2, int i, long j) {
                if (App.debugLogging) {
                    // Debug builds show the tapped position as a toast.
                    Toast.makeText(ClassResourcesFragment.this.getActivity(), "" + i, Toast.LENGTH_SHORT).show();
                }
                ClassResourcesFragment.this.onResourceClick(adapterView, view2, i, j);
            }
        });
        View findViewById = view.findViewById(R.id.empty_resources_layout);
        ArrayList arrayList = this.resources;
        if (arrayList == null || arrayList.size() == 0) {
            findViewById.setVisibility(View.VISIBLE);
            this.resourceList.setVisibility(View.GONE);
            return;
        }
        findViewById.setVisibility(View.GONE);
        this.resourceList.setVisibility(View.VISIBLE);
    }

    @Override // app.dialog.DownloadFragment, androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        bindViews(getView());
    }

    /**
     * i is used directly as an index into resources; if resources is still null it is first built
     * from the current class. The row's JSON goes as the string extra "fileobj", with this class's
     * name as "openingClass".
     */
    public void onResourceClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.selectedPosition = i;
        if (this.resources == null) {
            loadResources(ClassDetailsActivity.loadCurrentClass(getActivity()));
        }
        JSONObject jSONObject = (JSONObject) this.resources.get(i);
        Intent intent = new Intent(getActivity(), ViewFileActivity.class);
        intent.putExtra("fileobj", jSONObject.toString());
        intent.putExtra("openingClass", ClassResourcesFragment.class.getName());
        ActivityNavigator.startActivityWithTransition(getActivity(), intent);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.class_resources_view, viewGroup, false);
    }
}
