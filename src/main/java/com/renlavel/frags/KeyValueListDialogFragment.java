/*
 * Lets the user pick one entry from a key-to-label map and passes both the key and the label to a
 * KeyValueEditText. newInstance puts its arguments in static fields that onCreateDialog reads, so
 * the latest call decides what is shown.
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

public class KeyValueListDialogFragment extends DialogFragment {
	public static String TAG = "KeyValueListDialogFragment";
	static CharSequence[] keys;
	static CharSequence[] values;
	static String title;
	static Map<String, String> objects;
	static KeyValueEditText field;

	static Dialog d;

	/**
	 * Create a new instance of KeyValueListDialogFragment, providing the
	 * target field, item list and title.
	 */
	public static KeyValueListDialogFragment newInstance(
			KeyValueEditText field, Map<String, String> list, String title) {
		KeyValueListDialogFragment.objects = list;
		KeyValueListDialogFragment.field = field;
		KeyValueListDialogFragment.title = title;
		KeyValueListDialogFragment f = new KeyValueListDialogFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "on createDialog");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// A null or empty map shows only a No items available title and an Okay button, and the
		// field is left unchanged.
		if (objects != null && objects.size() != 0) {
			alertDialogBuilder.setTitle(title);
			keys = new CharSequence[objects.size()];
			values = new CharSequence[objects.size()];
			int i = 0;
			// Entries appear in the map's iteration order; keys and values share each index, so
			// item n in the list is keys[n] with values[n].
			for (String key : objects.keySet()) {
				keys[i] = key;
				values[i++] = objects.get(key);
			}
			alertDialogBuilder.setItems(values,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							field.setSelected(keys[item], values[item]);
						}
					});
		} else {
			alertDialogBuilder.setTitle("No items available");
			alertDialogBuilder.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
						}
					});

		}
		Dialog d = alertDialogBuilder.create();
		return d;
	}

}
