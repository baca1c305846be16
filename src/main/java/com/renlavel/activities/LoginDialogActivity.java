/*
 * Runs the login screen as a dialog-style activity and re-centres its dialog view through UIUtils
 * whenever window focus changes.
 */
package com.renlavel.activities;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class LoginDialogActivity extends LoginActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged(hasFocus);
        UIUtils.centerDialogView(this);
    }
}
