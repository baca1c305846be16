/*
 * Shows the class editor as a dialog-style window and re-centers that window through UIUtils each
 * time its focus changes, so resizes stay centered.
 */
package com.renlavel.classes;

import android.os.Bundle;

import app.schedule.ItemActionListener;

import com.renlavel.ui.UIUtils;

public class EditClassDialogActivity extends EditClassActivity implements ItemActionListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        UIUtils.centerDialogView(this);
    }

}
