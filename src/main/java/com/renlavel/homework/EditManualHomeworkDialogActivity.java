/*
 * Runs the edit-homework screen as a dialog: onCreate only delegates, and each window focus change
 * calls UIUtils.centerDialogView to re-center the view. The interfaces listed repeat those the
 * parent already implements.
 */
package com.renlavel.homework;

import app.homework.KeyValueEditorListener;
import app.homework.Refreshable;

import android.os.Bundle;

import com.renlavel.ui.UIUtils;

public class EditManualHomeworkDialogActivity extends EditManualHomeworkActivity   
        implements KeyValueEditorListener, Refreshable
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
