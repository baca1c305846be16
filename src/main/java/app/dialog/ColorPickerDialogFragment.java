/*
 * Shows a list of the colors in ColorEditText.COLOR_NAMES, each with a color swatch and, when
 * enabled, the title of a visible class that already uses that color. Picking a row sets the
 * ColorEditText's color. If a class was handed in through setPendingClass, a SaveColorTask then
 * stores the new color in that class on a thread-pool thread. The edit field, title, pending class
 * and the parallel name and value arrays are static, so all instances share them and the factory
 * methods set them before the dialog is built.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.common.AppUtils;
import app.planner.HomeworkStore;
import app.widget.IconListDialog;

import com.brasato.util.ColorEditText;
import com.renlavel.App;
import com.renlavel.ui.UIUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorPickerDialogFragment extends DialogFragment {
   static ColorEditText colorEditText;
   static CharSequence[] colorNames;
   static CharSequence[] colorValues;
   static JSONObject pendingClass;
   static String title;
   /**
    * Belongs to each instance and is rebuilt on every onCreateDialog call. The click listener maps
    * its positions back to colorNames through the index given to addItem.
    */
   private IconListDialog adapter = null;

   public static ColorPickerDialogFragment newInstance(ColorEditText editText, String dialogTitle) {
      colorEditText = editText;
      title = dialogTitle;
      ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
      // Both factories clear the pending class, so setPendingClass must be called after
      // newInstance or newInstanceWithClassNames for a pick to be saved.
      pendingClass = null;
      Bundle args = new Bundle();
      args.putBoolean("showClassNames", true);
      fragment.setArguments(args);
      return fragment;
   }

   public static ColorPickerDialogFragment newInstanceWithClassNames(ColorEditText editText, String dialogTitle, boolean showClassNames) {
      colorEditText = editText;
      title = dialogTitle;
      ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
      pendingClass = null;
      Bundle args = new Bundle();
      args.putBoolean("showClassNames", showClassNames);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Map colorMap = ColorEditText.COLOR_NAMES;
      colorNames = new CharSequence[colorMap.size()];
      colorValues = new CharSequence[colorMap.size()];
      this.adapter = new IconListDialog(this.getActivity(), 1);
      Resources resources = this.getResources();
      HashMap classNamesByColor = new HashMap();
      int index;
      // Class titles are shown by default, because newInstance stores true. With no arguments, or
      // with false, no classes are looked up.
      if (this.getArguments() != null && this.getArguments().getBoolean("showClassNames")) {
         List classes = HomeworkStore.getVisibleClasses(this.getActivity());

         for(index = 0; index < classes.size(); ++index) {
            JSONObject classJson = (JSONObject)classes.get(index);
            // Only classes whose "clr" object has an "h" entry are mapped, keyed by that hex. If
            // two classes share a hex, the later one in the list wins.
            if (classJson.has("clr") && !classJson.isNull("clr") && classJson.optJSONObject("clr").opt("h") != null) {
               classNamesByColor.put(classJson.optJSONObject("clr").optString("h"), classJson.optString("t"));
            }
         }
      }

      index = 0;

      String label;
      for(Iterator iterator = ColorEditText.COLOR_NAMES.keySet().iterator(); iterator.hasNext(); ++index) {
         String hex = (String)iterator.next();
         colorNames[index] = hex;
         CharSequence[] values = colorValues;
         Map names = ColorEditText.COLOR_NAMES;
         values[index] = (CharSequence)names.get(hex);
         // colorNames holds the hex keys and colorValues the display names, so this lookup goes by
         // hex. A color named Blue that is used by a class titled Math is labeled "Blue - Math".
         String className = (String)classNamesByColor.get(colorNames[index]);
         if (className != null) {
            label = (String)names.get(hex) + " - " + className;
         } else {
            label = (String)names.get(hex);
         }

         // Swatches are 30 dp square, converted to pixels for the current screen.
         int size = (int)UIUtils.dpToPixels(this.getActivity(), 30.0F);
         Drawable drawable = AppUtils.createColorDrawable(resources, size, size, hex);
         this.adapter.addItem(label, drawable, index);
      }

      this.adapter.setOnItemClickListener(new IconListDialog.OnItemClickListener() {
         @Override
         public void onItemClick(int position) {
            ColorPickerDialogFragment.colorEditText.setColor(ColorPickerDialogFragment.colorNames[position].toString());
            if (ColorPickerDialogFragment.pendingClass != null) {
               ColorPickerDialogFragment fragment = ColorPickerDialogFragment.this;
               // The task's constructor reads the hex on this thread right after setColor, so it
               // captures the color just picked.
               fragment.new SaveColorTask(fragment.getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }

         }
      });
      return this.adapter.createDialog(title);
   }

   public void setPendingClass(JSONObject classJson) {
      pendingClass = classJson;
   }

   private class SaveColorTask extends AsyncTask {
      JSONObject colorJson = null;
      private Context context;

      public SaveColorTask(Context context) {
         this.context = context;
         // A blank hex leaves colorJson null. The literal "0000000" leaves it as an empty object
         // with no "h" or "c".
         if (!AppUtils.isBlank(ColorPickerDialogFragment.colorEditText.getHexColor())) {
            this.colorJson = new JSONObject();

            label17: {
               try {
                  if (!"0000000".equals(ColorPickerDialogFragment.colorEditText.getHexColor())) {
                     this.colorJson.put("h", ColorPickerDialogFragment.colorEditText.getHexColor());
                     this.colorJson.put("c", ColorEditText.COLOR_NAMES.get(ColorPickerDialogFragment.colorEditText.getHexColor()));
                  }
                  break label17;
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               // Reached only after a JSONException, with colorJson filled only as far as it got.
               return;
            }
         }

      }

      protected String saveColor(String... params) {
        try {
            JSONObject jSONObject = ColorPickerDialogFragment.pendingClass;
            if (jSONObject != null) {
                // Replaces the class's "clr" entry; with a null colorJson, org.json removes the
                // key instead. The class is then saved with sync and the store is reloaded.
                jSONObject.put("clr", this.colorJson);
                HomeworkStore.saveClassWithSync(this.context, ColorPickerDialogFragment.pendingClass);
                HomeworkStore.ensureLoaded(this.context);
            } else {
                // With no pending class nothing is saved, and a troubleshooting event is sent
                // instead.
                App.getTracker(ColorPickerDialogFragment.this.getActivity()).sendEventWithLabel(ColorPickerDialogFragment.this.getActivity(), "ColorPickerListDialog", "Troubleshooting", "clzIsNull");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

      protected void onSaveResult(String result) {
      }

      @Override
      protected Object doInBackground(Object[] params) {
         return this.saveColor((String[])params);
      }

      @Override
      protected void onPostExecute(Object result) {
         this.onSaveResult((String)result);
      }
   }
}
