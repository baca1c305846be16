/*
 * Drives one account story through the real screens against the local TestServer, getting each
 * next screen from the intent the last one started. Screens.openNext follows a direct start, while
 * AccountSteps.waitForStart is used where sign-up and login start the home screen from background
 * work. Biology is kept before any account exists, the logout empties the local class map, and
 * Biology reappearing after login shows the login sync brought it back from the server. The same
 * account page serves the name edit and the guardian steps.
 */
package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.planner.GuardiansStore;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import com.renlavel.account.AccountActivity;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.EditAccountActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.activities.SignupActivity;
import com.renlavel.parents.AddGuardianActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/**
 * The account jobs as a new user meets them: a class kept before having an account, sign-up,
 * log out, a wrong password, log in again with the class coming back from the server, a new name,
 * and a guardian added and removed once the student's school is a premium one.
 */
@RunWith(PlannerTestRunner.class)
public class AccountScenarioTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void newUserSignsUpLogsOutAndBackInAndManagesTheAccount() throws Exception {
        HomeworkActivity home = AccountSteps.openApp();
        // Kept while logged out, so the sign-up must carry this class to the server for it to
        // survive the logout below.
        HomeworkStore.saveClassWithSync(home, new JSONObject().put("t", "Biology"));
        HomeworkStore.ensureLoaded(home);

        home.findViewById(R.id.signinup_button).performClick();
        LoginActivity login = Screens.openNext(home);
        login.findViewById(R.id.redirectSignUpButton).performClick();
        SignupActivity signup = Screens.openNext(login);
        AccountSteps.click(signup, "Sign up with email");
        CreateAccountActivity create = Screens.openNext(signup);
        AccountSteps.type(create, R.id.emailField, "ann@school.example");
        AccountSteps.type(create, R.id.passwordField, "secret1");
        AccountSteps.click(create, "Create account");
        // Account creation starts the home screen from background work, not from the click, so the
        // test polls for the started intent.
        home = AccountSteps.open(AccountSteps.waitForStart(create));
        // An effectively final copy, because the lambda cannot capture home, which is reassigned.
        HomeworkActivity signedUp = home;
        // The fragment tagged syncfrag is gone once the first sync ends; logging out before that
        // could race with it.
        Screens.waitFor(() -> signedUp.getSupportFragmentManager().findFragmentByTag("syncfrag") == null);

        AccountActivity account = AccountSteps.accountPage(home);
        // Logout is an action view on the options menu, so its view is clicked rather than the
        // menu item.
        shadowOf(account).getOptionsMenu().findItem(R.id.action_logout).getActionView().performClick();
        login = AccountSteps.open(AccountSteps.waitForStart(account));
        assertTrue(HomeworkStore.getClassMap(login).isEmpty());

        AccountSteps.type(login, R.id.emailField, "ann@school.example");
        AccountSteps.type(login, R.id.passwordField, "secret2");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong password must show a dialog and start no screen; the right one is then typed on
        // the same login screen.
        Screens.waitFor(() -> AccountSteps.dialogText().contains("could not be found"));
        AccountSteps.type(login, R.id.passwordField, "secret1");
        login.findViewById(R.id.loginButton).performClick();
        home = AccountSteps.open(AccountSteps.waitForStart(login));
        HomeworkActivity loggedIn = home;
        Screens.waitFor(() -> loggedIn.getSupportFragmentManager().findFragmentByTag("syncfrag") == null);
        // The class comes back asynchronously after the sync fragment is gone, so this is a
        // separate wait.
        Screens.waitFor(() -> HomeworkStore.getClassMap(loggedIn).values().toString().contains("Biology"));

        // Joins the school through the server directly, as another device would, so the account
        // page's next refresh sees it.
        AccountSteps.attendOnServer(UserStore.getUserToken(home), "lincoln-high");
        account = AccountSteps.accountPage(home);
        account.findViewById(R.id.edit_accountdetails_cell).performClick();
        EditAccountActivity edit = Screens.openNext(account);
        AccountSteps.type(edit, R.id.editFirst, "Ann");
        AccountSteps.type(edit, R.id.editLast, "Lee");
        shadowOf(edit).getOptionsMenu().findItem(R.id.saveText).getActionView().performClick();
        Screens.waitFor(edit::isFinishing);
        // Nothing resumes this screen when the editor finishes, so onResume is called to redraw
        // the saved name.
        account.onResume();
        assertEquals("Ann Lee", ((TextView) account.findViewById(R.id.accountdetails_name)).getText().toString());

        AccountActivity page = account;
        // The guardian section is shown only after the account refresh sees the school, which
        // happens in the background.
        Screens.waitFor(() -> page.findViewById(R.id.grd_section).getVisibility() == View.VISIBLE);
        account.findViewById(R.id.add_grd_btn).performClick();
        AddGuardianActivity add = Screens.openNext(account);
        AccountSteps.type(add, R.id.email_field, "mum@home.example");
        shadowOf(add).getOptionsMenu().findItem(R.id.action_save).getActionView().performClick();
        Screens.waitFor(add::isFinishing);
        account.onResume();
        ListView guardians = account.findViewById(R.id.grd_list);
        assertEquals(1, guardians.getAdapter().getCount());
        guardians.performItemClick(guardians.getAdapter().getView(0, null, guardians), 0, 0);
        // The row click opens a dialog; settling lets it show before its Remove button is looked
        // up.
        Screens.settle();
        AccountSteps.clickInDialog("Remove");
        Screens.waitFor(() -> AccountSteps.dialogText().contains("Removed Parent or Guardian"));
        // Checks the stored guardians too, not just the confirmation dialog.
        assertEquals(0, GuardiansStore.loadGuardians(account).length());
    }
}
