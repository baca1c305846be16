/*
 * Shows the user's homework grouped by class in an expandable list so one item can be chosen as
 * the subject of a help session, with a footer button for asking a question without picking
 * homework. The JSON passed to newInstance travels in the "hhInfo" argument, is parsed in
 * onCreate, and is read by setupViews, which runs on every onStart. A choice is written into the
 * static sessionInfo and sessionId fields of BradaLorActivity, then that activity's
 * refreshQuestion and showNextPage run in that order, so the next page sees the new choice.
 */
package app.bradalor;

import app.planner.HomeworkStore;

import app.planner.ScheduleLists;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasato.widget.Button;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.ui.ThemeColors;

import homeworklist.HomeworkActions;
import homeworklist.HomeworkExpandableAdapter;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkPickFragment extends Fragment {
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    boolean visibleToUser;
    JSONObject hhInfo;
    ExpandableListView listView;
    ScheduleLists courseData;
    HomeworkExpandableAdapter adapter;

    /**
     * Returns the string stored under key, or "{}" when the key is absent, so the caller's JSON
     * parse yields an empty object rather than failing on null; a non-String value under the key
     * raises ClassCastException.
     */
    public static String getInfoString(Bundle bundle, String key) {
        String j = (String) bundle.get(key);
        if (j == null) {
            j = "{}";
        }
        return j;
    }

    /**
     * The JSON is stored as a string argument so it survives fragment recreation; onCreate parses
     * it back.
     */
    public static HomeworkPickFragment newInstance(JSONObject o) {
        HomeworkPickFragment fragment = new HomeworkPickFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hhInfo", o.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupViews(View view) {
        listView = view.findViewById(R.id.list);

        // The header is inflated with no parent on every call, but it is attached only when the
        // list has no header yet.
        LinearLayout header = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.header_homework_pick, null);
        ImageView img = header.findViewById(R.id.pickHeaderImg);

        // The image is fetched by Picasso from the "l" field only when AppUtils.isEmptyField
        // reports it as set; otherwise the header image keeps its layout default.
        if(!app.common.AppUtils.isEmptyField(hhInfo, "l")){
            Picasso.with(view.getContext()).load(hhInfo.optString("l")).into(img);
        }

        // setupViews runs on each onStart, so without this guard every restart would stack another
        // header on the list.
        if (listView.getHeaderViewsCount() <= 0) {
            listView.addHeaderView(header);
        }

        listView.setGroupIndicator(null);

        TextView title = header.findViewById(R.id.title);

        //Retrieve homework grouped by class.
        courseData = HomeworkStore.groupHomework(getActivity(), "all", true);

        // With more than six items from the "all" grouping the data is regrouped by "classes" and
        // the header title stays visible; with six or fewer the "all" grouping is kept and the
        // title hidden, e.g. seven items switch to the "classes" grouping.
        boolean manyClasses = courseData.getItems().size() > 6;

        if (manyClasses) {
            courseData = HomeworkStore.groupHomework(getActivity(), "classes", true);
        } else {
            title.setVisibility(View.GONE);
        }

        //Set an adaptor
        adapter = new HomeworkExpandableAdapter(getActivity(),
                courseData.getList(), courseData.getMap());
        // The list is given this wrapper, while child clicks read children directly from the inner
        // adapter by group and child position.
        WrapperExpandableListAdapter expandableAdapter = new WrapperExpandableListAdapter(adapter);

        //Listen to long clicks on the homework items
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                try {
                    // Positions count header, group and child rows alike; a row whose item is not
                    // a JSONObject throws ClassCastException, caught below, and a null item falls
                    // through to false so the long press is not consumed.
                    JSONObject homework = (JSONObject) listView.getItemAtPosition(position);

                    if (homework != null) {
                        // Returning true consumes the long press once the completion prompt is
                        // shown.
                        HomeworkActions.completeWithPrompt(getActivity(), view, homework);
                        return true;
                    }
                } catch (ClassCastException e) {
                    if (App.debugLogging)
                        Log.e("HHPickHomeworkFragment", "catching cast exception", e);
                }

                return false;
            }
        });

        //Listen to clicks on the homework items
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView l, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    // A ClassCastException here, or from casting the view's context to
                    // BradaLorActivity, skips navigation and returns false.
                    JSONObject closer = (JSONObject) adapter.getChild(groupPosition, childPosition);
                    // The choice is held in static fields on BradaLorActivity, which are set
                    // before its page methods run.
                    BradaLorActivity.sessionInfo = closer;
                    // The session id is taken from the homework's "i" field.
                    BradaLorActivity.sessionId = closer.optString("i");

                    ((BradaLorActivity) v.getContext()).refreshQuestion();
                    ((BradaLorActivity) v.getContext()).showNextPage();

                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, "Pick Homework", "Selected Homework");

                    return true;
                } catch (ClassCastException e) {
                    if (App.debugLogging)
                        Log.e("HHPickHomeworkFragment", "catching cast exception", e);
                }

                return false;
            }
        });

        // Like the header, the footer is inflated each time but styled, wired and attached only
        // the first time.
        LinearLayout footer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.footer_homework_pick, null);

        if (listView.getFooterViewsCount() <= 0) {
            Button justAQuestion = footer.findViewById(R.id.justAQuestionButton);
            ThemeColors.styleLightButton(justAQuestion);

            listView.addFooterView(footer);
            listView.setFooterDividersEnabled(false);

            justAQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null sessionInfo with the "justaquestion" id marks the path where no
                    // homework was picked.
                    BradaLorActivity.sessionInfo = null;
                    BradaLorActivity.sessionId = "justaquestion";

                    ((BradaLorActivity) v.getContext()).refreshQuestion();
                    ((BradaLorActivity) v.getContext()).showNextPage();

                    App.getTracker(getActivity()).sendEventWithLabel(getActivity(), BradaLorConstants.category, "Pick Homework", "Just Ask A Question");
                }
            });
        }

        // The adapter is set after the header and footer are added, since ListView on older
        // Android versions requires header and footer views to be added before setAdapter.
        listView.setAdapter(expandableAdapter);

        //If all homework is from one class, expand it
        if(adapter.getGroupCount() == 1){
            listView.expandGroup(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A screen view is tracked each time the fragment becomes visible.
        if (isVisibleToUser) {
            visibleToUser = true;
            App.getTracker(getActivity()).trackScreen(getActivity(), "Homework Help - Pick Homework");
        } else {
            visibleToUser = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getView is non-null here because onCreateView always returns an inflated layout; the
        // list data is rebuilt on every start.
        setupViews(getView());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // On a parse error the trace is printed and hhInfo stays unset.
            hhInfo = new JSONObject(getInfoString(getArguments(), "hhInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (App.debugLogging)
            Log.d("HHPickHomeworkFragment", "Creating homework help pick homework frag");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_homework_pick,
                container, false);
    }
}
