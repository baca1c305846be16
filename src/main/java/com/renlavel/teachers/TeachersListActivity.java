/*
 * Lists the stored teachers, and tapping one opens its teacher screen by its "i" id. onCreate
 * chooses a layout, gives the list its click handler and, when the store holds any teachers, shows
 * the list. Otherwise it shows an empty-state panel whose button leads to the school finder if a
 * user token exists, or to login if it does not. onResume runs onSyncSuccess, which reloads the
 * teachers, sets a fresh adapter and shows the list in place of the panel once any are stored, so
 * the array the click handler reads matches the rows shown after every return and every sync.
 */
package com.renlavel.teachers;

import app.common.AppUtils;
import app.planner.TeacherStore;
import app.planner.UserStore;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import classes.ui.TeacherListAdapter;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.ui.ThemeColors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachersListActivity extends RewardsMenuActivity {

	JSONArray teachers = null;
	ListView listView;

	@Override
	public void onSyncSuccess() {
		loadAds();
		loadTeachers();
	}

	/**
	 * The list view is looked up each time and skipped when the current layout has none, as in the
	 * empty case.
	 */
	public void loadTeachers() {
		teachers = TeacherStore.loadTeachers(this);
		listView = (ListView) findViewById(R.id.classList);

		if (listView != null) {
			listView.setAdapter(new TeacherListAdapter(this, teachers));

			if (teachers.length() > 0) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.noContentContainer).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCurrentScreen("late");
		super.onCreate(savedInstanceState);

		if (AppUtils.isLargeScreenLandscape(this))
			setContentView(R.layout.teacher_list);
		else
			setContentView(R.layout.teacher_list_2pane);

		// The count only decides which views are shown here. The teachers field that the click
		// handler reads is filled by loadTeachers from onResume, which runs before any tap.
		int teacherList = TeacherStore.loadTeachers(this).length();

		listView = (ListView) findViewById(R.id.classList);
		if (listView != null)
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
										int position, long rowId) {
					// optJSONObject gives null for a position with no object, so such a tap does
					// nothing.
					JSONObject teacherJson = teachers.optJSONObject(position);

					if (teacherJson != null)
						ActivityNavigator.openTeacher((Activity) view.getContext(),
								teacherJson.optString("i"));
				}
			});

		if (teacherList > 0) {

			listView.setVisibility(View.VISIBLE);
		} else {

			findViewById(R.id.noContentContainer).setVisibility(View.VISIBLE);

			// A non-blank user token means a signed-in user, who is offered the school finder;
			// otherwise the button opens login.
			if (!AppUtils.isBlank(UserStore.getUserToken(this))) {


				TextView textView = (TextView) findViewById(R.id.noContent);
				Resources res = getResources();
				textView.setText(res.getString(R.string.find_teachers));

				Button button = (Button) findViewById(R.id.actionButton);
				button.setText("Find Teacher");
				ThemeColors.styleLightButton(button);


				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.openFindSchool((Activity) v.getContext());
					}
				});

			} else {

				Button button = (Button) findViewById(R.id.actionButton);
				ThemeColors.styleLightButton(button);

				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityNavigator.openLogin(TeachersListActivity.this);
					}
				});

			}
		}

		applyToolbarStyle();
		setToolbarTitle("Teachers");
		App.getTracker(this).trackScreen(this,"/teachers");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();

		// The find-teacher menu appears only for a signed-in user; without it,
		// onPrepareOptionsMenu finds no item and skips its setup.
		if (!AppUtils.isBlank(UserStore.getUserToken(this))) {
			menuInflater.inflate(R.menu.teachers_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem findTeachersMenu = menu.findItem(R.id.menu_find_teacher);
		if (findTeachersMenu != null) {
			// The click listener goes on the view returned for the item, so taps on that view open
			// the school finder.
			View view = MenuItemCompat.getActionView(findTeachersMenu);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator.openFindSchool((Activity) v.getContext());
				}
			});

			BaseActivity.themifyMenuItem(view);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return, so teachers added elsewhere show up at once.
		onSyncSuccess();
	}

}
