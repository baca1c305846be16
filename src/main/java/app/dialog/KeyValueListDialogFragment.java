/*
 * Shows the entries of a map as a list and writes the picked entry's key and label into a
 * KeyValueEditText. A null or empty map gives a "No items available" dialog with an Okay button
 * instead. The map, editor and title are static fields set by newInstance.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.brasato.util.KeyValueEditText;
import androidx.fragment.app.DialogFragment;

import app.common.ColoredTitleBuilder;

import java.util.Iterator;
import java.util.Map;

public class KeyValueListDialogFragment extends DialogFragment {
   public static String TAG = "KeyValueListDialogFragment";
   static KeyValueEditText editor;
   static CharSequence[] keys;
   static CharSequence[] labels;
   static Map options;
   static String title;

   public static KeyValueListDialogFragment newInstance(KeyValueEditText editText, Map map, String dialogTitle) {
      options = map;
      editor = editText;
      title = dialogTitle;
      return new KeyValueListDialogFragment();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Log.d(TAG, "on createDialog");
      ColoredTitleBuilder builder = new ColoredTitleBuilder(this.getActivity());
      Map map = options;
      if (map != null && map.size() != 0) {
         builder.setTitle(title);
         keys = new CharSequence[options.size()];
         labels = new CharSequence[options.size()];
         int index = 0;

         // keys and labels are filled in parallel in the map's keySet order, so the same position
         // in each belongs to one entry.
         for(Iterator iterator = options.keySet().iterator(); iterator.hasNext(); ++index) {
            String key = (String)iterator.next();
            keys[index] = key;
            labels[index] = (CharSequence)options.get(key);
         }

         builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // which is the list position, so it indexes both arrays, which hold whatever the
               // latest onCreateDialog built.
               editor.setKeyValueFromValue(keys[which], labels[which]);
            }
         });
      } else {
         builder.setTitle("No items available");
         builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
      }

      return builder.create();
   }
}
