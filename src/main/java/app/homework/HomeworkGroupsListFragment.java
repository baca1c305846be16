/*
 * Shows a list of homework records under sticky section headers and opens a record's detail screen
 * when a row is tapped; a long press asks to complete the record. setupList reloads the list from
 * HomeworkStore on every onResume. getFilterKey picks the group to load, or, when it is
 * "forclass", the records for getClassId, and getGroupKey tells the adapter how to group rows. The
 * three getters return fixed values here and can be overridden. The chosen row survives recreation
 * through the "curChoice" key, and the chosen record's id is written to
 * HomeworkActivity.sharedFilter.
 */
package app.homework;

import app.planner.HomeworkStore;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.HomeworkActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import homeworklist.HomeworkActions;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeworkGroupsListFragment extends Fragment {

    /**
     * Returns an empty id here; setupList reads it only when getFilterKey is "forclass".
     */
    public String getClassId() {
        return "";
    }
    /**
     * The filter key picks the HomeworkStore group to load and the empty-list text; "forclass"
     * also switches the layout and turns off the empty-state header.
     */
    public String getFilterKey(){return "all";}
    public String getGroupKey() {return "_ag";}

    private String selectedId;
    /**
     * Holds the last value passed to setUserVisibleHint and starts false; showDetails opens
     * nothing while it is false.
     */
    private boolean visibleToUser;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void onHomeworkClicked(AdapterView<?> parent, View view, int position, long id) {
        showDetails(position, false);
    }

    /**
     * Index into homeworkList of the last chosen row, saved as "curChoice" and restored in
     * onCreateView, so after recreation it can point past the end of a list that has since shrunk.
     */
    public int currentChoice;
    /**
     * Raw list of JSONObject records, each carrying its id under "i"; setupList replaces it on
     * every resume.
     */
    public ArrayList homeworkList;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
    }

    /**
     * Stores index as the current choice, and only while visible reads the "i" id at that index,
     * publishes it to HomeworkActivity.sharedFilter and opens the detail screen; index must lie
     * inside the list whenever the list is not empty.
     */
    void showDetails(int index, boolean dontAddToHistory) {

        currentChoice = index;
        if ( App.debugLogging )
        Log.d("HomeworkGroupsListFragment", "showDetails " + getFilterKey() + ":" + index + " isVisibleToUser:" + visibleToUser);
        if (visibleToUser ) {

            // Loads by group key only if setupList has not filled the list yet.
            if ( homeworkList == null ) {
                homeworkList = HomeworkStore.getHomeworkForGroup(getActivity(), getFilterKey());
            }
            // An empty list opens nothing, so a tap on the empty-state header, which sits at
            // position 0, never reaches get().
            if ( homeworkList.size() > 0) {
                String id = ((JSONObject)homeworkList.get(index)).optString("i");
                HomeworkActivity.sharedFilter =id;
                setSelectedId(id);
                ActivityNavigator.openViewHomework(getActivity(), id);
            }
        }
    }

    public void onSelectionCleared() {

    }

    StickyListHeadersListView listView;
    private View emptyHeader;

    /**
     * Reloads the records and rebuilds the listeners, the empty-state header and the adapter;
     * onResume passes the fragment's root view, which must already exist and contain R.id.lv.
     */
    protected void setupList(View v) {
		
        if ( getFilterKey().equals("forclass")) {
            homeworkList = HomeworkStore.getHomeworkForClass(getActivity(), getClassId());
        }
        else {
            homeworkList = HomeworkStore.getHomeworkForGroup(getActivity(),getFilterKey());
        }
        listView = (StickyListHeadersListView) v.findViewById(R.id.lv);

        if ( currentChoice < homeworkList.size()) {
			// A restored currentChoice past the end of a shorter list is skipped here.
			String id = ((JSONObject)homeworkList.get(currentChoice)).optString("i");
            HomeworkActivity.sharedFilter =id;
            setSelectedId(id);
		}

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In debug builds the tapped position is shown as a toast before the click is
                // handled.
                if ( App.debugLogging )
                Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT).show();
                onHomeworkClicked(parent, view, position, id);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //get the homework item with i = id
                JSONObject hwk = null;
                // The size check also covers the empty-state header, which is added only when the
                // list is empty; the record is then fetched again by id so the completion prompt
                // gets it as HomeworkStore holds it.
                if ( homeworkList!= null && homeworkList.size() > 0) {
                    String hwkId = ((JSONObject)homeworkList.get(position)).optString("i");
                    hwk = HomeworkStore.getHomeworkById(getActivity(), hwkId);
                }
                if ( hwk!= null ) {
                    HomeworkActions.completeWithPrompt(getActivity(), view, hwk);
                    return true;
                }
                // With no matching record the long press is reported as not handled.
                return false;
            }
        });


        // setupList runs on every onResume, so the previous empty-state header is removed first to
        // keep headers from stacking.
        if ( emptyHeader != null ) {
            listView.removeHeaderView(emptyHeader);
            emptyHeader = null;
        }
        // Class lists get no empty-state header.
        if (  homeworkList.size() == 0 && !getFilterKey().equals("forclass")) {

            View emptyLayout = getActivity().getLayoutInflater().inflate(R.layout.empty_agenda_layout, null);

            // Filter keys other than "upcoming" and "late" keep the layout's default text.
            if ( getFilterKey().equals("upcoming") ) {
                TextView emptyText = (TextView) emptyLayout.findViewById(R.id.emptyText);
                emptyText.setText("Here is where any homework that are due today or tomorrow will be displayed.\n\nThroughout the app they will show in orange.");
            }
            else if ( getFilterKey().equals("late") ) {
                TextView emptyText = (TextView) emptyLayout.findViewById(R.id.emptyText);
                emptyText.setText("Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
            }

            if ( App.debugLogging )
            Log.d("HomeworkGroupsListFragment", "adding empty homework layout to listview");
            listView.addHeaderView(emptyLayout);
            emptyHeader = emptyLayout;

        }

        // A new adapter is set on each call, so the rows reflect changes made to the store while
        // the fragment was paused.
        listView.setAdapter(new HomeworkGroupAdapter(getActivity(), getGroupKey(),homeworkList));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        setupList(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if ( App.debugLogging )
        Log.d("HomeworkGroupsListFragment", "Creating " + getFilterKey() + " list");
        // Class lists use a separate layout; both must contain a StickyListHeadersListView with
        // id lv.
        View v = getFilterKey().equals("forclass") ? inflater.inflate(R.layout.agenda_list, container, false) : inflater.inflate(R.layout.homeworkgroups_list, container, false);

        // curChoice is restored here, before onResume calls setupList, which reads it.
        if (savedInstanceState != null) {
            currentChoice = savedInstanceState.getInt("curChoice", 0);
        }
        return v;
    }


}
