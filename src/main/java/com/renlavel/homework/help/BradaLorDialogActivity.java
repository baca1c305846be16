package com.renlavel.homework.help;

import android.os.Bundle;
import android.view.Window;

public class BradaLorDialogActivity extends BradaLorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// window features must be requested before super sets the content
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
