/*
 * Lists schools from four SchoolStore sources merged into one JSON array and tagged with an "hId"
 * value per source. A header offers manual class entry and adding a school, tapping a row opens
 * that school's details, and the search field starts a search with its text. setupViews builds all
 * of this, and onCreate must call it before styling the toolbar.
 */
package com.renlavel.classes;

import app.planner.HomeworkStore;
import app.planner.SchoolStore;

import classes.ui.AttachmentViews;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.ui.ThemeColors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSchoolActivity extends AdsActivity {

    String selectedSchool = null;

    /**
     * Rebuilt from scratch in setupViews; the row click handler reads schools from it by position.
     */
    JSONArray schools;
    StickyListHeadersListView schoolList;

    /**
     * Changes each source object in place by writing "hId" into it, then appends it; an entry that
     * cannot be read is logged and skipped while the loop goes on.
     */
    private void addSchools(JSONArray schoolCatalog, int hId) {
        for (int i = 0; i < schoolCatalog.length(); i++) {
            try {
                JSONObject school = schoolCatalog.getJSONObject(i);
                school.put("hId", hId);
                schools.put(school);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same transition used by the up arrow and the menu.
        finish();
        overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews sets the content view, so it has to run before the toolbar is styled.
        setupViews(savedInstanceState);

        applyToolbarStyle();
        setToolbarTitle("Find School");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        onResumeAds();

        requestLocation();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                finish();
                overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
                break;
        }
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // A search key press moves focus to the in-page search box instead of opening a system
        // search, and returns true to consume the request.
        View searchBox = findViewById(R.id.search_box);
        searchBox.requestFocus();
        return true;
    }

    public void openContactUs(View v) {
        ActivityNavigator.openSchoolBuildRequest(this);
        // Closes the finder after opening the request screen, so going back from there skips this
        // screen.
        finish();
    }

    public void openManualAddClass(View v) {
        // With no visible classes the multi-class manual flow opens; otherwise the single-class
        // flow opens. Each choice is tracked as its own event.
        int numClasses = HomeworkStore.getVisibleClassTitles(this).values().size();
        if (numClasses > 0) {
            App.getTracker(this).sendEventNoContextWithValue("SchoolSearch", "noschool", "addmanual", 1L);
            ActivityNavigator.openAddClassManual(FindSchoolActivity.this);
            ActivityNavigator.closeActivity(FindSchoolActivity.this);
        } else {
            App.getTracker(this).sendEventNoContextWithValue("SchoolSearch", "noschool", "addmanuals", 1L);
            ActivityNavigator.openAddClassesManual(FindSchoolActivity.this);
            ActivityNavigator.closeActivity(FindSchoolActivity.this);
        }
    }

    protected void setupViews(Bundle savedInstanceState) {
        App.getTracker(this).trackScreen(this, "/classes/find-schools");

        ActivityNavigator.setActivityContent(this, 2131492937);
        JSONArray userSchools = SchoolStore.loadUserSchools(this);
        JSONArray schoolCatalog = SchoolStore.loadSchoolChoices(this);
        JSONArray featuredSchools = SchoolStore.loadFeaturedSchools(this);
        JSONArray premiumSchools = SchoolStore.loadPremiumSchools(this);
        schools = new JSONArray();

        // The call order sets the list order: user, featured, premium, then catalog. The same
        // school can show up more than once.
        addSchools(userSchools, 1);
        addSchools(featuredSchools, 1);
        addSchools(premiumSchools, 4);
        addSchools(schoolCatalog, 3);

        schoolList = (StickyListHeadersListView) findViewById(R.id.list);

        LinearLayout header = (LinearLayout) getLayoutInflater().inflate(2131493105, null);

        Button make = (Button) header.findViewById(R.id.make_class);
        ThemeColors.styleLightButton(make);
        Button add = (Button) header.findViewById(R.id.add_class);
        ThemeColors.styleLightButton(add);
        // When the user has no classes yet, the label changes to the plural "Add Classes".
        int numClasses = HomeworkStore.getVisibleClassTitles(this).values().size();
        if (numClasses == 0) {
            add.setText("Add Classes");
        }

        // An empty catalog shows both notice labels in the header.
        if (schoolCatalog.length() == 0) {
            header.findViewById(R.id.label_some_schools).setVisibility(View.VISIBLE);
            header.findViewById(R.id.label_no_others).setVisibility(View.VISIBLE);
        }
        schoolList.addHeaderView(header);
        schoolList.setAdapter(new AttachmentViews(FindSchoolActivity.this, schools));
        schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // Position 0 is the header, so school rows are offset by one.
                    JSONObject school = schools.getJSONObject(position - 1);
                    ActivityNavigator.openSchoolDetails(FindSchoolActivity.this, school.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout searchBox = (LinearLayout) findViewById(R.id.search_box);
        EditText searchField = (EditText) searchBox.findViewById(R.id.search_field);
        searchField.setHintTextColor(ThemeColors.getThemeTextColor(this));
        searchField.setTextColor(ThemeColors.getThemeTextColor(this));
        // Tapping anywhere in the box does the same as the search key and moves focus to the box.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        // prevent edit text from getting focus initially
        searchField.clearFocus();
        searchBox.requestFocus();
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action opens search; other actions return false and
                // keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ActivityNavigator.openSearch(FindSchoolActivity.this, v.getText().toString());
                    return true;
                }
                return false;

            }
        });

    }

}
