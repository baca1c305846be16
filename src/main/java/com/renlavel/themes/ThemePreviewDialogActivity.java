/*
 * Same theme preview without a window title; the feature must be requested before super.onCreate
 * sets the content view.
 */
package com.renlavel.themes;

import android.os.Bundle;
import android.view.Window;

public class ThemePreviewDialogActivity extends ThemePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
