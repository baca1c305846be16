/*
 * Shows the sign-up screen without a title bar, and requests that feature before the parent's
 * onCreate runs.
 */
package com.renlavel.activities;

import android.os.Bundle;
import android.view.Window;

public class SignupDialogActivity extends SignupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
