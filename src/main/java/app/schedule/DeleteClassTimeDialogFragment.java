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

public class DeleteClassTimeDialogFragment extends androidx.fragment.app.c_2
{
  /**
   * Shared across instances; it holds the index chosen in the last u0 call and is read when Yes is
   * pressed.
   */
  public static int selectedIndex = 0;
  int viewId;

  public static DeleteClassTimeDialogFragment newInstance(int paramInt)
  {
    DeleteClassTimeDialogFragment localDeleteClassTimeDialogFragment = new DeleteClassTimeDialogFragment();
    Bundle localBundle = new Bundle();
    localBundle.putInt("viewid", paramInt);
    localDeleteClassTimeDialogFragment.B1(localBundle);
    return localDeleteClassTimeDialogFragment;
  }

  @Override
  public Dialog W1(Bundle paramBundle)
  {
    return new ColoredTitleBuilder(n()).setMessage("Do you want to delete this class time?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        // Rebuild the list without the selected entry.
        JSONArray localJSONArray = new JSONArray();
        for (int i = 0; i < ClassData.classTimes.length(); i++)
        {
          try
          {
            if (i == DeleteClassTimeDialogFragment.selectedIndex)
            {
              if (App.debugLogging) {
                Log.d("DeleteClassTimeDialogFragment", "Removing--" + ClassData.classTimes.get(i));
              }
            }
            else
            {
              localJSONArray.put(ClassData.classTimes.get(i));
            }
          }
          catch (JSONException localJSONException)
          {
            localJSONException.printStackTrace();
          }
        }
        // The global list is replaced with the rebuilt one, so later indexes shift down past the
        // removed entry.
        ClassData.classTimes = localJSONArray;
        ((ItemActionListener)DeleteClassTimeDialogFragment.this.n()).refresh();
      }
    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        paramDialogInterface.dismiss();
        ((ItemActionListener)DeleteClassTimeDialogFragment.this.n()).refresh();
      }
    }).create();
  }

  @Override
  public void u0(Bundle paramBundle)
  {
    super.u0(paramBundle);
    Bundle localBundle = r();
    this.viewId = localBundle.getInt("viewid");
    // When the view id is missing, the previous selectedIndex stays and that entry would be the
    // one deleted.
    if (ClassData.viewIdToIndex.containsKey(this.viewId))
    {
      Integer localInteger = (Integer)ClassData.viewIdToIndex.get(this.viewId);
      int i = ((Integer)localInteger).intValue();
      selectedIndex = i;
    }
    else
    {
      Log.e("DeleteClassTimeDialogFragment", "Uh oh..viewid isn't in map somehow");
    }
  }
}
