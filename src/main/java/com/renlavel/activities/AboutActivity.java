/*
 * Shows the about screen and supplies static helpers that start outside intents: an email chooser,
 * a store rating page, social pages and the terms page. setUpAbout connects the header's version
 * text and buttons to those helpers. onCreate calls it on the about_header view after the layout
 * is set, so the helpers also work from any view holding the same child ids. Each helper except
 * showTerms records a tracker page view after starting its intent; terms are tracked in the click
 * listener instead.
 */
package com.renlavel.activities;

import app.planner.UserStore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.R;

import app.common.AppUtils;

public class AboutActivity extends AdsActivity {

    /**
     * Builds an ACTION_SEND intent and lets the user pick a mail app through a chooser. The
     * subject carries a platform word chosen by App.isStaging, then the app version, then the
     * username when one is set.
     */
    public static void contactUs(View view) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"contact@planner.example"});
        String subject = "myHomework for ";
        if( App.isStaging) {
            subject += "kindle ";
        } else {
            subject+= "android ";
        }

        subject += AppUtils.getAppVersion(view.getContext());

        // With no username set, the subject ends at the version.
        if( UserStore.username != null) {
            subject+= " from " + UserStore.username;
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);


        view.getContext().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        App.getTracker(view.getContext()).trackPageView(view.getContext(), "/about/contact");
    }

    public static void facebookLike(View view) {
        String facebookUrl = "http://www.facebook.com/exampleapp";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        view.getContext().startActivity(intent);
        App.getTracker(view.getContext()).trackPageView(view.getContext(), "/about/facebook");
    }

    /**
     * Checks the flags in order, so isStaging wins even when isBeta is also true, and the market
     * details link is the fallback. The given context's package name is appended in every case, so
     * the link points at this app's own listing.
     */
    public static Intent buildRateIntent(final Context context) {
        Intent intent;
        if( App.isStaging ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
        } else if( App.isBeta ) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + context.getPackageName()));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        }
        return intent;
    }

    public static void rate(View view) {
        view.getContext().startActivity(buildRateIntent(view.getContext()));
        App.getTracker(view.getContext()).trackPageView(view.getContext(), "/about/review");
    }

    /**
     * Expects a view whose subtree holds the version text and all five button ids; a missing id
     * makes findViewById return null and the call that follows throws.
     */
    public static void setUpAbout(View view) {
        final Context context = view.getContext();
        ((TextView) view.findViewById(R.id.version)).setText("Version " + AppUtils.getAppVersion(context));

        view.findViewById(R.id.contactUsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs(v);
            }
        });

        view.findViewById(R.id.review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(v);
            }
        });

        view.findViewById(R.id.twitterFollow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twitterFollow(v);
            }
        });

        view.findViewById(R.id.facebookLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLike(v);
            }
        });

        view.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking happens here rather than in showTerms, so direct callers of showTerms
                // record no page view.
                App.getTracker(v.getContext()).trackPageView(v.getContext(), "/about/terms");
                showTerms(v);
            }
        });
    }

    public static void showTerms(View view) {
        String getUrl = "https://planner.example/terms";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl));
        view.getContext().startActivity(intent);
    }

    public static void twitterFollow(View view) {
        String twitterUrl = "https://twitter.com/exampleapp";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
        view.getContext().startActivity(intent);
        App.getTracker(view.getContext()).trackPageView(view.getContext(), "/about/twitter");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        applyToolbarStyle();
        setToolbarTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must follow setContentView, since it looks up children of about_header.
        setUpAbout(findViewById(R.id.about_header));
        App.getTracker(this).trackPageView(this, "/about");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
