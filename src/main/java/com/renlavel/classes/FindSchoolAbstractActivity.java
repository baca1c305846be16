/*
 * Builds a school-picker screen: it warns when the device is offline, merges the user's, Facebook
 * and nearby schools into one JSON array tagged with a header group, and shows them in a
 * sticky-header list whose footer holds contact-us and manual-add buttons. Tapping a row opens
 * that school's details. Typing in the themed search bar and pressing the keyboard's search action
 * opens a search for that text. setupContent fills the schools array and wires the views that the
 * listeners read. Back and every menu item close the screen with a slide-right animation.
 */
package com.renlavel.classes;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.SchoolsStore;
import com.renlavel.ui.ThemeHelper;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSchoolAbstractActivity extends AdsActivity {
	AddClassManualFragment frag;
	StickyListHeadersListView list;
	/**
	 * Merged source list backing both the adapter and the row click listener; each entry carries
	 * an added hId key that picks its sticky header.
	 */
	JSONArray schools;
	String mCurFilter = null;
	public static final int SEARCH = 10;

	protected void setupContent(Bundle savedInstanceState) {
		// check if they're online first as this is bad behavior without it.
		if (!DroidClient.isOnline(this)) {
			// The dialog only warns; setup goes on either way, so the screen still opens offline.
			Dialog d = new AlertDialog.Builder(this)
					.setTitle("Check Network")
					.setMessage(
							"To search for and join classes, a strong network connection is required.")
					.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			d.show();
		}

		App.getTracker(this).trackPageView(this, "/classes/find-schools");

		NavDialogUtils.setContentView(this, R.layout.classes_find_layout);
		// now setup the list of schools
		JSONArray userSchools = SchoolsStore.getUserSchools(this);
		JSONArray nearbySchools = SchoolsStore.getNearbySchools(this);
		JSONArray facebookSchools = SchoolsStore.getFacebookSchools(this);

		// Order here fixes row order: user schools, then Facebook schools, then nearby ones.
		// Facebook schools get id 1 like the user's schools, so they share the "Your Schools"
		// header; nearby ones get 3, which the adapter labels "Nearby Schools".
		schools = new JSONArray();
		_addToSchools(userSchools, 1);
		_addToSchools(facebookSchools, 1);
		_addToSchools(nearbySchools, 3);

		FindSchoolListItemAdapter adpt = null;
		list = (StickyListHeadersListView) findViewById(R.id.resultslist);

		LinearLayout footer = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.search_cant_find_school_frag, null);
		Button contactUs = (Button) footer.findViewById(R.id.contact_us);
		Button manualAdd = (Button) footer.findViewById(R.id.add_class_manual);
		ThemeHelper.themeBlueButton(contactUs);
		ThemeHelper.themeBlueButton(manualAdd);

		// With no nearby schools, the footer shows its no-nearby header and text.
		if (nearbySchools.length() == 0) {
			footer.findViewById(R.id.nonearby_header_text).setVisibility(
					View.VISIBLE);
			footer.findViewById(R.id.nonearbytxt).setVisibility(View.VISIBLE);
		}

		// add footer before adapter
		list.addFooterView(footer);

		adpt = new FindSchoolListItemAdapter(this, schools);
		list.setAdapter(adpt);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position indexes straight into schools; an index past the end makes
					// getJSONObject throw, which is printed and the tap ignored.
					JSONObject school = schools.getJSONObject(position);
					NavDialogUtils.openSchoolDetails(FindSchoolAbstractActivity.this,
							school.toString(), null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		LinearLayout searchView = (LinearLayout) this
				.findViewById(R.id.school_search);
		searchView.setBackgroundColor(ThemeHelper
				.getPrimaryThemeHex(FindSchoolAbstractActivity.this));
		final EditText searchText = (EditText) searchView
				.findViewById(R.id.search_txt);

		searchText.setHintTextColor(Color.WHITE);
		searchText.setTextColor(Color.WHITE);

		ImageView searchicon = (ImageView) searchView
				.findViewById(R.id.search_img);
		Drawable themedsearchico = BrasatoUtils.colorDrawable(
				R.drawable.search_icon, Color.WHITE, this);
		searchicon.setImageDrawable(themedsearchico);
		// Tapping the bar only moves focus to it through onSearchRequested; no search starts here.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View item) {
				FindSchoolAbstractActivity.this.onSearchRequested();
			}
		});
		themifyMenuItem(searchView);

		// Moving focus off the text field to the bar keeps the field from starting focused.
		searchText.clearFocus();
		searchView.requestFocus();
		searchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Casts the field's context to Activity, so this relies on the field
							// living in an activity of that type; returning true tells the editor
							// the search action was consumed, while other actions return false and
							// keep their default handling.
							NavDialogUtils.openSearch((Activity) v
									.getContext(), v.getText().toString());
							handled = true;
						}
						return handled;
					}
				});
	}

	/**
	 * Tags every object in the given array with hId set to id and appends it to schools. An entry
	 * that is not a JSON object is logged and skipped, so the remaining ones are still added.
	 */
	private void _addToSchools(JSONArray userSchools, int id) {
		for (int i = 0; i < userSchools.length(); i++) {
			try {
				JSONObject school = userSchools.getJSONObject(i);
				school.put("hId", id);
				schools.put(school);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Every menu item, home included, closes the screen with the slide-right transition; false
		// is returned regardless.
		switch (item.getItemId()) {
		default:
			finish();
			FindSchoolAbstractActivity.this.overridePendingTransition(
					R.anim.fragment_slide_right_enter,
					R.anim.fragment_slide_right_exit);
		}
		return false;
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
	}

	/**
	 * Returning true reports the request as handled, so the system search dialog is not shown; the
	 * bar just takes focus.
	 */
	@Override
	public boolean onSearchRequested() {

		((LinearLayout) findViewById(R.id.school_search)).requestFocus();

		// just focus the search box
		return true;
	}

	/**
	 * The View parameter fits the layout onClick-handler signature; this opens the school build
	 * request screen and finishes this one, so back does not return here.
	 */
	public void openContactUs(View view) {
		NavDialogUtils.openBuildSchoolRequest(this);
		finish();
	}

	/**
	 * Same pattern as openContactUs, opening the manual class form instead.
	 */
	public void openManualAddClass(View view) {
		NavDialogUtils.openManualAddClass(this);
		finish();
	}
}
