/*
 * Offers sign-up to users who have not paid. It either shows a screen with a Google sign-up button
 * or, when launched with the "launchgp" extra, goes straight to showPayOrSignup. Paid users go
 * directly to CreateAccountActivity. Unpaid users on staging or beta builds get a dialog that can
 * open the login screen and a web sign-up page. The "backtoindex" extra decides where leaving
 * through the menu leads, and each step logs a page view with the app tracker.
 */
package com.renlavel.activities;

import app.planner.HomeworkStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.account.CreateAccountActivity;

import app.common.AppUtils;
import app.common.ApiClient;
import app.common.ColoredTitleBuilder;

public class SignupActivity extends BaseActivity {
    ApiClient accountHelper;
    boolean payOffered = false;
    DialogFragment dialogFragment = null;
    String fbToken;
    boolean returnToIndex = false;

    /**
     * The dialog appears only for unpaid users on staging or beta builds; for unpaid users on
     * other builds this call does nothing. Paid users, and debug-logging runs where payOffered is
     * true, go to account creation instead.
     */
    void showPayOrSignup() {
        if (!HomeworkStore.hasPaid(this) && !(App.debugLogging && payOffered)) {
            if (App.isStaging || App.isBeta) {
                App.getTracker(this).trackPageView(this, "/signupOnWebShown");
                new ColoredTitleBuilder(this)
                        .setTitle("Sign Up for a Year")
                        .setMessage("You can sign up at studyplanner.example.  Once you have an account, come back to the app and sign in.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("Signup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The login screen is started, and this screen finished, before
                                // the browser opens. That leaves the login screen waiting for the
                                // user's return after signing up on the web, as the dialog text
                                // asks.
                                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();

                                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                                        .parse("https://m.studyplanner.example/signup/pay"));

                                startActivity(intent);
                                App.getTracker(SignupActivity.this).trackPageView(SignupActivity.this, "/signupOnWebClicked");
                            }
                        }).create().show();
            }
        } else {
            Intent i = new Intent(this, CreateAccountActivity.class);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }

    public void initSignup(Bundle savedInstanceState) {
        accountHelper = new ApiClient(this);
        returnToIndex = getIntent().getBooleanExtra("backtoindex", false);
        fbToken = getIntent().getStringExtra("fbtoken");
        // With "launchgp" set, no layout is inflated here and the pay-or-signup path runs at once.
        if (getIntent().getBooleanExtra("launchgp", false)) {
            showPayOrSignup();
        } else {
            setContentView(R.layout.activity_signup);
            applyToolbarStyle();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Button createAccount = (Button) findViewById(R.id.btnFreeSignupGoogle);
            createAccount.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    freeSignupGoogle(v);
                }
            });
            App.getTracker(this).trackPageView(this, "/sponsor-offer/brasato");
        }
    }

    public void freeSignupGoogle(View v) {
        Intent i = new Intent(SignupActivity.this, LoginActivity.class);
        // Opens login with the "googleSignup" extra set, finishes this screen and slides upward.
        i.putExtra("googleSignup", true);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        App.getTracker(SignupActivity.this).trackPageView(this, "/sponsor-offer/accepted");
    }

    public void freeSignupMyhw(View v) {
        ActivityNavigator.openCreateAccount(this);
        finish();
        App.getTracker(this).trackPageView(this, "/sponsor-offer/accepted");
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the homework screen, whatever returnToIndex holds.
        AppUtils.openHomework(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSignup(savedInstanceState);
        applyToolbarStyle();
        setToolbarTitle("Sign Up");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the toolbar home button, takes the default branch. It returns to
        // homework when "backtoindex" was passed, and otherwise finishes with the hyperspace
        // animation.
        switch (item.getItemId()) {
        default:
            if (returnToIndex) {
                AppUtils.openHomework(this);
            } else {
                finish();
                overridePendingTransition(R.anim.hyperspace_in, R.anim.hyperspace_out);
            }
            return true;
        }
    }

    public void openPayForAccount(View v) {
        showPayOrSignup();
    }

}
