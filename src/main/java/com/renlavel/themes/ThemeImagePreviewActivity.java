/*
 * Shows the image at the url intent extra in the preview ImageView through Picasso, with the title
 * extra as toolbar title and up navigation, then starts ads.
 */
package com.renlavel.themes;

import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.widget.ImageView;

import com.renlavel.AdsActivity;
import com.renlavel.R;

public class ThemeImagePreviewActivity extends AdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themeimagepreview);
        applyToolbarStyle();
        setToolbarTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageView = (ImageView) findViewById(R.id.preview);
        Picasso.with(this).load(getIntent().getStringExtra("url"))
                .into(imageView);
        onResumeAds();
    }


}
