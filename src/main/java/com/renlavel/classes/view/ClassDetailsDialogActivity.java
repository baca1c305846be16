/*
 * Class details screen variant with no window title bar, requested before the inherited onCreate
 * builds the tabs and pager.
 */
package com.renlavel.classes.view;

import android.os.Bundle;
import android.view.Window;

import app.common.PagerStateHolder;

public class ClassDetailsDialogActivity extends ClassDetailsActivity implements PagerStateHolder
    {
    @Override
    protected void onCreate(Bundle savedInstanceState)
        {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        }
    }
