/*
 * Same theme list without a window title; the feature must be requested before super.onCreate sets
 * the content view.
 */
package com.renlavel.themes;

import android.os.Bundle;
import android.view.Window;

public class ThemesChoicesDialogActivity extends ThemesChoicesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
