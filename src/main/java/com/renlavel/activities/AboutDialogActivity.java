/*
 * Reuses the about screen with the window title bar turned off.
 */
package com.renlavel.activities;

import android.os.Bundle;
import android.view.Window;

public class AboutDialogActivity extends AboutActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, which sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
