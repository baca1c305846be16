/*
 * Lists every stored class in an expandable list with two groups, "Current Classes" and "Past
 * Classes", split by HomeworkStore.isNotExpired and each sorted with ClassComparator. onCreateView
 * takes a fresh snapshot of the store's class map, groups it, and gives the grouped list and map
 * to ClassListAdapter. It opens every group and adds an empty-state header when the map is empty.
 * A child click records the group and child positions and opens either the teacher or the student
 * details screen.
 */
package classes.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.renlavel.App;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.ActivityNavigator;

import app.planner.ClassComparator;
import app.planner.HomeworkStore;
import app.planner.ScheduleLists;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ClassListFragment extends Fragment {
    /**
     * The list is static, so all instances share it, and each onCreateView replaces it with a new
     * snapshot that groupClasses then reads.
     */
    public static ArrayList classes;
    /**
     * The field is static and is written in this class only when it is restored from the
     * saved-state bundle under "curChoice".
     */
    private static int selectedChoice;
    ExpandableListView classListView;
    ClassListAdapter classListAdapter;
    ScheduleLists groupedClasses;
    public int groupIndex;
    public int childIndex;

    /**
     * A null classes list leaves both groups empty. The third list passed to ScheduleLists holds
     * every class, current ones first, in sorted order.
     */
    private ScheduleLists groupClasses() {
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        if (classes != null) {
            for (int i = 0; i < classes.size(); i++) {
                JSONObject jSONObject = (JSONObject) classes.get(i);
                if (HomeworkStore.isNotExpired(jSONObject)) {
                    arrayList.add(jSONObject);
                }
                else {
                    arrayList2.add(jSONObject);
                }
            }
        }
        Collections.sort(arrayList, new ClassComparator());
        Collections.sort(arrayList2, new ClassComparator());
        ArrayList arrayList3 = new ArrayList();
        HashMap hashMap = new HashMap();
        HomeworkStore.addGroup(arrayList3, hashMap, "Current Classes", arrayList);
        HomeworkStore.addGroup(arrayList3, hashMap, "Past Classes", arrayList2);
        ArrayList arrayList4 = new ArrayList();
        arrayList4.addAll(arrayList);
        arrayList4.addAll(arrayList2);
        return new ScheduleLists(arrayList3, hashMap, arrayList4);
    }

    /**
     * The class id comes from the record's "i" key. A record whose "_isTeacher" is missing or
     * false opens the regular details screen.
     */
    void openClass(int i, int i2, JSONObject jSONObject, boolean isChild) {
        groupIndex = i;
        // childIndex is assigned the child position passed in i2.
        childIndex = i2;
        String optString = jSONObject.optString("i");
        // The id is published on the static ClassesActivity.joinClassId before either details
        // screen is opened.
        ClassesActivity.joinClassId = optString;
        if (jSONObject.optBoolean("_isTeacher", false)) {
            ActivityNavigator.openTeacherClassDetails(getActivity(), optString);
        }
        else {
            ActivityNavigator.openClassDetails(getActivity(), optString);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", selectedChoice);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The values are copied into a new list, so map iteration order does not matter;
        // groupClasses sorts them anyway.
        classes = new ArrayList(HomeworkStore.getClassMap(getActivity()).values());
        View inflate = layoutInflater.inflate(2131492940, container, false);
        // The inflated root is itself the ExpandableListView.
        classListView = (ExpandableListView) inflate;
        // Passing null removes the default expand and collapse arrow from group rows.
        classListView.setGroupIndicator(null);
        groupedClasses = groupClasses();
        classListAdapter = new ClassListAdapter(getActivity(), groupedClasses.getList(), groupedClasses.getMap());
        WrapperExpandableListAdapter expandableAdapter = new WrapperExpandableListAdapter(classListAdapter);
        classListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long j) {
                JSONObject jSONObject = (JSONObject) ClassListFragment.this.classListAdapter.getChild(groupPosition, childPosition);
                ClassListFragment.this.groupIndex = groupPosition;
                ClassListFragment.this.childIndex = childPosition;
                ClassListFragment.this.openClass(groupPosition, childPosition, jSONObject, true);
                // Returning false leaves the click unconsumed after the details screen is
                // requested.
                return false;
            }
        });
        if (savedInstanceState != null) {
            selectedChoice = savedInstanceState.getInt("curChoice", 0);
        }
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        if (groupedClasses.getMap().size() == 0) {
            View emptyClasses = getActivity().getLayoutInflater().inflate(2131492936, null);
            if (App.debugLogging) {
                Log.d("ClassListFragment", "adding empty classes layout to listview");
            }
            classListView.addHeaderView(emptyClasses);
        }
        classListView.setAdapter(expandableAdapter);
        int groupCount = classListAdapter.getGroupCount();
        // i runs from 1 to groupCount, so the indexes passed are 0 to groupCount − 1. With two
        // groups, this expands group 0 and then group 1.
        for (int i = 1; i <= groupCount; i++) {
            classListView.expandGroup(i - 1);
        }
        return inflate;
    }
}
