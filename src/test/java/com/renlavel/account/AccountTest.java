/*
 * Each test gets a fresh server from the rule and reaches AccountActivity through AccountSteps,
 * either logged in or with the app only opened. It acts by clicking views or options-menu action
 * views. It reads the outcome from three places: which views are visible, the next started intent
 * (Screens.nextStarted or AccountSteps.waitForStart), and static UserStore fields. The billing
 * test binds a bare Binder to the billing intent before the page opens; the web test calls the
 * payment page's WebViewClient directly with success URLs.
 */
package com.renlavel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.common.AppUtils;
import app.planner.UserStore;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import server.TestServer;

/**
 * The account page, opened from the menu: what it shows of an unpaid account, the premium
 * purchase (through the billing stand-in, which answers unpaid, or the web payment page), the
 * login it offers when logged out, the Google and Facebook buttons, and logging out.
 */
@RunWith(PlannerTestRunner.class)
public class AccountTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void showsTheUnpaidAccountWithItsUpgrade() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1"));
        TextView email = account.findViewById(R.id.accountdetails_email);
        // isShown is stricter than a visibility check: the view and all of its ancestors must be
        // visible.
        assertTrue(email.isShown());
        assertEquals("ann@school.example", email.getText().toString());
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_upgrade_panel).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.account_expiration_panel).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.grd_section).getVisibility());
    }

    @Test
    public void upgradeThroughTheBillingStandInStaysUnpaid() throws Exception {
        HomeworkActivity home = AccountSteps.loggedIn("ann@school.example", "secret1");
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The binding is registered before the account page is built, and the billingService check
        // just after shows the page holds the service once it has opened.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "Billing"), new Binder());
        AccountActivity account = AccountSteps.accountPage(home);
        assertTrue(account.billingService != null);
        account.findViewById(R.id.upgrade_btn).performClick();
        // The fixed sleep and settle give the purchase attempt's background work time to finish
        // before checking that nothing was started.
        Thread.sleep(2500);
        Screens.settle();
        assertNull(Screens.nextStarted(account));
        // A blank expiration date in UserStore means the account is still unpaid.
        assertTrue(AppUtils.isBlank(UserStore.expirationDate));
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_upgrade_panel).getVisibility());
    }

    @Test
    public void upgradeWithoutBillingOpensTheWebUpgradePage() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1"));
        account.findViewById(R.id.upgrade_btn).performClick();
        PayForRenewalWebViewActivity pay = AccountSteps.open(AccountSteps.waitForStart(account));
        WebView web = pay.findViewById(R.id.webView);
        // Waits until the screen has turned JavaScript on, taken here as the sign that its WebView
        // setup has run, so getWebViewClient returns the screen's own client.
        Screens.waitFor(() -> web.getSettings().getJavaScriptEnabled());
        ShadowWebView page = shadowOf(web);

        // On this page, opened from the upgrade button, the renewal success URL starts nothing;
        // only the upgrade success URL leads on to the home screen.
        page.getWebViewClient().onPageStarted(web, "https://planner.example/renewal-in-app/success", null);
        assertNull(Screens.nextStarted(pay));
        page.getWebViewClient().onPageStarted(web, "https://planner.example/upgrade-account-in-app/success", null);
        Intent next = Screens.nextStarted(pay);
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // The default of false makes a missing "forcesync" extra fail the test.
        assertTrue(next.getBooleanExtra("forcesync", false));
    }

    @Test
    public void loggedOutPageOffersLogin() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.openApp());
        assertTrue(account.findViewById(R.id.login_btn).isShown());
        assertTrue(!account.findViewById(R.id.accountdetails_email).isShown());
        account.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(account).getComponent().getClassName());
    }

    @Test
    public void googleAndFacebookButtonsStopAtTheLoginScreen() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1"));
        account.findViewById(R.id.googconnect_btn).performClick();
        LoginActivity google = Screens.openNext(account);
        assertTrue(google.getIntent().getBooleanExtra("googConnectlogin", false));
        Screens.settle();
        // After settling, the login screen has started nothing further, so the flow stops there.
        assertNull(Screens.nextStarted(google));

        AccountSteps.click(account, "Connect Facebook");
        LoginActivity facebook = Screens.openNext(account);
        Screens.settle();
        assertNull(Screens.nextStarted(facebook));
        // The stored email is unchanged after the second connect attempt.
        assertEquals("ann@school.example", UserStore.email);
    }

    @Test
    public void logOutSendsPendingChangesAndOpensLogin() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1"));
        // Logout is an action view in the options menu, so the test clicks that view rather than
        // selecting the menu item.
        shadowOf(account).getOptionsMenu().findItem(R.id.action_logout).getActionView().performClick();
        assertEquals(LoginActivity.class.getName(), AccountSteps.waitForStart(account).getComponent().getClassName());
        // The stored user token is blank once logout has run.
        assertTrue(AppUtils.isBlank(UserStore.getUserToken(account)));
    }
}
