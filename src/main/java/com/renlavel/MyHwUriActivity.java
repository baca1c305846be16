/*
 * Activity for URI launches: it records a "URILaunch" analytics event with value 1 after the base
 * onCreate.
 */
package com.renlavel;

import android.os.Bundle;

public class MyHwUriActivity extends App {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getTracker(this).sendEventWithValue(this, "URILaunch", "-", "-", 1L);
    }
}
