/*
 * Builds a non-cancelable horizontal progress dialog that runs from 0 to 100 and has a title only
 * when one is given, for download progress such as the percentages DownloadableFilesFragment
 * publishes.
 */
package com.renlavel.frags;

import android.os.Bundle;
import android.util.Log;

import com.brasato.widget.DialogFragment;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.ProgressDialog;

public class DownloadProgressDialogFragment extends DialogFragment {
	public static String TAG = "SpinnerDialogFragment";
	static String title;
	static String msg;

	static ProgressDialog d;

	/**
	 * Create a new instance of DownloadProgressDialogFragment, providing a
	 * title and message as its parameters.
	 */
	public static DownloadProgressDialogFragment newInstance(String title,
			String msg) {
		DownloadProgressDialogFragment.title = title;
		DownloadProgressDialogFragment.msg = msg;
		DownloadProgressDialogFragment f = new DownloadProgressDialogFragment();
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
		p.setIndeterminate(false);
		p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		p.setCancelable(false);
		p.setProgress(0);
		p.setMax(100);
		// Kept in a static field so getProgressDialog can hand out the last created dialog; it is
		// null until onCreateDialog has run once.
		d = p;
		return p;
	}

	public static ProgressDialog getProgressDialog() {
		return d;
	}

}
