/*
 * Shows a confirmation step for a help request and then opens the help session in a browser. The
 * fragment's arguments carry a JSON description as a string, and onCreate parses it and copies the
 * static hwk and id from BradaLorAbstractActivity. When that JSON has a "cd" object, onResume
 * builds the form through updateView, and the Continue button saves the typed message, shows a
 * spinner and starts LaunchHelpWindowTask. Without "cd", the layout shows only a progress bar and
 * the task starts as soon as the fragment becomes visible. The task saves a changed file list,
 * syncs the activity's details, then opens the returned URL or shows an error dialog.
 */
package com.renlavel.homework.help;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.db.MyHwStore;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.homework.HomeworkGroupsListItemAdapter;
import com.renlavel.ui.ThemeHelper;
import com.renlavel.web.NeedsRenewalException;
import com.renlavel.web.Sync;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HHConfirmDetailsFragment extends AddHomeworkFragment {

	protected static final String LOG_TAG = "HHConfirmDetailsFragment";
	
	/**
	 * Spinner set only by the Continue button; onPostExecute dismisses it if present, so on the
	 * path without "cd" there is nothing to dismiss.
	 */
	SpinnerDialogFragment frag;
	JSONObject cdInfo;
	EditText helpMsg;
	JSONObject hhInfo;
	Button continueButton;
	boolean isViewShown;

	/**
	 * A Bundle cannot hold a JSONObject, so the object is stored as its string form and parsed
	 * back in onCreate.
	 */
	public static HHConfirmDetailsFragment newInstance(JSONObject hhInfo) {
		HHConfirmDetailsFragment fragment = new HHConfirmDetailsFragment();

		Bundle args = new Bundle();
		args.putString("hhInfo", hhInfo.toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing argument yields "{}", so hhInfo becomes an empty object with no "cd" and
			// the progress-only layout is used. If the text fails to parse, the two assignments
			// after it are skipped.
			hhInfo = new JSONObject(_getOptJSONObjStr(getArguments(), "hhInfo"));
			hwk = BradaLorAbstractActivity.hwk;
			id = BradaLorAbstractActivity.id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * The value under key must be a String or the cast throws; a missing entry returns "{}", so it
     * still parses as an empty object.
     */
    public static String _getOptJSONObjStr(Bundle bund, String key) {
        String obj = (String) bund.get(key);
        if(obj==null)
            obj="{}";
        return obj;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if(App.isDebug)
			Log.d(LOG_TAG, "Creating homework help confirm details frag");

		// init file list here - otherwise every time it refreshes the previous
		// values will do/be appended.
		filesList = null;
		initFilesList(id, getActivity());

		View v = inflater.inflate(
				R.layout.homework_help_confirm_details_layout, container, false);

		// cdInfo is read again from hhInfo here, in setUserVisibleHint and in updateView, so all
		// three see the same "cd" object.
		cdInfo = hhInfo.optJSONObject("cd");

		if (cdInfo == null) { // no cd info: show progress only
			LinearLayout progressBarGrouper = (LinearLayout) v
					.findViewById(R.id.progressBarGrouper);
			progressBarGrouper.setVisibility(View.VISIBLE);
			LinearLayout everythingElseGrouper = (LinearLayout) v
					.findViewById(R.id.everythingElseGrouper);
			everythingElseGrouper.setVisibility(View.GONE);
		}
		
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without "cd", the task starts with no spinner, because frag is only set from the
		// Continue button.
		if (isVisibleToUser) {
			isViewShown = true;

			cdInfo = hhInfo.optJSONObject("cd");
			if (cdInfo != null) {
				App.getTracker(getActivity()).trackPageView(getActivity(),
						"Homework Help - Confirm Details Page");

			} else {
				// then launch tab
				LaunchHelpWindowTask task = new LaunchHelpWindowTask(
						getActivity());
				task.execute();
			}
		} else {
			isViewShown = false;
		}
	}

	/**
	 * doInBackground returns "SUCCESS" or an error message, and the sync response is kept in hhs
	 * for onPostExecute.
	 */
	private class LaunchHelpWindowTask extends
			AsyncTask<String, Void, String> {
		JSONObject hhs;
		/**
		 * Kept for the protocol, JSON, IO and renewal failures, which do not set a more specific
		 * message.
		 */
		String error_msg = "Please try again";
		private Context myCtx;
		private BradaLorAbstractActivity myAct;

		public LaunchHelpWindowTask(Context ctx) {
			myCtx = ctx;
			// The store and Sync use the given context, while the sync details come from the outer
			// fragment's activity.
			myAct = (BradaLorAbstractActivity) getActivity();
		}

		@Override
		protected String doInBackground(String... params) {

			// Make sure to save the new files to our _id object before
			// launching window so correct files will be sent/synced.
			JSONObject hwobj = MyHwStore.getHomeworkById(myCtx, id);
			// The list is written under "fi" only when it is non-empty and its string differs from
			// the stored array. For example, a stored [] against a current one-item list is
			// updated, while a null or empty filesList leaves the stored files as they are.
			if (filesList != null && filesList.length() > 0) {
				JSONArray existingFiles = hwobj.optJSONArray("fi");
				if (existingFiles == null
						|| !(filesList.toString().equals(existingFiles
								.toString()))) { // different
					try {
						hwobj.put("fi", filesList);
						if(App.isDebug) Log.d(LOG_TAG, "Updating files list");
						MyHwStore.updateHomework(myCtx, hwobj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Send the help details to be synced.
			try { // sync hwk
				hhs = Sync.syncBradaLor(myCtx, myAct.getDetailsToSync());
				return "SUCCESS";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DroidClient.ServiceIssuesException e) {
				e.printStackTrace();
				error_msg = "Check your Internet Connection and try again.";
			} catch (DroidClient.NoNetworkException e) {
				e.printStackTrace();
				error_msg = "Check your Internet Connection and try again.";
			} catch (NeedsRenewalException e) {
				e.printStackTrace();
			}
			return error_msg;
		}

		@Override
		protected void onPostExecute(String result) {

			// dismissAllowingStateLoss does not throw if the activity's state was already saved
			// while the task ran.
			if (frag != null)
				frag.dismissAllowingStateLoss();

			// The activity may be gone once the background work ends, and every step below needs
			// it.
			if (getActivity() == null)
				return;

			if (result != null && result.equals("SUCCESS")) {

				// Success needs both a response and an "emsg" that is empty or absent; anything
				// else takes the error-dialog branch.
				if (hhs != null && "".equals(hhs.optString("emsg"))) { // no
																		// error
					String url = hhs.optString("surl");
					// Track GA event
					App.getTracker(getActivity()).trackPageView(getActivity(),
							"Homework Help - Initiate Session");

					// attempt build and launch help session here
					try {
						// Try opening the session in Chrome first
						Intent i = new Intent(Intent.ACTION_MAIN);
						// An explicit browser component is tried first. If it is not installed,
						// startActivity throws ActivityNotFoundException, and the fallback
						// ACTION_VIEW intent lets the system choose a handler.
						i.setComponent(ComponentName
								.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.setData(Uri.parse(url));
						startActivity(i);
						// Both branches finish the host activity once the session has been
						// launched.
						if (getActivity() != null)
							getActivity().finish();
					} catch (ActivityNotFoundException e) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(browserIntent);
						if (getActivity() != null)
							getActivity().finish();
					}

				} else {

					// A null response becomes an empty object, so the optString calls below fall
					// back to "default" and "Try again later.".
					if (hhs == null)
						hhs = new JSONObject();

					// Track GA event
					App.getTracker(getActivity()).trackEvent(
							getActivity(),
							HHConsts.GA_CATEGORY,
							"StartHelpError",
							hhs.optString("help_err_code",
									"default"));

					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ftm = fm.beginTransaction();
					// This local frag hides the spinner field of the same name, so the field is
					// not changed.
					AlertDialogFragment frag = AlertDialogFragment
							.newInstance(
									"Error",
									hhs.optString("emsg",
											"Try again later."));
					frag.show(ftm);
				}
			} else {
				// Track GA event
				App.getTracker(getActivity()).trackEvent(getActivity(),
						HHConsts.GA_CATEGORY, "StartHelpOtherError",
						error_msg);

				// Here the result string is itself the message shown, either the default or the
				// network message.
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ftm = fm.beginTransaction();
				AlertDialogFragment frag = AlertDialogFragment
						.newInstance("Error", error_msg);
				frag.show(ftm);
			}

		}
	}

	/**
	 * Fills in the form only when both cdInfo and hwk are non-null, and otherwise leaves the
	 * inflated layout as it is. The "hw", "att" and "q" flags in "cd" each show or hide one
	 * section.
	 */
	private void updateView(View v) {

		hwk = BradaLorAbstractActivity.hwk;
		cdInfo = hhInfo.optJSONObject("cd");

		if (cdInfo != null && hwk != null) {

			ImageView svcImg = (ImageView) v.findViewById(R.id.hh_service_img3);
			// The service image loads only when "l" is non-blank.
			if (!BrasatoUtils.isBlankStringAttribute(hhInfo, "l"))
				CustUrlImageViewHelper.setCachedUrlDrawable(svcImg, hhInfo.optString("l"));
	
			App.getTracker(getActivity()).trackEvent(getActivity(),
					HHConsts.GA_CATEGORY,
					HHConsts.GA_CONFIRM + cdInfo.optString("i"),
					HHConsts.GA_VIEWED);
			TextView blurb = (TextView) v.findViewById(R.id.hh_service_blurb);
	
			LinearLayout hwklayout = (LinearLayout) v
					.findViewById(R.id.hwklayout);
			// dont' show homework section?
			if (!cdInfo.optBoolean("hw", false)) {
				LinearLayout hwGrouper = (LinearLayout) v
						.findViewById(R.id.hwkGrouper);
				hwGrouper.setVisibility(View.GONE);
			} else { // display homework info
				blurb.setText("Here's what we'll be sending to Mentored:");
				// The layout is cleared before the item is added, so repeated onResume calls do
				// not stack copies.
				hwklayout.removeAllViews();
				hwklayout.addView(HomeworkGroupsListItemAdapter
						.getHomeworkListItem(
								null,
								getActivity().getLayoutInflater(), hwk, false));
			}
	
			LinearLayout fileGrouper = (LinearLayout) v
					.findViewById(R.id.fileGrouper);
			if (!cdInfo.optBoolean("att", false)) { // don't show add attachment button
				fileGrouper.setVisibility(View.GONE);
			} else {
	
				TextView fgtv = (TextView) v.findViewById(R.id.fileGrouperHdr);
				// uploadFile must already be set up here, which is why onResume calls
				// initUploadFile before updateView.
				uploadFile.setBackgroundColor(0);
	
				// Checks run in this order: teacher, ads, then file count. Five or more files
				// hides the section, one to four only changes the header text, and zero keeps the
				// layout's own header.
				if (hwk.optBoolean("_isTeacher", false)) { // don't show buttons
															// for teacher
					fileGrouper.setVisibility(View.GONE);
				} else if (AdsActivity.hasAds(getActivity())) { // don't show for
																// ads
					fileGrouper.setVisibility(View.GONE);
				} else if (filesList != null && filesList.length() >= 5) { // too many files
					fileGrouper.setVisibility(View.GONE);
				} else if (filesList != null && filesList.length() >= 1) { // any
																			// files?
					fgtv.setText("Do you want to attach another file?");
				}
			}
	
			// Don't show question grouper
			if(!cdInfo.optBoolean("q")) {
				View qGrouper = v.findViewById(R.id.questionGrouper);
				qGrouper.setVisibility(View.GONE);
			} else {
				// helpMsg is assigned only when "q" is true, and the click handler saves a message
				// only when it is non-null.
				helpMsg = (EditText) v.findViewById(R.id.helpMsg);
				helpMsg.setBackgroundColor(0);	
			}
	
			continueButton = (Button) v.findViewById(R.id.hh_cont_button);
			ThemeHelper.themeBlueButton(continueButton);
	
			// Set Continue button text
			if (!BrasatoUtils.isBlankStringAttribute(hhInfo, "sbt"))
				continueButton.setText(hhInfo.optString("sbt"));
	
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Track GA event
					App.getTracker(getActivity()).trackEvent(
							getActivity(),
							HHConsts.GA_CATEGORY,
							HHConsts.GA_CONFIRM
									+ cdInfo.optString("i"),
							HHConsts.GA_TOUCHED);
	
					// Make sure message is saved
					if (helpMsg != null)
						((BradaLorAbstractActivity) getActivity())
								.addToSync("msg", helpMsg.getText().toString());
	
					// The spinner goes into the field so that the task's onPostExecute can dismiss
					// it.
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					String msg = "Connecting to "
							+ hhInfo.optString("t");
					frag = SpinnerDialogFragment
							.newInstance(null, msg);
					frag.show(ft, "dialog");
	
					// The task takes its context from the clicked view, while its activity comes
					// from getActivity().
					LaunchHelpWindowTask task = new LaunchHelpWindowTask(
							v.getContext());
					task.execute();
	
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Flag as edit so the entered information and attachments are refreshed.
		isedit = true;

		super.onResume();

		// re-populate listview of file attachments
		initUploadFile(getView());

		// Runs after initUploadFile on the same view, because updateView calls uploadFile when
		// "att" is set.
		updateView(getView());
	}
}
