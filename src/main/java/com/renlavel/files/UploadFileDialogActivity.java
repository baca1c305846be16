/*
 * The inherited upload screen runs unchanged but without a title bar; the feature is requested
 * before super.onCreate, since window features must precede setting content.
 */
package com.renlavel.files;

import android.os.Bundle;
import android.view.Window;

public class UploadFileDialogActivity extends UploadFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

}
