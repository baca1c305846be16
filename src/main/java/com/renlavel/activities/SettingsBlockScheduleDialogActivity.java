/*
 * Shows the block-schedule settings without a title bar, and requests that feature before the
 * parent's onCreate sets the content.
 */
package com.renlavel.activities;

import android.os.Bundle;
import android.view.Window;

public class SettingsBlockScheduleDialogActivity extends SettingsBlockScheduleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
