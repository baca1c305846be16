/*
 * Drives sign-up end to end under Robolectric. The private helpers walk from the home screen
 * through the login screen to the sign-up choices and, for email, on to the account form. Each
 * test then checks which screen starts next and what UserStore holds. A stored user token and
 * email show that an account was made. No next screen and a blank token show that the flow
 * stopped.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.common.AppUtils;
import app.planner.UserStore;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.CreateAccountDialogActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.TestServer;

/**
 * Signing up from the login screen: the sign-up choices, the email form with its own checks and
 * the server's refusals, the Google choice that stops at the sign-in stand-in, and the premium
 * choice that stays closed to an unpaid user.
 */
@RunWith(PlannerTestRunner.class)
public class SignupTest {
    /**
     * JUnit makes a new test instance for each method, so each test runs with its own TestServer
     * rule.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void signsUpWithEmailFromTheLoginScreen() throws Exception {
        CreateAccountActivity create = emailForm();
        AccountSteps.type(create, R.id.emailField, "ann@school.example");
        AccountSteps.type(create, R.id.passwordField, "secret1");
        AccountSteps.click(create, "Create account");
        // Waits for the next start instead of reading nextStarted once, so the check does not
        // depend on when the form starts the home screen.
        Intent next = AccountSteps.waitForStart(create);
        assertEquals(HomeworkActivity.class.getName(), next.getComponent().getClassName());
        // getBooleanExtra defaults to false, so this passes only if the forcesync extra is present
        // and true.
        assertTrue(next.getBooleanExtra("forcesync", false));
        assertEquals("ann@school.example", UserStore.email);
        assertFalse(AppUtils.isBlank(UserStore.getUserToken(create)));
    }

    @Test
    public void formChecksAndServerRefusalsShowUnderTheTitle() throws Exception {
        AccountSteps.accountOnServer("ann@school.example", "secret1");
        CreateAccountActivity create = emailForm();
        TextView error = create.findViewById(R.id.errorText);
        // Each row is email, password and the expected error. The last row reuses the email
        // already put on the server above, with a different password.
        String[][] cases = {
            {"", "secret1", "Email cannot be blank."},
            {"ann.school.example", "secret1", "You must enter a valid email address."},
            {"bob@school.example", "abc12", "Passwords must be at least 6 characters."},
            {"ann@school.example", "secret2", "An account with that email already exists."},
        };
        // The same form is reused: each pass overwrites both fields. Consecutive expected messages
        // all differ, so a message left from the previous row cannot satisfy the next wait.
        for (String[] c : cases) {
            AccountSteps.type(create, R.id.emailField, c[0]);
            AccountSteps.type(create, R.id.passwordField, c[1]);
            AccountSteps.click(create, "Create account");
            Screens.waitFor(() -> c[2].equals(error.getText().toString()));
        }
        // After all four refusals, no screen was started and no token was stored.
        assertNull(Screens.nextStarted(create));
        assertTrue(AppUtils.isBlank(UserStore.getUserToken(create)));
    }

    @Test
    public void googleChoiceStopsAtTheSignInStandIn() throws Exception {
        SignupActivity signup = signupScreen();
        signup.findViewById(R.id.btnFreeSignupGoogle).performClick();
        Intent next = Screens.nextStarted(signup);
        // The Google choice does not open a screen of its own. It starts the login screen with the
        // googleSignup extra set, which this line requires to be true.
        assertTrue(next.getBooleanExtra("googleSignup", false));
        LoginActivity login = AccountSteps.open(next);
        // Settling lets pending main-thread work run before checking that the login screen started
        // nothing and stored no token.
        Screens.settle();
        assertNull(Screens.nextStarted(login));
        assertTrue(AppUtils.isBlank(UserStore.getUserToken(login)));
    }

    @Test
    public void premiumChoiceStaysClosedToAnUnpaidUser() throws Exception {
        SignupActivity signup = signupScreen();
        // The choice is found by its label. After settling, no started screen means the click
        // opened nothing.
        AccountSteps.click(signup, "Premium account");
        Screens.settle();
        assertNull(Screens.nextStarted(signup));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeSignsUpThroughTheDialogScreens() throws Exception {
        CreateAccountActivity create = emailForm();
        assertTrue(create instanceof CreateAccountDialogActivity);
        AccountSteps.type(create, R.id.emailField, "ann@school.example");
        AccountSteps.type(create, R.id.passwordField, "secret1");
        AccountSteps.click(create, "Create account");
        AccountSteps.waitForStart(create);
        assertEquals("ann@school.example", UserStore.email);
    }

    private static SignupActivity signupScreen() throws Exception {
        HomeworkActivity home = AccountSteps.openApp();
        home.findViewById(R.id.signinup_button).performClick();
        LoginActivity login = Screens.openNext(home);
        login.findViewById(R.id.redirectSignUpButton).performClick();
        SignupActivity signup = Screens.openNext(login);
        // Runs in every test that passes through here, in both configurations. The dialog subclass
        // appears exactly when AppUtils reports a large landscape screen.
        assertEquals(AppUtils.isLargeScreenLandscape(signup), signup instanceof SignupDialogActivity);
        return signup;
    }

    private static CreateAccountActivity emailForm() throws Exception {
        SignupActivity signup = signupScreen();
        AccountSteps.click(signup, "Sign up with email");
        return Screens.openNext(signup);
    }
}
