/*
 * Shows the classes of a key-to-label map as a list and writes the chosen one into a key/value
 * text field. A last extra row asks the entry screen to add a class instead. newInstance stores
 * its arguments in static fields that onCreateDialog and the click handler read later, so it must
 * run before the dialog is shown, and the latest call decides what any instance shows.
 */
package com.renlavel.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.homework.IHomeworkEntry;

import java.util.Map;

import org.holoeverywhere.app.Dialog;

public class ClassListDialogFragment extends DialogFragment {
	public static String TAG = "ThemedDialogFragment";
	static CharSequence[] keys;
	static CharSequence[] values;
	static String title;
	static Map<String, String> objects;
	static KeyValueEditText field;
	static IHomeworkEntry activity;

	static Dialog d;

	/**
	 * Create a new instance of ClassListDialogFragment, providing the entry
	 * screen, target field, class list and title.
	 */
	public static ClassListDialogFragment newInstance(IHomeworkEntry homework,
			KeyValueEditText field, Map<String, String> list, String title) {
		ClassListDialogFragment.objects = list;
		ClassListDialogFragment.field = field;
		ClassListDialogFragment.activity = homework;
		ClassListDialogFragment.title = title;
		ClassListDialogFragment f = new ClassListDialogFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "on createDialog");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(title);
		if (objects != null) {
			// The arrays get one slot more than the map so the add row always comes last; a map of
			// two classes gives arrays of three, with the add row at index 2.
			keys = new CharSequence[objects.size() + 1];
			values = new CharSequence[objects.size() + 1];
			int i = 0;
			for (String key : objects.keySet()) {
				keys[i] = key;
				values[i++] = objects.get(key);
			}
			keys[i] = "ADDCLASS";
			values[i] = "Add a New Class";
		} else {
			keys = new CharSequence[1];
			values = new CharSequence[1];
			keys[0] = "ADDCLASS";
			values[0] = "Add a New Class";
		}
		alertDialogBuilder.setItems(values,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// keys and values are filled in step, so the clicked index picks the same
						// entry in both; only the add row dismisses the dialog here.
						if ("ADDCLASS".equals(keys[item])) {
							activity.inlineAddClass();
							dialog.dismiss();
						} else {
							field.setSelected(keys[item], values[item]);
						}
					}
				});
		Dialog d = alertDialogBuilder.create();
		return d;
	}

}
