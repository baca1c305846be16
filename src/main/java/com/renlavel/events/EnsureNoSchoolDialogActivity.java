/*
 * Reuses the no-school editor unchanged, except that it recenters its window as a dialog through
 * UIUtils.centerDialogView on every window focus change.
 */
package com.renlavel.events;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class EnsureNoSchoolDialogActivity extends EnsureNoSchoolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UIUtils.centerDialogView(this);
    }

}
