/*
 * Same teacher invite form with the window title bar removed; requestWindowFeature must be called
 * before super.onCreate sets the content view.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

public class SchoolBuildTeacherRequestDialogActivity extends SchoolBuildTeacherRequestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
