/*
 * Same school finder, with the title bar removed before super.onCreate; requestWindowFeature must
 * be called before any content is set.
 */
package com.renlavel.classes;

import android.os.Bundle;
import android.view.Window;

public class FindSchoolDialogActivity extends FindSchoolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }

}
