/*
 * Shows the snooze alert as a screen without a title bar. The feature is requested before
 * onCreate, the "Snooze Alert" page layout is set, and only then does setUpFragment place the
 * warning fragment into it.
 */
package com.renlavel.snoozed;

import android.os.Bundle;
import android.view.Window;

import com.renlavel.ActivityNavigator;

public class SnoozedManyDialogActivity extends SnoozedManyAbstractActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(ActivityNavigator.buildPageLayout(this, "Snooze Alert", null));

        ActivityNavigator.hideOptionalView(this);

        // Must follow setContentView, since the fragment goes into a container from that layout.
        setUpFragment(savedInstanceState);
    }

}
