/*
 * Asks the user to confirm deleting one class time from the static classTimes array of
 * AddClassManualFragment. The row's view id arrives in the arguments, and onCreate maps it to an
 * array position through AddClassManualFragment.ctViewidToIndex. Yes rebuilds classTimes without
 * that position and replaces the shared array; both buttons then ask the host activity, which must
 * implement DeleteClassTimeDialogFragmentInterface, to redraw the class times.
 */
package com.renlavel.classtimes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.classes.AddClassManualFragment;

import org.holoeverywhere.app.Dialog;
import org.json.JSONArray;
import org.json.JSONException;

public class DeleteClassTimeDialogFragment extends DialogFragment
{
    protected static final String LOG_TAG = "DeleteClassTimeDialogFragment";
    /**
     * Static, so the position that Yes removes is the one set by whichever instance ran onCreate
     * most recently.
     */
    public static int             index;
    int viewid;

    public static DeleteClassTimeDialogFragment newInstance(int viewid)
    {
        DeleteClassTimeDialogFragment frag =
            new DeleteClassTimeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("viewid", viewid);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are set only by newInstance, so the fragment must be created through it.
        viewid =
            getArguments().getInt("viewid");
        // If the view id is unknown, index is -1 and Yes removes nothing.
        if (AddClassManualFragment.ctViewidToIndex.containsKey(viewid))
            index = AddClassManualFragment.ctViewidToIndex.get(viewid).intValue();
        else
        {
            index = -1;
            Log.e(LOG_TAG,"Uh oh..viewid isn't in map somehow");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
            .setTitle("Do you want to delete this class time?")
                .setPositiveButton("Yes",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // A new array is built rather than removing in place: with three times
                            // and index 1, entries 0 and 2 are kept and become positions 0 and 1,
                            // so every later position shifts down by one.
                            JSONArray newClassTimes = new JSONArray();

                            for (int i = 0; i < AddClassManualFragment.classTimes.length(); i++)
                            {
                                try
                                {
                                    if (i == index)
                                    {
                                        if (App.isDebug)
                                            Log.d(LOG_TAG,"Removing--" + AddClassManualFragment.classTimes.get(i));
                                        // and don't add it
                                    }
                                    else
                                        newClassTimes.put(AddClassManualFragment.classTimes.get(i));
                                }
                                catch (JSONException e)
                                {
                                    // An entry that cannot be read is logged and left out of the
                                    // new array.
                                    e.printStackTrace();
                                }
                            }

                            // The shared reference is replaced, so any code still holding the old
                            // array keeps the old contents.
                            AddClassManualFragment.classTimes = newClassTimes;

                            ((DeleteClassTimeDialogFragmentInterface)getActivity()).redrawClassTimes();
                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                    int whichButton)
                                {
                                    // Cancel also triggers a redraw, so the host refreshes
                                    // whichever button is pressed.
                                    dialog.dismiss();

                                    ((DeleteClassTimeDialogFragmentInterface)getActivity()).redrawClassTimes();
                                }
                            }).create();
    }
}
