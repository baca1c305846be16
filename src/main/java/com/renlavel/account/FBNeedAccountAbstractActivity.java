/*
 * Screen telling the user an account is needed, offering either a paid or a free sign-up and a
 * login. setupViews shows the paid text and button when the "fa" extra is true, and the free ones
 * otherwise; subclasses call it from onCreate. Each action starts the next screen and finishes
 * this one, so back does not return here.
 */
package com.renlavel.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasato.widget.Button;
import com.renlavel.ActivityNavigator;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.activities.LoginActivity;
import com.renlavel.activities.SignupActivity;

public class FBNeedAccountAbstractActivity extends BaseActivity {

	void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fbneedaccount);
		setToolbarTitle("Account Needed");
		applyToolbarStyle();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView pay = (TextView) findViewById(R.id.payExplainText);
		Button paybutton = (Button) findViewById(R.id.payButton);
		TextView free = (TextView) findViewById(R.id.freeExplainText);
		Button freebutton = (Button) findViewById(R.id.freeButton);
		if (getIntent().getBooleanExtra("fa", false)) {
			pay.setVisibility(TextView.VISIBLE);
			paybutton.setVisibility(TextView.VISIBLE);
		} else {
			free.setVisibility(TextView.VISIBLE);
			freebutton.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * The View parameter fits the click-handler signature; the free path goes through
	 * ActivityNavigator.openCreateAccount.
	 */
	public void createFreeAccount(View v) {
		ActivityNavigator.openCreateAccount(this);
		finish();
	}

	public void createPaidAccount(View v) {
		Intent i = new Intent(this, SignupActivity.class);
		i.putExtra("launchgp", true);
		startActivity(i);
		finish();
	}

	public void openLogin(View v) {
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("isfbconnect", true);
		startActivity(i);
		finish();
	}
};
