/*
 * Shows a list for choosing a class: a "None" row, one row per entry of the given map, and a final
 * row for adding classes. Picking a class or None writes its key and label into the
 * KeyValueEditText. Picking the add row calls the Refreshable's refresh and dismisses the dialog.
 * All inputs are kept in static fields, set by newInstance and read later by onCreateDialog and
 * the click handler.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import app.common.ColoredTitleBuilder;
import app.homework.Refreshable;
import app.planner.HomeworkStore;

import com.brasato.util.KeyValueEditText;

import java.util.Map;
import java.util.Set;

public class ClassPickerDialogFragment extends DialogFragment {
    public static String TAG = "ThemedDialogFragment";
    static KeyValueEditText editor;
    static CharSequence[] keys;
    static CharSequence[] labels;
    static Refreshable listener;
    static Map options;
    static String title;

    public static ClassPickerDialogFragment newInstance(Refreshable refreshable, KeyValueEditText keyValueEditText, Map map, String str) {
        options = map;
        editor = keyValueEditText;
        listener = refreshable;
        title = str;
        return new ClassPickerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Log.d(TAG, "on createDialog");
        ColoredTitleBuilder coloredTitleBuilder = new ColoredTitleBuilder(getActivity());
        coloredTitleBuilder.setTitle(title);
        Map map = options;
        // Starts at 1 because slot 0 is taken by None, and after the loop it points at the last
        // slot. With two options the arrays have length 4: -1/None, the two map entries in keySet
        // order, then the add entry at index 3.
        int index = 1;
        if (map != null) {
            // slot 0 holds "None", the last slot the add-class entry
            keys = new CharSequence[(map.size() + 2)];
            labels = new CharSequence[(options.size() + 2)];
            CharSequence[] keyArray = keys;
            keyArray[0] = "-1";
            CharSequence[] labelArray = labels;
            labelArray[0] = "None";
            for (String str : (Set<String>) options.keySet()) {
                CharSequence[] currentKeys = keys;
                currentKeys[index] = str;
                labels[index] = (CharSequence) options.get(str);
                index++;
            }
            // The add row's key and wording depend on whether HomeworkStore reports any visible
            // class titles: ADDCLASS when there is at least one, ADDCLASSES when there are none.
            if (HomeworkStore.getVisibleClassTitles(getActivity()).values().size() > 0) {
                keys[index] = "ADDCLASS";
                labels[index] = "Add a New Class";
            } else {
                keys[index] = "ADDCLASSES";
                labels[index] = "Add New Classes";
            }
        } else {
            // Without a map the list holds only the add row, with no None row.
            keys = new CharSequence[1];
            labels = new CharSequence[1];
            if (HomeworkStore.getVisibleClassTitles(getActivity()).values().size() > 0) {
                keys[0] = "ADDCLASS";
                labels[0] = "Add a New Class";
            } else {
                keys[0] = "ADDCLASSES";
                labels[0] = "Add New Classes";
            }
        }
        coloredTitleBuilder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if ("ADDCLASS".equals(ClassPickerDialogFragment.keys[i])) {
                    ClassPickerDialogFragment.listener.refresh();
                    dialogInterface.dismiss();
                } else if ("ADDCLASSES".equals(ClassPickerDialogFragment.keys[i])) {
                    ClassPickerDialogFragment.listener.refresh();
                    dialogInterface.dismiss();
                } else {
                    // Every other row, including None with key "-1", is handed to the editor by
                    // key and label.
                    ClassPickerDialogFragment.editor.setKeyValueFromValue(ClassPickerDialogFragment.keys[i], ClassPickerDialogFragment.labels[i]);
                }
            }
        });
        return coloredTitleBuilder.create();
    }
}
