/*
 * Runs the add-homework screen unchanged but re-centers it as a dialog each time window focus
 * changes, through UIUtils.centerDialogView.
 */
package com.renlavel.homework;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class AddHomeworkDialogActivity extends AddHomeworkActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        UIUtils.centerDialogView(this);
    }
}
