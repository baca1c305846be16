/*
 * Hosts a ThemePreviewFragment, built from this activity's intent extras, in the container layout
 * and records a page view for the previewed theme. The fragment is tagged frag, so after
 * recreation the existing instance is reused instead of a second one being created.
 */
package com.renlavel.themes;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.theme.ui.ThemePreviewFragment;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePreviewActivity extends AdsActivity {
    JSONObject themeObj;
    String purchaseProductId = "android.test.purchased";
    ThemePreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupPreview(savedInstanceState);
    }

    void setupPreview(Bundle savedInstanceState){
        setContentView(R.layout.closeable_container);
        applyToolbarStyle();
        setToolbarTitle("Theme Preview");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState != null)
            previewFragment =  (ThemePreviewFragment) getSupportFragmentManager().findFragmentByTag(
                    "frag");
        if (previewFragment == null) {
            previewFragment = new ThemePreviewFragment();
            previewFragment.setArguments(getIntent().getExtras());
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After a restore the fragment manager has already re-added the tagged fragment, so it is
        // only shown; adding an already added fragment would throw.
        if (previewFragment.isAdded()) {
            transaction.show(previewFragment);
        } else {
            transaction.add(R.id.container, previewFragment, "frag");
        }
        transaction.commitAllowingStateLoss();
        try {
            themeObj = new JSONObject(getIntent().getStringExtra("themeobj"));
            // For a theme whose i is 42 this tracks /themes/42/preview; if i is absent, getString
            // throws and no page is tracked.
            App.getTracker(this).trackPage(
                    "/themes/" + themeObj.getString("i")+"/preview");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
