/*
 * Checks guardians of a student at a premium school, from the student's and the guardian's side.
 * premiumStudentAccountPage sets up a server account that attends a school and optionally has
 * guardians. It then logs the app in as that student and waits for the guardian section to show.
 * addScreen opens the add form from that page and save taps its save action. The tests then check
 * the GuardiansStore contents, the account page list or a dialog text. The guardian test instead
 * builds the parent screen after logging in as the guardian.
 */
package com.renlavel.parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.planner.GuardiansStore;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.AccountActivity;
import com.renlavel.account.ParentActivity;
import com.renlavel.homework.help.HHWebViewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.TestServer;

/**
 * Guardians of a student at a premium school: added and removed from the account page, refused
 * when the server refuses them, and seen from the guardian's side, whose home lists the student
 * and opens the parent view.
 */
@RunWith(PlannerTestRunner.class)
public class GuardianTest {
    /**
     * The TestServer rule wraps each test in this class.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void addsAGuardianFromTheAccountPage() throws Exception {
        // The page opens with no guardians, so the saved one is the first entry of the store.
        AccountActivity account = premiumStudentAccountPage();
        AddGuardianActivity add = addScreen(account);
        AccountSteps.type(add, R.id.email_field, "mum@home.example");
        AccountSteps.type(add, R.id.first_name_field, "Mary");
        save(add);
        Screens.waitFor(add::isFinishing);
        // The stored guardian keeps the email under "usr"."e".
        assertEquals("mum@home.example", GuardiansStore.loadGuardians(add).getJSONObject(0).getJSONObject("usr").getString("e"));
        // onResume is called directly so the page rebuilds its guardian list from the store.
        account.onResume();
        assertEquals(1, ((ListView) account.findViewById(R.id.grd_list)).getAdapter().getCount());
    }

    @Test
    public void refusedGuardianIsNotSaved() throws Exception {
        // The email typed here is the student's own login from premiumStudentAccountPage, and the
        // server refuses it.
        AddGuardianActivity add = addScreen(premiumStudentAccountPage());
        AccountSteps.type(add, R.id.email_field, "ann@school.example");
        save(add);
        // The refusal shows a dialog starting "Not Saved"; the add screen must stay open and store
        // nothing.
        Screens.waitFor(() -> AccountSteps.dialogText().startsWith("Not Saved"));
        assertTrue(!add.isFinishing());
        assertEquals(0, GuardiansStore.loadGuardians(add).length());
    }

    @Test
    public void removesAGuardianFromTheAccountPage() throws Exception {
        // One guardian is added on the server before login, so the page should load it.
        AccountActivity account = premiumStudentAccountPage("mum@home.example");
        ListView list = account.findViewById(R.id.grd_list);
        // The list fills after login, so the test waits for one row and checks that the row is
        // laid out inside the list's height.
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getChildCount() == 1 && list.getChildAt(0).getBottom() <= list.getHeight());
        // A fresh row view from the adapter is passed to the click, with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.settle();
        // Removing asks in a dialog; its result text confirms the removal before the store and
        // list are checked empty.
        AccountSteps.clickInDialog("Remove");
        Screens.waitFor(() -> AccountSteps.dialogText().contains("Removed Parent or Guardian"));
        assertEquals(0, GuardiansStore.loadGuardians(account).length());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void guardianHomeListsTheStudentAndOpensTheParentView() throws Exception {
        // The student account is created on the server, adds the guardian by email, and then the
        // app logs in as the guardian.
        String student = AccountSteps.accountOnServer("ann@school.example", "secret1");
        AccountSteps.post("guardians/", student, new JSONObject().put("e", "mum@home.example").toString());
        AccountSteps.loggedIn("mum@home.example", "secret2");
        ParentActivity parent = Robolectric.buildActivity(ParentActivity.class).setup().get();
        ListView children = parent.findViewById(R.id.lvChildren);
        // The guardian's home lists the one student who added them.
        assertEquals(1, children.getAdapter().getCount());
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        Intent view = AccountSteps.waitForStart(parent);
        assertEquals(HHWebViewActivity.class.getName(), view.getComponent().getClassName());
        // Tapping the student opens a web view whose url contains guardian_login?tat=.
        assertTrue(view.getStringExtra("url").contains("guardian_login?tat="));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeAddsInTheDialogScreen() throws Exception {
        AddGuardianActivity add = addScreen(premiumStudentAccountPage());
        assertTrue(add instanceof AddGuardianDialogActivity);
        AccountSteps.type(add, R.id.email_field, "mum@home.example");
        save(add);
        Screens.waitFor(add::isFinishing);
    }

    /** The account page of a logged-in student who attends the premium school, with these guardians added elsewhere. */
    private static AccountActivity premiumStudentAccountPage(String... guardians) throws Exception {
        // The account must attend "lincoln-high" on the server before login, so that the page
        // shows the guardian section.
        String token = AccountSteps.accountOnServer("ann@school.example", "secret1");
        AccountSteps.attendOnServer(token, "lincoln-high");
        // Each given email is added as a guardian on the server before the app logs in.
        for (String g : guardians) AccountSteps.post("guardians/", token, new JSONObject().put("e", g).toString());
        AccountActivity account = AccountSteps.accountPage(AccountSteps.logIn(AccountSteps.openApp(), "ann@school.example", "secret1"));
        // The section only becomes visible after the page learns the school, so the test waits for
        // it.
        Screens.waitFor(() -> account.findViewById(R.id.grd_section).getVisibility() == View.VISIBLE);
        return account;
    }

    /**
     * Taps the page's add button and returns the add screen it starts.
     */
    private static AddGuardianActivity addScreen(AccountActivity account) throws Exception {
        account.findViewById(R.id.add_grd_btn).performClick();
        return Screens.openNext(account);
    }

    private static void save(AddGuardianActivity add) {
        // The save item is read from the shadow's options menu, and its action view is clicked.
        shadowOf(add).getOptionsMenu().findItem(R.id.action_save).getActionView().performClick();
    }
}
