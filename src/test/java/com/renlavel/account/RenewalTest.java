/*
 * Each test creates an account, either by logging in or only on the server, and calls
 * server.setPaid on it. It then checks which screen the app starts after a sync or a login.
 * renewalScreen wraps the sync route into one helper and opens the renewal screen it started, so
 * the last two tests begin from that screen.
 */
package com.renlavel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.sync.SyncManager;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/**
 * An expired account: the 402 from sync or login opens the renewal screen, whose renew button
 * leads to the renewal payment page and whose switch to a standard account ends the 402s.
 */
@RunWith(PlannerTestRunner.class)
public class RenewalTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void syncOfAnExpiredAccountOpensTheRenewalScreen() throws Exception {
        HomeworkActivity home = AccountSteps.loggedIn("ann@school.example", "secret1");
        // setPaid is called after login succeeded, so only the sync tap meets the changed account.
        server.setPaid("ann@school.example", "20200101");
        home.findViewById(R.id.nav_sync).performClick();
        assertEquals(NeedRenewalDialogActivity.class.getName(), AccountSteps.waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void loginOfAnExpiredAccountOpensTheRenewalScreen() throws Exception {
        AccountSteps.accountOnServer("ann@school.example", "secret1");
        // The account exists only on the server and is marked before the app opens, so the login
        // request is the first to meet it.
        server.setPaid("ann@school.example", "20200101");
        HomeworkActivity home = AccountSteps.openApp();
        home.findViewById(R.id.signinup_button).performClick();
        LoginActivity login = Screens.openNext(home);
        AccountSteps.type(login, R.id.emailField, "ann@school.example");
        AccountSteps.type(login, R.id.passwordField, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(NeedRenewalDialogActivity.class.getName(), AccountSteps.waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void renewLeadsThroughTheAccountPageToPayment() throws Exception {
        NeedRenewalDialogActivity renewal = renewalScreen();
        renewal.findViewById(R.id.btnRenewal).performClick();
        AccountActivity account = Screens.openNext(renewal);
        // The account page is opened with this extra, and with no tap on it the next screen it
        // starts is the renewal payment page.
        assertTrue(account.getIntent().getBooleanExtra("fromrenewalwantstopay", false));
        Intent pay = AccountSteps.waitForStart(account);
        assertEquals(PayForRenewalWebViewActivity.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void switchingToStandardEndsTheRenewal() throws Exception {
        NeedRenewalDialogActivity renewal = renewalScreen();
        renewal.findViewById(R.id.btnSwitchToStandard).performClick();
        Intent next = AccountSteps.waitForStart(renewal);
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // One more sync runs after the switch, with no assertion after it; the test fails here
        // only if syncNow throws.
        SyncManager.syncNow(renewal);
    }

    private NeedRenewalDialogActivity renewalScreen() throws Exception {
        HomeworkActivity home = AccountSteps.loggedIn("ann@school.example", "secret1");
        server.setPaid("ann@school.example", "20200101");
        home.findViewById(R.id.nav_sync).performClick();
        // waitForStart returns the intent the sync started, and open builds that screen through
        // its start-up.
        return AccountSteps.open(AccountSteps.waitForStart(home));
    }
}
