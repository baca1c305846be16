/*
 * Lists reminder choices from a map under the title "Reminder" and writes the chosen key and label
 * into a KeyValueEditText. The includeAll flag passed to newInstance decides whether the "c" entry
 * appears. All inputs are static fields read by onCreateDialog and the click handler.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.common.ColoredTitleBuilder;

import com.brasato.util.KeyValueEditText;

import java.util.Map;
import java.util.Set;

public class RemindersListDialogFragment extends DialogFragment {
    public static String TAG = "RemindersListDialogFragment";
    static KeyValueEditText editor;
    static boolean includeAll;
    static CharSequence[] keys;
    static CharSequence[] labels;
    static Map options;


    public static RemindersListDialogFragment newInstance(KeyValueEditText keyValueEditText, Map map, boolean z) {
        options = map;
        editor = keyValueEditText;
        includeAll = z;
        return new RemindersListDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d(TAG, "on createDialog");
        ColoredTitleBuilder coloredTitleBuilder = new ColoredTitleBuilder(getActivity());
        coloredTitleBuilder.setTitle("Reminder");

        Map map = options;
        if (map != null) {
            // the "c" entry is left out unless includeAll is set
            if (!includeAll) {
                // Sized one short only when options contains "c".
                int size = map.size() - (map.containsKey("c") ? 1 : 0);
                // For options a, b, c without includeAll, size is 2 and the loop below stores only
                // a and b. Options a, b also give size 2, with both kept.
                keys = new CharSequence[size];
                labels = new CharSequence[size];
            } else {
                keys = new CharSequence[options.size()];
                labels = new CharSequence[options.size()];
            }
            int i = 0;
            for (String str : (Set<String>) options.keySet()) {
                if (includeAll || !str.equals("c")) {
                    CharSequence[] keyArray = keys;
                    keyArray[i] = str;
                    labels[i] = (CharSequence) options.get(str);
                    // i counts only stored entries, so kept entries stay packed from index 0, with
                    // no gap where "c" was skipped.
                    i += 1;
                }
            }
        }
        coloredTitleBuilder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // i is the list position and indexes keys and labels alike.
                editor.setKeyValueFromValue(keys[i], labels[i]);
            }
        });
        return coloredTitleBuilder.create();
    }
}
