/*
 * Shows the homework returned by HomeworkStore.getDueHomework as a list. Tapping opens an item, a
 * long press offers completion, and one button marks every listed item complete after
 * confirmation. The list lives in a static field shared with the click handlers, and onCreateView
 * reloads it each time the view is built. When the list is empty, the button is hidden and a tip
 * header is shown instead. The last tapped position is kept statically and saved with the instance
 * state.
 */
package app.homework;

import app.planner.HomeworkStore;
import app.planner.RewardStore;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import app.common.AppUtils;
import app.common.ColoredTitleBuilder;

import homeworklist.HomeworkActions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LateHomeworkFragment extends Fragment
{
    /**
     * Static, so the list outlives the fragment instance; selectItem reloads it only when it is
     * null.
     */
    static public ArrayList lateHomework = null;
    ListView listView;
    /**
     * Last tapped position, saved under "curChoice" and restored in onCreateView.
     */
    public static int currentChoice=0;
    Context context;

    public LateHomeworkFragment()
    {
    }

    /**
     * An out-of-range position falls back to the first item; for example, position 3 in a two-item
     * list opens item 0. An empty list opens nothing.
     */
    void selectItem(int position, boolean forceIt)
    {
        currentChoice=position;
        if (lateHomework==null) lateHomework = HomeworkStore.getDueHomework(getActivity());
        if (position >= lateHomework.size())
        {
            if (App.debugLogging) Log.d("HomeworkLateListFragment", "averting index out of bounds...just using first item");
            position = 0;
        }
        if (lateHomework.size() > 0)
        {
            String itemId = ((JSONObject) lateHomework.get(position)).optString("i");
            ActivityNavigator.openViewHomework(getActivity(),itemId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.lateassignmentslayout, container, false);
        listView = (ListView)view.findViewById(R.id.listView_lateassignments);
        context = getActivity();
        Button button = (Button) view.findViewById(R.id.button_markAllComplete);
        ThemeColors.styleLightButton(button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                new ColoredTitleBuilder(context).setTitle("Complete all late").setMessage("Do you really want to mark all late homework complete?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
                { public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Each listed id is looked up again in the store so the current record is the
                    // one updated; ids no longer found are skipped.
                    for (int i=0;i<lateHomework.size();i++)
                    {
                        String key = ((JSONObject) lateHomework.get(i)).optString("i");
                        JSONObject record = HomeworkStore.getHomeworkById(getActivity(),key);
                        if (record==null) continue;
                        // Repeating records get completed dates added instead of a status change;
                        // other records are set to status 2 with _complete true and saved with
                        // sync.
                        if (HomeworkUtils.isRepeating(record))
                        {
                            HomeworkActions.addCompletedDates(getActivity(),record);
                        } else
                        {
                            try
                            {
                                record.put("s",2);
                                record.put("_complete",true);
                                HomeworkStore.saveHomeworkRecordWithSync(context,record);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs once after the loop: the store's ensureLoaded is called, and a single
                    // reward event is recorded for the whole batch rather than one per item.
                    HomeworkStore.ensureLoaded(context);
                    RewardStore.recordHomeworkCompleted(context);
                    dialog.dismiss();
                    new AlertDialog.Builder(context).setTitle("Good job!").setMessage("All late homework have been marked complete.").setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    { public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Confirming the result dialog moves to the homework screen.
                        AppUtils.openHomework(getActivity());
                        dialogInterface.dismiss();
                    }}).create().show();
                }}).setNegativeButton("No", new DialogInterface.OnClickListener()
                { public void onClick(DialogInterface dialog, int whichButton)
                { dialog.dismiss(); }}).create().show();

            }
        });

        lateHomework = HomeworkStore.getDueHomework(getActivity());

        if (savedInstanceState != null)
            currentChoice = savedInstanceState.getInt("curChoice", 0);

        AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener()
        { public void onItemClick(AdapterView<?> parent,
View view, int position, long id)
        {
            selectItem(position, false);
        }};

        AdapterView.OnItemLongClickListener oil = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Long-click positions count any header view, so the header count is subtracted
                // before indexing. Out-of-range indices, including the tip header, return false so
                // the click is not consumed.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= lateHomework.size()) return false;
                String itemId = ((JSONObject) lateHomework.get(index)).optString("i");
                JSONObject item = HomeworkStore.getHomeworkById(getActivity(),itemId);
                if (item==null) return false;
                HomeworkActions.completeWithPrompt(getActivity(),view,item);
                return true;
            }
        };

        listView.setOnItemClickListener(oicl);
        listView.setOnItemLongClickListener(oil);

        // The tip header is added before setAdapter, which older Android versions require for
        // ListView headers.
        if (lateHomework.size()==0)
        {
            button.setVisibility(View.GONE);
            View header = getActivity().getLayoutInflater().inflate(R.layout.tip_homeworkview_header, null);
            TextView textView_tip = (TextView)header.findViewById(R.id.textView_tip);
            textView_tip.setText("Here is where any homework that should already be completed will be displayed.\n\nThroughout the app they will show in red.");
            listView.addHeaderView(header);
        }

        // The adapter wraps the same static list loaded above, so rows reflect it as of this
        // view's creation.
        HomeworkArrayAdapter adapter = new HomeworkArrayAdapter(getActivity(),
                R.layout.homeworklistitem_general,
                lateHomework);
        listView.setAdapter(adapter);
        return view;
    }
}
