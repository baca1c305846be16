/*
 * Opens the same school details screen without a window title, requesting that before
 * super.onCreate sets content.
 */
package com.renlavel.schools;

import android.os.Bundle;
import android.view.Window;

import app.common.PagerStateHolder;

public class SchoolDetailsDialogActivity extends SchoolDetailsActivity implements PagerStateHolder {

    @Override
    protected void onCreate(Bundle icicle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
    }

}
