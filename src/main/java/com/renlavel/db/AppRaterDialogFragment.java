/*
 * Shows a rating prompt built from the app_rater_dialog layout, with a rate button, a +1 button
 * and a no-thanks button. onCreateDialog inflates the layout, wires the rate and no-thanks buttons
 * and stores the +1 button in a field. onResume sets up that +1 button only once the field is
 * non-null, that is, after onCreateDialog has run. Every choice calls
 * AppRater.dontAskUntilNextVersion, so any answer blocks further prompts until the version
 * changes.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.plus.PlusOneButton;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.activities.AboutActivity;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.ui.UIUtils;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class AppRaterDialogFragment extends DialogFragment {
	/**
	 * Passed to PlusOneButton.initialize as the request code for the activity it starts.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	private static final String LOG_TAG = AppRaterDialogFragment.class.getSimpleName();

	/**
	 * Null until onCreateDialog finds it in the inflated layout.
	 */
	PlusOneButton plusonebutton;

	@Override
	public void onResume() {		
		super.onResume();
		if (App.isDebug) Log.d(LOG_TAG, "resuming fragment");
				// Refresh the state of the +1 button each time the fragment resumes.
				if (plusonebutton != null) {
					
				// The URL is the Play Store details page for the hosting activity's package name.
				plusonebutton.initialize("https://play.google.com/store/apps/details?id="
						+ getActivity().getPackageName(), PLUS_ONE_REQUEST_CODE);
				// A +1 click marks this version as prompted, logs it, opens the market page and
				// closes the dialog.
				plusonebutton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener(){

					@Override
					public void onPlusOneClick(Intent intent) {
						AppRater.dontAskUntilNextVersion(getActivity());
						App.getTracker(getActivity()).trackPageView(
								getActivity(), "/rate-myHomework/plus1");

						getActivity().startActivity(
								AboutActivity.getMarketIntent(getActivity()));
						// Dismisses even if the activity has already saved its state, instead of
						// throwing.
						dismissAllowingStateLoss();
						
					}
					
				});
				}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (App.isDebug) Log.d(LOG_TAG, "creating dialog");

		final Context mContext = getActivity();
		// Inflated with no parent, so the custom view is attached only later through setView.
		LinearLayout v = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.app_rater_dialog, null);

		Button rateus = (Button) v.findViewById(R.id.rateus);
		ThemeHelper.themeBlueButton(rateus);
		rateus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppRater.dontAskUntilNextVersion(mContext);
				mContext.startActivity(AboutActivity.getMarketIntent(mContext));
				App.getTracker(mContext).trackPageView(mContext,
						"/rate-myHomework/rateus");
				dismissAllowingStateLoss();
			}
		});

		plusonebutton = (PlusOneButton) v.findViewById(R.id.plus_one_button);

		Button nothanks = (Button) v.findViewById(R.id.nothanks);
		ThemeHelper.themeGrayButton(nothanks);
		nothanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRater.dontAskUntilNextVersion(mContext);
				App.getTracker(mContext).trackPageView(mContext,
						"/rate-myHomework/nothanks");

				dismissAllowingStateLoss();
			}
		});

		// A title built in code: 12dp top and bottom padding converted to pixels, centered, in the
		// primary text color.
		TextView title = new TextView(mContext);
		title.setText("What Do You Think?");
		title.setPadding(0, (int) UIUtils.dpToPix(mContext, 12), 0,
				(int) UIUtils.dpToPix(mContext, 12));
		title.setGravity(Gravity.CENTER);
		title.setTextColor(mContext.getResources().getColor(
				R.color.primary_text_color));
		// The single-argument setTextSize uses scaled sp units.
		title.setTextSize(16);
		// No builder buttons are added, so the layout's buttons are the only choices offered.
		Dialog d = new AlertDialog.Builder(mContext).setView(v)
				.setCustomTitle(title).create();
		return d;
	}

}
