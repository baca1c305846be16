/*
 * Opens the edit screen from the account page (editScreen), types into its fields with
 * AccountSteps.type, and saves through the menu's action view (save). Success is judged by the
 * screen finishing and by UserStore after a fresh fetch from the server. A refusal is judged by
 * the dialog text and by the screen staying open. The xlarge-land configuration makes the account
 * page open the dialog variant, and the same helpers work on it because it is returned as an
 * EditAccountActivity.
 */
package com.renlavel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import app.planner.ServerSync;
import app.planner.UserStore;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.TestServer;

/** Editing the name and email from the account page, and the server's refusal shown as the screen shows it. */
@RunWith(PlannerTestRunner.class)
public class EditAccountTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void editsNameAndEmailFromTheAccountPage() throws Exception {
        AccountActivity account = AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1"));
        EditAccountActivity edit = editScreen(account);
        AccountSteps.type(edit, R.id.editFirst, "Ann");
        AccountSteps.type(edit, R.id.editLast, "Lee");
        AccountSteps.type(edit, R.id.emailField, "ann.lee@school.example");
        save(edit);
        // Waits until the save's round trip completes and the screen closes itself.
        Screens.waitFor(edit::isFinishing);

        // Fetching the user info again fills UserStore from the server, so the checks below test
        // what the server stored.
        assertEquals("SUCCESS", ServerSync.fetchUserInfo(edit, null));
        assertEquals("Ann", UserStore.firstName);
        assertEquals("ann.lee@school.example", UserStore.email);
        // onResume is called by hand so the account page rebuilds its name label, which joins the
        // first and last names with a space.
        account.onResume();
        assertEquals("Ann Lee", ((TextView) account.findViewById(R.id.accountdetails_name)).getText().toString());
    }

    @Test
    public void emailInUseIsRefusedAndKept() throws Exception {
        // A second account is created on the server, so its email is already taken when the edit
        // screen submits it.
        AccountSteps.accountOnServer("bob@school.example", "secret1");
        EditAccountActivity edit = editScreen(AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1")));
        AccountSteps.type(edit, R.id.emailField, "bob@school.example");
        save(edit);
        // Waits for the error dialog, whose text starts with "Error".
        Screens.waitFor(() -> AccountSteps.dialogText().startsWith("Error"));
        assertTrue(AccountSteps.dialogText().contains("That email is already in use."));
        assertEquals("ann@school.example", UserStore.email);
        // The screen stays open after the refusal.
        assertTrue(!edit.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeEditsInTheDialogScreen() throws Exception {
        EditAccountActivity edit = editScreen(AccountSteps.accountPage(AccountSteps.loggedIn("ann@school.example", "secret1")));
        assertTrue(edit instanceof EditAccountDialogActivity);
        AccountSteps.type(edit, R.id.editFirst, "Ann");
        save(edit);
        Screens.waitFor(edit::isFinishing);
        assertEquals("Ann", UserStore.firstName);
    }

    private static EditAccountActivity editScreen(AccountActivity account) throws Exception {
        account.findViewById(R.id.edit_accountdetails_cell).performClick();
        // The returned screen is cast to EditAccountActivity at this call, so a different screen
        // started here would fail with a ClassCastException.
        return Screens.openNext(account);
    }

    private static void save(EditAccountActivity edit) {
        // The save button is the action view of the saveText menu item, so the view itself is
        // clicked.
        shadowOf(edit).getOptionsMenu().findItem(R.id.saveText).getActionView().performClick();
    }
}
