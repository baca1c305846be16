/*
 * Drives the theme screens under Robolectric against the TestServer rule. The static helpers chain
 * in a fixed order: openThemes enters the chooser from the home menu, tap follows a named row to
 * the screen it starts, and apply presses the preview's Apply button and returns the restarted
 * home screen. Each test signs up an account first, because the chooser is reached from a
 * signed-in home screen. The helpers are public static, so other tests can reach the theme screens
 * the same way.
 */
package com.renlavel.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.planner.ThemeStore;
import app.planner.UserStore;
import app.sync.SyncTest;

import com.renlavel.AccountSteps;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.account.AccountActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.files.UploadFileTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/**
 * Themes: the chooser lists the server's themes; a premium account applies one, which then colours
 * the screens; a free account with ads applies a free theme, but a paid theme stays locked for it.
 */
@RunWith(PlannerTestRunner.class)
public class ThemesTest {
    /**
     * Starts the API server before each test and points App.syncBaseUrl at it, then stops it
     * afterwards; the offline test stops it early itself.
     */
    @Rule
    public final TestServer server = new TestServer();

    /** Opens the theme chooser from the home screen's menu and waits for the server's list. */
    public static ThemesChoicesActivity openThemes(HomeworkActivity home) throws Exception {
        home.findViewById(R.id.nav_theme).performClick();
        ThemesChoicesActivity themes = Screens.openNext(home);
        // The rows are built from the server's answer, so an empty list means the fetch has not
        // returned yet; without this wait, tap would find no row.
        Screens.waitFor(() -> ((ViewGroup) themes.findViewById(R.id.themelist)).getChildCount() > 0);
        return themes;
    }

    /** Taps the list row showing this name and opens the screen it starts. */
    public static <T extends Activity> T tap(Activity list, String name) throws Exception {
        ViewGroup rows = list.findViewById(R.id.themelist);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The null check skips rows that have no textView1 label instead of failing on them.
            TextView label = rows.getChildAt(i).findViewById(R.id.textView1);
            if (label != null && name.equals(label.getText().toString())) {
                rows.getChildAt(i).performClick();
                // T is taken from the caller's declared type without a check, so tapping a
                // category gives another chooser and tapping a theme gives a preview; if the
                // caller declares the wrong type, the cast fails with a ClassCastException in the
                // caller.
                T next = Screens.openNext(list);
                Screens.settle();
                return next;
            }
        }
        // Reached only when no row label equals the name exactly.
        throw new AssertionError("no row " + name);
    }

    /** Presses Apply and opens the home screen the app restarts with. */
    public static HomeworkActivity apply(ThemePreviewActivity preview) throws Exception {
        preview.findViewById(R.id.buycurrent).performClick();
        // Both checks are needed: the peek is null until the restart is queued, and an intent with
        // no component cannot be opened as a screen.
        Screens.waitFor(() -> Shadows.shadowOf(preview).peekNextStartedActivity() != null
                && Shadows.shadowOf(preview).peekNextStartedActivity().getComponent() != null);
        return Screens.openNext(preview);
    }

    @Test
    public void premiumAccountAppliesAThemeThatColoursTheScreens() throws Exception {
        HomeworkActivity home = SyncTest.signUp("themes@planner.example", "secret1");
        UploadFileTest.goPremium(server, home, "themes@planner.example");
        ThemesChoicesActivity colors = tap(openThemes(home), "Colors");
        ThemePreviewActivity sunset = tap(colors, "Sunset");
        // Sunset and Forest both show Apply for a premium account, so the label does not depend on
        // which theme is chosen.
        assertEquals("Apply", ((TextView) sunset.findViewById(R.id.buycurrent)).getText().toString());
        ThemePreviewActivity forest = tap(colors, "Forest");
        assertEquals("Apply", ((TextView) forest.findViewById(R.id.buycurrent)).getText().toString());
        HomeworkActivity themed = apply(forest);
        // The free-account test asserts this same value after applying Forest, so the colour
        // follows the theme and not the account type.
        assertEquals(0xE62E7D32, themed.getWindow().getStatusBarColor());
    }

    @Test
    public void freeAccountAppliesAFreeThemeButAPaidOneStaysLockedAndCanBePreviewed() throws Exception {
        HomeworkActivity home = SyncTest.signUp("free@planner.example", "secret1");
        ThemesChoicesActivity colors = tap(openThemes(home), "Colors");
        ThemePreviewActivity preview = tap(colors, "Sunset");
        // For a free account the Apply button on a paid theme is hidden, and the points button
        // asks for more points instead.
        assertEquals(View.GONE, preview.findViewById(R.id.buycurrent).getVisibility());
        TextView points = preview.findViewById(R.id.btnpoints);
        assertEquals("You Need 50 more Upgrade Points", points.getText().toString());
        points.performClick();
        Screens.settle();
        // Tapping the points button must not apply Sunset, so the stored current theme still has
        // no "i" id.
        assertEquals("", ThemeStore.loadCurrentTheme(preview).optString("i"));

        preview.findViewById(R.id.btnccpremium).performClick();
        Intent pay = Screens.nextStarted(preview);
        assertEquals(AccountActivity.class.getName(), pay.getComponent().getClassName());
        // The extra tells AccountActivity that the user came from the themes screen to pay.
        assertTrue(pay.getBooleanExtra("fromthemeswantstopay", false));

        preview.findViewById(R.id.preview_theme).performClick();
        ThemeImagePreviewActivity image = Screens.openNext(preview);
        // The preview screen receives the theme's image address and the title to show through
        // intent extras.
        assertEquals("https://planner.example/themes/sunset/preview.jpg", image.getIntent().getStringExtra("url"));
        assertEquals("Previewing Sunset", image.getIntent().getStringExtra("title"));

        // Goes back to the Colors chooser opened earlier in this test.
        ThemePreviewActivity forest = tap(colors, "Forest");
        assertEquals("FREE", ((TextView) forest.findViewById(R.id.buycurrent)).getText().toString());
        // A free theme hides the points button and labels Apply as FREE instead.
        assertEquals(View.GONE, forest.findViewById(R.id.btnpoints).getVisibility());
        HomeworkActivity themed = apply(forest);
        assertEquals(0xE62E7D32, themed.getWindow().getStatusBarColor());
        // Asks the server directly, which shows that applying the theme also saved it to the
        // account, not just on the device.
        JSONObject onServer = new JSONObject(AccountSteps.post("user-auth-info", UserStore.getUserToken(themed), "{}"));
        assertEquals("forest", onServer.getJSONObject("thm").getJSONObject("cur").getString("i"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenListsThemesInADialog() throws Exception {
        ThemesChoicesActivity themes = openThemes(SyncTest.signUp("tablet@planner.example", "secret1"));
        // Under the xlarge-land qualifier the app opens the dialog subclass, and a category tapped
        // from it opens in the dialog subclass as well.
        assertTrue(themes instanceof ThemesChoicesDialogActivity);
        ThemesChoicesActivity colors = tap(themes, "Colors");
        assertTrue(colors instanceof ThemesChoicesDialogActivity);
        assertEquals("Colors", colors.getIntent().getStringExtra("title"));
    }

    @Test
    public void themesThatCannotBeFetchedAreReportedAndTheScreenCloses() throws Exception {
        HomeworkActivity home = SyncTest.signUp("offline@planner.example", "secret1");
        // The server is stopped only after sign-up, so that only the theme fetch fails.
        server.api.stop();
        home.findViewById(R.id.nav_theme).performClick();
        ThemesChoicesActivity themes = Screens.openNext(home);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Check your internet connection.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // Pressing the dialog's positive button closes the chooser.
        assertTrue(themes.isFinishing());
    }
}
