/*
 * Drives the sign-up screen: setupContent reads the launch extras and either jumps straight into
 * the paid path or shows the free-sign-up layout. The free paths (Facebook, Google, in-app
 * account) each hand off to another screen, finish this one and record a tracker page view. The
 * paid path sends users who have already paid, or debug builds with skipPayment set, to account
 * creation. On Amazon or Samsung builds it instead offers a dialog that opens the web sign-up
 * page. Up navigation and Back both leave the screen, and backToIndex picks how Up leaves it.
 */
package com.renlavel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.brasato.widget.DialogFragment;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.db.MyHwStore;

import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;

public class SignupAbstractActivity extends BaseActivity {
    private static final String LOG_TAG = "myhw:SignupActivity";

    /**
     * Created fresh in setupContent each time the content is set up.
     */
    DroidClient client;
    /**
     * Copied from the launching intent's "fbtoken" extra and is null when that extra is absent.
     */
    String fbtoken;
    /**
     * Only honoured together with App.isDebug, where it lets _openPayForAccount skip straight to
     * account creation.
     */
    boolean skipPayment = false;

    /**
     * Dismissed in AccountAvailableOperation.onPostExecute when it is non-null.
     */
    DialogFragment dialogFrag = null;

    /**
     * Set from the "backtoindex" extra and read by onOptionsItemSelected to choose between the
     * default screen and a plain finish.
     */
    boolean backToIndex = false;

    public void setupContent(Bundle savedInstanceState) {
        // Temporary Facebook info is cleared before anything else, so a sign-up started here does
        // not reuse details stored earlier.
        MyHwStore.removeTempFacebookInfo(this);
        setCustomActionBarTitle("Sign Up");
        client = new DroidClient(this);
        backToIndex = this.getIntent().getBooleanExtra("backtoindex", false);
        fbtoken = getIntent().getStringExtra("fbtoken");
        // With "launchgp" true no layout is set here, and the paid flow runs at once.
        if (this.getIntent().getBooleanExtra("launchgp", false)==true) {
            _openPayForAccount();
        } else {

            NavDialogUtils.setContentView(this, R.layout.account_signup_free_available);
            Button googSignInButton = (Button) findViewById(R.id.goog_sign_in_button);
            // The Google button is wired in code, while the other free-sign-up handlers take a
            // View they do not use.
            googSignInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    freeSignupGoogle(v);
                }

            });
            App.getTracker(this).trackPageView(this, "/sponsor-offer/brasato");
        }
    }

    /**
     * Starts LoginActivity with "fbFreeSignup" set and finishes this screen, so Back from the
     * login screen does not return here.
     */
    public void freeSignupFacebook(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("fbFreeSignup", true);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        App.getTracker(this).trackPageView(this, "/sponsor-offer/accepted");
    }

    /**
     * Same hand-off as freeSignupFacebook, but it sets the "googleSignup" extra instead.
     */
    public void freeSignupGoogle(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("googleSignup", true);
        startActivity(intent);
        this.finish();
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        App.getTracker(this).trackPageView(this, "/sponsor-offer/accepted");
    }

    /**
     * Delegates the screen change to NavDialogUtils and finishes without the slide transition the
     * other free paths use.
     */
    public void freeSignupMyhw(View v) {
        NavDialogUtils.openCreateAccountForFree(this);
        this.finish();
        App.getTracker(this).trackPageView(this, "/sponsor-offer/accepted");
    }

    /**
     * Chooses the sign-up layout from a status string. doInBackground returns the constant
     * "available", and onPostExecute maps "nonetwork" and "nogeo" to the paid layout plus an
     * explanatory dialog.
     */
    private class AccountAvailableOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... optional) {
            return "available";
        }

        @Override
        protected void onPostExecute(final String result) {
            // Any progress dialog is dismissed with state loss allowed, because this runs after
            // the background step and the activity may already have saved its state.
            if (dialogFrag != null) {
                dialogFrag.dismissAllowingStateLoss();
            }
            if ("available".equals(result)) {
                NavDialogUtils.setContentView(SignupAbstractActivity.this, R.layout.account_signup_free_available);
                App.getTracker(SignupAbstractActivity.this).trackPageView(SignupAbstractActivity.this, "/sponsor-offer/brasato");
            } else {
                // Any result other than "available" shows the paid sign-up layout. Only the two
                // known codes also get a tracker entry and a message.
                NavDialogUtils.setContentView(SignupAbstractActivity.this, R.layout.account_signup);
                if ("nonetwork".equals(result)) {
                    App.getTracker(SignupAbstractActivity.this).trackPageView(SignupAbstractActivity.this, "/signup/nonetwork");
                    showProblemDialog("Check your network signal.  The internet is required to get a free account.");
                } else if ("nogeo".equals(result)) {
                    App.getTracker(SignupAbstractActivity.this).trackPageView(SignupAbstractActivity.this, "/signup/nogeo");
                    showProblemDialog("Sharing geo location is required for a Free account.  Check your settings.");
                }
            }
        }
    }

    public void openPayForAccount(View v) {
        _openPayForAccount();
    }

    void _openPayForAccount() {
        // Already paid, or debug with skipPayment, goes straight to CreateAccountActivity. For
        // example, a debug build with skipPayment true reaches account creation even if
        // hasAlreadyPaid is false.
        if (MyHwStore.hasAlreadyPaid(this) || (App.isDebug && skipPayment)) {
            // already paid, so let's take them to account creation
            Intent intent = new Intent(this, CreateAccountActivity.class);
            startActivity(intent);
            this.finish();
            overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        } else {
            // Only Amazon and Samsung builds get the dialog pointing users to sign up on the web.
            if (App.isAmazon || App.isSamsung) {
                App.getTracker(this).trackPageView(this, "/signupOnWebShown");
                Dialog d = new AlertDialog.Builder(this)
                        .setTitle("Sign Up for a Year")
                        .setMessage(
                                "You can sign up at taskboard.example.  Once you have an account, come back to the app and sign in.")
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("Signup",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // On confirm, LoginActivity is started and this screen
                                        // finished before the browser opens. Returning from the
                                        // browser then lands on the login screen, as the dialog
                                        // text asks.
                                        Intent intent = new Intent(
                                                SignupAbstractActivity.this,
                                                LoginActivity.class);
                                        startActivity(intent);
                                        SignupAbstractActivity.this.finish();

                                        Intent i = new Intent(
                                                Intent.ACTION_VIEW, Uri
                                                        .parse("https://m.taskboard.example/signup/pay"));
                                        startActivity(i);
                                        App.getTracker(
                                                SignupAbstractActivity.this)
                                                .trackPageView(
                                                        SignupAbstractActivity.this,
                                                        "/signupOnWebClicked");
                                    }
                                }).create();

                d.show();
            } 

        }
    }

    /**
     * Every menu item is handled the same way, since the id is not checked. Returning true marks
     * the selection as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        if (backToIndex == true) {
            BrasatoUtils.showDefault(this);
        } else {
            this.finish();
            overridePendingTransition(R.anim.fragment_slide_right_enter,
                    R.anim.fragment_slide_right_exit);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        BrasatoUtils.showDefault(this);
    }

    /**
     * Shows a message-only dialog whose single Ok button just dismisses it.
     */
    void showProblemDialog(String message) {
        Dialog d = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                dialog.dismiss();
                            }
                        }).create();
        d.show();

    }
}
