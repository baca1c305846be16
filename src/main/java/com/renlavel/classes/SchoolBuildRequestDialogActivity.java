/*
 * Same school request form with the window title bar removed; requestWindowFeature has to come
 * before super.onCreate sets the content view.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

public class SchoolBuildRequestDialogActivity extends SchoolBuildRequestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
