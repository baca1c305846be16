/*
 * Offers the colours of ColorEditText.COLORS as an icon menu and sets the chosen colour on a
 * colour field. When a class object has been attached, it also saves that colour into the class in
 * the background. newInstance stores the field and title in static fields and clears the class, so
 * setClass has to be called after newInstance, not before.
 */
package com.renlavel.frags;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brasato.util.ColorEditText;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.db.MyHwStore;
import com.renlavel.ui.UIUtils;
import com.tani.app.ui.IconContextMenu;

import org.holoeverywhere.app.Dialog;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorPickerListDialogFragment extends DialogFragment {
  public static String TAG = "ColorPickerListDialogFragment";
  static CharSequence[] keys;
  static CharSequence[] values;
  static String title;
  static ColorEditText field;

  static Dialog d;
  static JSONObject clz = null;
  private IconContextMenu iconContextMenu = null;
  private final static int CONTEXT_MENU_ID = 1; 
  /**
   * Create a new instance of ColorPickerListDialogFragment, providing the
   * target field and title.
   */
  public static ColorPickerListDialogFragment newInstance(ColorEditText field, String title) {
    ColorPickerListDialogFragment.field = field;
    ColorPickerListDialogFragment.title = title;
    ColorPickerListDialogFragment f = new ColorPickerListDialogFragment();
    f.setDialogType(DialogType.AlertDialog);
    clz = null;
    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // COLORS keys are hex values, which are passed to getColorBitmap and looked up again on save;
    // its values are the labels shown in the menu.
    keys = new CharSequence[ColorEditText.COLORS.size()];
    values = new CharSequence[ColorEditText.COLORS.size()];
    iconContextMenu = new IconContextMenu(getActivity(), CONTEXT_MENU_ID);
    Resources res = getResources();
    int i = 0;
    for (String key : ColorEditText.COLORS.keySet()) {
      keys[i] = key;
      values[i++] = ColorEditText.COLORS.get(key);
      // Each swatch is 30 dp square, converted to pixels for this screen.
      int dim = (int)UIUtils.dpToPix(getActivity(), 30);
      Drawable drawable = BrasatoUtils.getColorBitmap(res, dim, dim, key);
      // i is already incremented here, so menu ids run from 1: the first colour gets id 1 and maps
      // back to keys[0] in onClick.
      iconContextMenu.addItem(ColorEditText.COLORS.get(key), drawable, i);
    }
    iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {

      @Override
      public void onClick(int menuId) {
        // menu ids start at 1
        field.setColor(keys[menuId - 1].toString());
        if (clz != null) {
          new SaveClassOperation(getActivity()).execute();
        }
      }

    });
    return iconContextMenu.createMenu(title);
  }
  
  public void setClass(JSONObject clz) {
    ColorPickerListDialogFragment.clz = clz;
  }
  
  private class SaveClassOperation extends AsyncTask<String, Void, String> {
    private Context myCtx;
    
    public SaveClassOperation(Context ctx) {
      myCtx = ctx;
    }

    /**
     * Writes clr as an object holding the hex under h and the colour label under c, or as null
     * when the field has no colour, then stores the class and reloads data; a JSON error is only
     * printed, and the result is always null.
     */
    protected String doInBackground(String... args) {
      try {
        if (clz != null) {
          if (!BrasatoUtils.isBlankString(field.getHexColor())) {
            JSONObject clr = new JSONObject();
            clr.put("h", field.getHexColor());
            clr.put("c", ColorEditText.COLORS.get(field.getHexColor()));
            clz.put("clr", clr);
          } else {
            clz.put("clr", null);
          }
          MyHwStore.updateClass(myCtx, clz);        
          MyHwStore.refreshData(myCtx);
        } else {
          App.getTracker(getActivity()).trackEvent(getActivity(), "ColorPickerListDialog", "Troubleshooting", "clzIsNull");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
    }

  }

}
