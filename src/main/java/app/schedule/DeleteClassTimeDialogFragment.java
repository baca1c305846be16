/*
 * Asks the user to confirm deleting one class time from the shared week schedule held in
 * ClassData.savedWeekSchedule. newInstance stores a view id in the arguments. onCreate maps that
 * id to a schedule index through ClassData.scheduleIndexByViewId and stores it in the static
 * selectedIndex. The Yes button replaces the schedule with a copy that leaves out that index. Both
 * buttons then ask the hosting activity, cast to ItemActionListener, to refresh.
 */
package app.schedule;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.renlavel.App;
import com.renlavel.classes.ClassData;

import app.common.ColoredTitleBuilder;

import org.json.JSONArray;
import org.json.JSONException;

public class DeleteClassTimeDialogFragment extends androidx.fragment.app.DialogFragment
{
  /**
   * Shared across instances; it holds the index chosen in the last onCreate call and is read when Yes is
   * pressed.
   */
  public static int selectedIndex = 0;
  /**
   * Read from the arguments in onCreate. It is only used to look up the schedule index.
   */
  int viewId;

  /**
   * onCreate reads "viewid" back from the arguments, so instances need to be created here rather
   * than through a bare constructor.
   */
  public static DeleteClassTimeDialogFragment newInstance(int paramInt)
  {
    DeleteClassTimeDialogFragment localDeleteClassTimeDialogFragment = new DeleteClassTimeDialogFragment();
    Bundle localBundle = new Bundle();
    localBundle.putInt("viewid", paramInt);
    localDeleteClassTimeDialogFragment.setArguments(localBundle);
    return localDeleteClassTimeDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle paramBundle)
  {
    return new ColoredTitleBuilder(getActivity()).setMessage("Do you want to delete this class time?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        // Rebuild the list without the selected entry.
        JSONArray localJSONArray = new JSONArray();
        // The loop copies every entry except the one at selectedIndex. For example, with 3 entries
        // and index 1, the new array holds entries 0 and 2. With index -1, every entry is copied.
        for (int i = 0; i < ClassData.savedWeekSchedule.length(); i++)
        {
          try
          {
            if (i == DeleteClassTimeDialogFragment.selectedIndex)
            {
              if (App.debugLogging) {
                Log.d("DeleteClassTimeDialogFragment", "Removing--" + ClassData.savedWeekSchedule.get(i));
              }
            }
            else
            {
              // If reading an entry throws, the exception is printed and that entry is left out of
              // the copy as well.
              localJSONArray.put(ClassData.savedWeekSchedule.get(i));
            }
          }
          catch (JSONException localJSONException)
          {
            localJSONException.printStackTrace();
          }
        }
        // Assigning a new array replaces the shared schedule. Any code still holding the old array
        // keeps seeing the removed entry.
        ClassData.savedWeekSchedule = localJSONArray;
        ((ItemActionListener)DeleteClassTimeDialogFragment.this.getActivity()).refresh();
      }
    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        // Cancel also triggers a refresh, and the hosting activity must implement
        // ItemActionListener or the cast throws ClassCastException.
        paramDialogInterface.dismiss();
        ((ItemActionListener)DeleteClassTimeDialogFragment.this.getActivity()).refresh();
      }
    }).create();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    Bundle localBundle = getArguments();
    this.viewId = localBundle.getInt("viewid");
    // When the view id is missing, no entry is selected and nothing is
    // deleted.
    if (ClassData.scheduleIndexByViewId.containsKey(this.viewId))
    {
      Integer localInteger = (Integer)ClassData.scheduleIndexByViewId.get(this.viewId);
      int i = localInteger.intValue();
      // Because selectedIndex is static, creating another instance of this fragment later
      // overwrites the index that this dialog's Yes button will use.
      selectedIndex = i;
    }
    else
    {
      selectedIndex = -1;
      Log.e("DeleteClassTimeDialogFragment", "Uh oh..viewid isn't in map somehow");
    }
  }
}
