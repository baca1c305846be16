/*
 * Offers repeat choices from a map. On a pick it writes the chosen key and label into a
 * KeyValueEditText and makes the DateEditText visible. A null or empty map shows a "No items
 * available" dialog with only an Okay button, and the date field is left as it is. The map,
 * editors and title are static, set by newInstance before the dialog is built.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.common.ColoredTitleBuilder;

import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import androidx.fragment.app.DialogFragment;

import java.util.Map;
import java.util.Set;

public class RepeatsListDialogFragment extends DialogFragment {
    public static String TAG = "RepeatsListDialogFragment";
    static DateEditText dateField;
    static KeyValueEditText editor;
    static CharSequence[] keys;
    static CharSequence[] labels;
    static Map options;
    static String title;


    public static RepeatsListDialogFragment newInstance(KeyValueEditText keyValueEditText, DateEditText dateEditText, Map map, String str) {
        options = map;
        editor = keyValueEditText;
        dateField = dateEditText;
        title = str;
        return new RepeatsListDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d(TAG, "on createDialog");
        ColoredTitleBuilder coloredTitleBuilder = new ColoredTitleBuilder(getActivity());
        Map map = options;
        if (map == null || map.size() == 0) {
            coloredTitleBuilder.setTitle("No items available");
            coloredTitleBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        } else {
            coloredTitleBuilder.setTitle(title);
            // keys and labels are filled in parallel in keySet order, so one position names the
            // same entry in both.
            keys = new CharSequence[options.size()];
            labels = new CharSequence[options.size()];
            int i = 0;
            for (String str : (Set<String>) options.keySet()) {
                CharSequence[] keyArray = keys;
                keyArray[i] = str;
                labels[i] = (CharSequence) options.get(str);
                i++;
            }
            coloredTitleBuilder.setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    editor.setKeyValueFromValue(keys[i], labels[i]);
                    // Every pick shows the date field, whichever repeat was chosen, so dateField
                    // must have been given to newInstance as non-null.
                    dateField.setVisibility(View.VISIBLE);
                }
            });
        }
        return coloredTitleBuilder.create();
    }
}
