/*
 * Shows a non-cancelable spinning progress dialog for work of unknown length, with a message and,
 * when given, a title, both taken from static fields set by newInstance.
 */
package com.renlavel.frags;

import android.os.Bundle;
import android.util.Log;

import com.brasato.widget.DialogFragment;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;

public class SpinnerDialogFragment extends DialogFragment {
	public static String TAG = "SpinnerDialogFragment";
	static String title;
	static String msg;

	static Dialog d;

	/**
	 * Create a new instance of SpinnerDialogFragment, providing a title and
	 * message as its parameters.
	 */
	public static SpinnerDialogFragment newInstance(String title, String msg) {
		SpinnerDialogFragment.title = title;
		SpinnerDialogFragment.msg = msg;
		SpinnerDialogFragment f = new SpinnerDialogFragment();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "on createDialog");
		ProgressDialog p = new ProgressDialog(getActivity());
		if (title != null) {
			p.setTitle(title);
		}
		p.setMessage(msg);
		p.setIndeterminate(true);
		// Because it cannot be cancelled, the dialog stays until the code that showed it dismisses
		// the fragment.
		p.setCancelable(false);
		return p;
	}

}
