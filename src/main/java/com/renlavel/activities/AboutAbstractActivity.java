/*
 * Shows the About screen and sends the user out to email, the app store, social pages or the terms
 * page. setupContent must run first: it sets the layout through NavDialogUtils, then looks up the
 * version label and five buttons, gives each button a themed icon and records an "/about" page
 * view. The View-taking methods each start one external intent and then record their own
 * "/about/..." page view. getMarketIntent and showTerms are static, so they need only a Context or
 * View and no instance of this screen. App.isAmazon and App.isSamsung pick both the store link and
 * the email subject wording.
 */
package com.renlavel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.brasato.util.BrasatoUtils;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.UsersStore;

import org.holoeverywhere.widget.Button;

public class AboutAbstractActivity extends AdsActivity {

	private static final String LOG_TAG = "myhw:AboutActivity";
	
	TextView version;

	/**
	 * The findViewById lookups only work after the layout is set on the line before them. Each
	 * setCompoundDrawablesWithIntrinsicBounds call fills only the left slot, so every icon sits
	 * before its button text.
	 */
	public void setupContent(Bundle savedInstanceState) {
		NavDialogUtils.setContentView(this, R.layout.about_layout);
		setCustomActionBarTitle("About");
		version = (TextView) findViewById(R.id.version);
		version.setText("Version " + BrasatoUtils.getVersion(this));
		
		Button contactUsButton = (Button) findViewById(R.id.contactus);
		contactUsButton.setCompoundDrawablesWithIntrinsicBounds(
				BrasatoUtils.themeDrawable(R.drawable.about_contact, this), null, null, null);
		Button reateUsButton = (Button) findViewById(R.id.rateus);
		reateUsButton.setCompoundDrawablesWithIntrinsicBounds(
				BrasatoUtils.themeDrawable(R.drawable.about_review, this), null, null, null);
		Button twitterButton = (Button) findViewById(R.id.twitterfollow);
		twitterButton.setCompoundDrawablesWithIntrinsicBounds(
				BrasatoUtils.themeDrawable(R.drawable.about_twitter, this), null, null, null);
		Button facebookButton = (Button) findViewById(R.id.facebooklike);
		facebookButton.setCompoundDrawablesWithIntrinsicBounds(
				BrasatoUtils.themeDrawable(R.drawable.about_facebook, this), null, null, null);
		Button termsButton = (Button) findViewById(R.id.terms);
		termsButton.setCompoundDrawablesWithIntrinsicBounds(
				BrasatoUtils.themeDrawable(R.drawable.about_myhw, this), null, null, null);
		
		App.getTracker(this)
				.trackPageView(this, "/about");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
    /**
     * Builds the subject in parts: with App.isAmazon false, a version of "3.0" and a username of
     * "sam", it reads "myHomework for android 3.0 from sam". With no username, the " from ..."
     * part is left off. The chooser lets the user pick which mail app handles the send.
     */
    public void contactUs(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"contactus@app.example"});
		String subject = "myHomework for ";
		if (App.isAmazon) {
			subject += "kindle ";
		} else {
			subject += "android ";
		}
		subject += BrasatoUtils.getVersion(this);
		if (UsersStore.username != null) {
			subject += " from " + UsersStore.username;
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		
		App.getTracker(this)
				.trackPageView(this, "/about/contact");
    }
    
    public void rate(View view) {
		// Uses the clicked view's Context for the package name that goes into the store link.
		Intent marketIntent = getMarketIntent(view.getContext());
		startActivity(marketIntent);
		
		App.getTracker(this)
				.trackPageView(this, "/about/review");
	}

	public static Intent getMarketIntent(Context c) {
		final Intent marketIntent;
		if (App.isAmazon) {
			marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + c.getPackageName()));
		} else if (App.isSamsung) {
			marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + c.getPackageName()));
		} else {
			marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + c.getPackageName()));
		}
		return marketIntent;
	}
	
	public void facebookLike(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,  
                Uri.parse("http://www.facebook.com/exampleapp"));
		startActivity(browserIntent);
		
		App.getTracker(this)
				.trackPageView(this, "/about/facebook");
	}
	
	public void twitterFollow(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,  
                Uri.parse("https://twitter.com/exampleapp"));
		startActivity(browserIntent);
		
		App.getTracker(this)
				.trackPageView(this, "/about/twitter");
	}
	
	public void openTerms(View view) {
		showTerms(view);
		
		App.getTracker(this)
				.trackPageView(this, "/about/terms");
	}

	/**
	 * Starts the browser through the view's own Context, so it works from any screen that has a
	 * View.
	 */
	public static void showTerms(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://app.example/terms"));
		view.getContext().startActivity(browserIntent);
	}
}
