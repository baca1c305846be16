/*
 * Asks which block day today is, listing the days from MyHwStore.blockSettingsDays with colour
 * swatches, and from the answer works out and stores the date the block cycle began. It then
 * reloads the host screen when that screen is a RewardsMenuActivity. Otherwise it opens
 * CalendarActivity and finishes the current one.
 */
package com.renlavel.frags;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.brasato.util.BrasatoUtils;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.db.MyHwStore;
import com.tani.app.ui.IconContextMenu;

import java.util.Calendar;

import org.holoeverywhere.app.Dialog;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaysBlockDayPickerListDialogFragment extends DialogFragment {
  public static String TAG = "TodaysBlockDayPickerListDialogFragment";
  static CharSequence[] keys;
  static CharSequence[] values;

  static Dialog d;
  private IconContextMenu iconContextMenu = null;
  private final static int CONTEXT_MENU_ID = 11; 

  /**
   * Create a new instance of TodaysBlockDayPickerListDialogFragment.
   */
  public static TodaysBlockDayPickerListDialogFragment newInstance() {
    TodaysBlockDayPickerListDialogFragment f = new TodaysBlockDayPickerListDialogFragment();
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (App.isDebug) {
      Log.d(TAG, "on createDialog");
    }
    keys = new CharSequence[MyHwStore.blockSettingsDays.length()];
    values = new CharSequence[MyHwStore.blockSettingsDays.length()];
    iconContextMenu = new IconContextMenu(getActivity(), CONTEXT_MENU_ID);
    Resources res = getResources();
    for (int i = 0; i < MyHwStore.blockSettingsDays.length(); i++) {
      try {
        JSONObject blockday = MyHwStore.blockSettingsDays.getJSONObject(i);
        // Each block day object gives h, used as the swatch colour key, and l, the label; a day
        // whose lookup throws keeps null slots in both arrays.
        keys[i] = (CharSequence)blockday.opt("h");
        values[i] = (CharSequence)blockday.opt("l");
        Drawable drawable = BrasatoUtils.getColorBitmap(res, 30, 30, (String) keys[i]);
        // Menu ids here are the 0-based array index, unlike in the colour picker, so onClick reads
        // values[menuId] directly.
        iconContextMenu.addItem((CharSequence)blockday.opt("l"), drawable, i);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {

      @Override
      public void onClick(int menuId) {
        if (App.isDebug) {
          Log.d(TAG, "Selected:" + values[menuId]);
        }
        // step back one school day per block day to find the cycle start
        Calendar newBlockCycleStart = Calendar.getInstance();
        // Picking the day at index n moves back n weekdays from today, skipping Saturday and
        // Sunday; on a Monday, index 2 steps to Friday and then to Thursday, while index 0 keeps
        // today.
        for (int cnt = menuId; cnt > 0; cnt--) {
          newBlockCycleStart.add(Calendar.DAY_OF_YEAR, -1);
          while (newBlockCycleStart.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
              || newBlockCycleStart.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            newBlockCycleStart.add(Calendar.DAY_OF_YEAR, -1);
          }
        }
        MyHwStore.updateBlockCycleBeginDate(getActivity(), newBlockCycleStart);
        Intent intent = new Intent();
        // A host that is not a RewardsMenuActivity makes the cast throw, and the catch then
        // reopens the calendar and finishes this screen in place of a reload.
        try {
          ((RewardsMenuActivity) getActivity()).reload();
        } catch (Exception e) {
          intent.setClass(getActivity(), CalendarActivity.class);
          startActivity(intent);
          getActivity().finish();
        }
      }

    });
    return iconContextMenu.createMenu("Today is a");
  }

}
