/*
 * Teacher class details screen variant that drops the window title bar before running the
 * inherited onCreate setup.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

import app.common.PagerStateHolder;

public class TeacherClassDetailsDialogActivity extends TeacherClassDetailsActivity implements PagerStateHolder
    {
    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        }
    }
