/*
 * Presents reminder choices from a key-to-label map under a fixed Reminder title and writes the
 * chosen key and label into a KeyValueEditText. When showCustom is false, the entry with key c is
 * left out of the list. newInstance sets the map, field and flag in static fields that
 * onCreateDialog reads later.
 */
package com.renlavel.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.brasato.util.KeyValueEditText;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;

import java.util.Map;

import org.holoeverywhere.app.Dialog;

public class RemindersListDialogFragment extends DialogFragment {
	public static String TAG = "RemindersListDialogFragment";
	static CharSequence[] keys;
	static CharSequence[] values;
	static Map<String, String> objects;
	static KeyValueEditText field;
	static boolean showCustom;

	static Dialog d;

	/**
	 * Create a new instance of RemindersListDialogFragment, providing the
	 * target field, reminder list and whether the custom entry is shown.
	 */
	public static RemindersListDialogFragment newInstance(
			KeyValueEditText field, Map<String, String> list, boolean showCust) {
		RemindersListDialogFragment.objects = list;
		RemindersListDialogFragment.field = field;
		RemindersListDialogFragment.showCustom = showCust;
		RemindersListDialogFragment f = new RemindersListDialogFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "on createDialog");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle("Reminder");
		if (objects != null) {
			if (!showCustom) {
				// One slot less when the map holds key "c", which is left out.
				int size = objects.containsKey("c") ? objects.size() - 1 : objects.size();
				keys = new CharSequence[size];
				values = new CharSequence[size];
			} else {
				keys = new CharSequence[objects.size()];
				values = new CharSequence[objects.size()];
			}
			// i advances only for kept entries, so the arrays have no gaps; with keys a, b and c
			// and showCustom false, both arrays hold two entries, for a and b, in map iteration
			// order.
			int i = 0;
			for (String key : objects.keySet()) {
				if (showCustom || !key.equals("c")) {
					keys[i] = key;
					values[i] = objects.get(key);
					i++;
				}
			}
		}
		// The clicked index is a position in these arrays, not in the map, since a skipped key
		// takes no slot.
		alertDialogBuilder.setItems(values,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						field.setSelected(keys[item], values[item]);
					}
				});
		Dialog d = alertDialogBuilder.create();
		return d;
	}

}
