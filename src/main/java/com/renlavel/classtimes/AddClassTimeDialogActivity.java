/*
 * Shows the same class-time form as its parent without a window title, requesting that feature
 * before super.onCreate sets the content view.
 */
package com.renlavel.classtimes;

import android.os.Bundle;
import android.view.Window;

public class AddClassTimeDialogActivity extends AddClassTimeActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }
}
