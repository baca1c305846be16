/*
 * Checks the login screen reached from the home screen's sign-in button. Accounts are seeded on
 * the TestServer rule's server, typed into the email and password fields, and submitted. The tests
 * then look at the next started intent, the stored token and user email, or the text of the latest
 * dialog. Refusals are shown to start no screen and leave the token blank. A large landscape
 * configuration is shown to open the dialog variant of the same screen.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.common.AppUtils;
import app.planner.UserStore;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/**
 * Logging in from the home screen's menu with a username and password, the refusals and the
 * not-found answer the login screen shows, and the Google button, which stops at the sign-in
 * stand-in.
 */
@RunWith(PlannerTestRunner.class)
public class LoginTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void logsInFromTheMenuAndSyncsAsALogin() throws Exception {
        AccountSteps.accountOnServer("ann@school.example", "secret1");
        LoginActivity login = loginScreen();
        AccountSteps.type(login, R.id.emailField, "ann@school.example");
        AccountSteps.type(login, R.id.passwordField, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        // Login runs against the server in the background, so the test waits for the started
        // intent instead of reading it right away.
        Intent next = AccountSteps.waitForStart(login);
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // The "loginsync" extra tells the home screen that it is opened straight after a login.
        assertTrue(next.getBooleanExtra("loginsync", false));
        // The session's email and a non-blank token are both set only by a successful login.
        assertEquals("ann@school.example", UserStore.email);
        assertTrue(!AppUtils.isBlank(UserStore.getUserToken(login)));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreNotFound() throws Exception {
        AccountSteps.accountOnServer("ann@school.example", "secret1");
        LoginActivity login = loginScreen();
        // A wrong password and an unknown address get the same answer, so both attempts go through
        // one loop.
        for (String[] attempt : new String[][] {{"ann@school.example", "wrong-one"}, {"nobody@school.example", "secret1"}}) {
            // Clears the previous attempt's dialog so dialogText reads only this attempt's answer.
            ShadowDialog.reset();
            AccountSteps.type(login, R.id.emailField, attempt[0]);
            AccountSteps.type(login, R.id.passwordField, attempt[1]);
            login.findViewById(R.id.loginButton).performClick();
            // The answer arrives from the server later, so the dialog title is polled before its
            // body is checked.
            Screens.waitFor(() -> AccountSteps.dialogText().startsWith("Error Logging In"));
            assertTrue(AccountSteps.dialogText().contains("could not be found"));
        }
        // Neither attempt opens another screen or stores a token.
        assertNull(Screens.nextStarted(login));
        assertTrue(AppUtils.isBlank(UserStore.getUserToken(login)));
    }

    @Test
    public void blankFieldsAndShortPasswordAreRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.loginButton).performClick();
        Screens.settle();
        // Only the text before the first " | " separator is compared, which is the message for
        // blank fields.
        assertEquals("Enter your email/username and password.", AccountSteps.dialogText().split(" \\| ")[0]);

        AccountSteps.type(login, R.id.emailField, "ann@school.example");
        // Five characters, one short of the six the hint names, so the refusal happens before any
        // request is sent.
        AccountSteps.type(login, R.id.passwordField, "abc12");
        login.findViewById(R.id.loginButton).performClick();
        Screens.settle();
        assertTrue(AccountSteps.dialogText().startsWith("Hint: Your password is at least 6 characters long."));
        assertNull(Screens.nextStarted(login));
    }

    @Test
    public void googleButtonStopsAtTheSignInStandIn() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.googleButton).performClick();
        // The Google button ends in a contact error dialog, with no screen started and no token
        // stored.
        Screens.waitFor(() -> AccountSteps.dialogText().contains("Error Contacting Google."));
        assertNull(Screens.nextStarted(login));
        assertTrue(AppUtils.isBlank(UserStore.getUserToken(login)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeLogsInThroughTheDialogScreen() throws Exception {
        AccountSteps.accountOnServer("ann@school.example", "secret1");
        LoginActivity login = loginScreen();
        // Under xlarge-land the sign-in button opens LoginDialogActivity, a LoginActivity subtype,
        // so the same field ids and login flow apply.
        assertTrue(login instanceof LoginDialogActivity);
        AccountSteps.type(login, R.id.emailField, "ann@school.example");
        AccountSteps.type(login, R.id.passwordField, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeworkActivity.class.getName(), AccountSteps.waitForStart(login).getComponent().getClassName());
    }

    private static LoginActivity loginScreen() throws Exception {
        // Opens the app, then the login screen from the home screen's sign-in button.
        HomeworkActivity home = AccountSteps.openApp();
        home.findViewById(R.id.signinup_button).performClick();
        return Screens.openNext(home);
    }
}
