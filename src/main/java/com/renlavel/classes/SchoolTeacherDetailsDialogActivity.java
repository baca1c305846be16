/*
 * Same teacher screen as its parent, but asks for a window without a title bar, which must happen
 * before super.onCreate sets the content view.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

import classes.ui.ClassActionListener;

public class SchoolTeacherDetailsDialogActivity extends SchoolTeacherDetailsActivity implements ClassActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

    }

}
