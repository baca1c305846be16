/*
 * Shows the same event viewer, but recenters its window as a dialog each time window focus
 * changes, through UIUtils.centerDialogView.
 */
package com.renlavel.events;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class ViewEventDialogActivity extends ViewEventActivity {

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
