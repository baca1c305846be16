/*
 * Checks the settings screen by changing values through its views and list dialogs. Each test
 * saves with the back button, then reads the values back after restart() reloads the stores from
 * storage. The helpers open Settings the way the launcher does and pick rows from the dialog
 * tagged "dialog". The block schedule tests also check the block code ClassesByDayFragment gives
 * to dates in March 2026. The remaining tests cover a large-screen dialog variant and what a
 * signed-out user sees for reminders.
 */
package com.renlavel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dayview.ClassesByDayFragment;
import app.dialog.DayPickerDialogFragment;
import app.planner.HomeworkStore;
import app.planner.UserStore;
import app.sync.SyncTest;

import com.brasato.util.DateEditText;
import com.brasato.util.KeyValueEditText;
import com.brasato.widget.EditText;
import com.renlavel.App;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.Screens;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.TestServer;

/** The settings screen, opened from the home screen's menu, and what it keeps across a restart. */
@RunWith(PlannerTestRunner.class)
public class SettingsTest {
    @Rule
    public final TestServer server = new TestServer();

    /** What a new process does: the stores read their state back from storage. */
    public static void restart() {
        Context app = RuntimeEnvironment.getApplication();
        // The order follows a cold start: preferences first, then stored records, then the
        // signed-in session.
        HomeworkStore.loadFromPreferences(app);
        HomeworkStore.ensureLoaded(app);
        UserStore.loadSession(app);
    }

    public static HomeworkActivity openHome() throws Exception {
        // Takes the screen App opens as the home screen. Settling lets its start-up work finish
        // before the caller uses it.
        HomeworkActivity home = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        Screens.settle();
        return home;
    }

    /** Opens Settings from the menu of the screen the launcher opens. */
    public static SettingsActivity openSettings() throws Exception {
        // The launcher's first screen is taken as RewardsMenuActivity, whose menu has the settings
        // button.
        RewardsMenuActivity first = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        Screens.settle();
        first.findViewById(R.id.settings_btn).performClick();
        return Screens.openNext(first);
    }

    /** Picks the row with this label in the list dialog the screen shows. */
    public static void pick(FragmentActivity screen, String label) throws Exception {
        Screens.settle();
        // Precondition: the screen shows its list dialog as a DialogFragment tagged "dialog", or
        // this cast or lookup fails.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by their toString text, so the label must match a row exactly.
            if (label.equals(rows.getItem(i).toString())) {
                // A null view is passed because only the position and id, both i, matter to the
                // list's click handler.
                list.performItemClick(null, i, i);
                Screens.settle();
                return;
            }
        }
        // Reached only when no row has the label, which fails the test with the label named.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void settingsAreKeptAcrossARestart() throws Exception {
        SettingsActivity settings = openSettings();
        // The screen to open the app on is kept even when it is the only change.
        ((RadioButton) settings.findViewById(R.id.settings_appopen_calendar_radio)).setChecked(true);
        // Leaving with back is what saves the settings.
        settings.onBackPressed();
        Screens.settle();
        // With the calendar chosen as the opening screen, the launcher now opens CalendarActivity.
        assertTrue(Screens.openNext(Robolectric.buildActivity(App.class).setup().get()) instanceof CalendarActivity);

        settings = openSettings();
        ((CheckBox) settings.findViewById(R.id.settings_show_completed)).setChecked(false);
        settings.findViewById(R.id.settings_periods_per_day).performClick();
        pick(settings, "6");
        ((CheckBox) settings.findViewById(R.id.settings_last_period_switch)).setChecked(true);
        settings.findViewById(R.id.settings_default_priority).performClick();
        pick(settings, "High");
        ((CheckBox) settings.findViewById(R.id.settings_rewards_switch)).setChecked(false);
        settings.onBackPressed();
        Screens.settle();

        // Reloads everything from storage, so the values below come from what was saved and not
        // from memory.
        restart();
        settings = openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_show_completed)).isChecked());
        assertEquals("6", ((KeyValueEditText) settings.findViewById(R.id.settings_periods_per_day)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_last_period_switch)).isChecked());
        assertEquals("High", ((KeyValueEditText) settings.findViewById(R.id.settings_default_priority)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_rewards_switch)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_appopen_calendar_radio)).isChecked());
    }

    @Test
    public void signedInSettingsAreKeptAcrossARestart() throws Exception {
        // Signs up through SyncTest and returns the signed-in home screen. This is where the
        // snooze switch is visible and starts checked.
        HomeworkActivity home = SyncTest.signUp("kept@planner.example", "secret1");
        home.findViewById(R.id.settings_btn).performClick();
        SettingsActivity settings = Screens.openNext(home);
        CheckBox snooze = settings.findViewById(R.id.settings_snooze_switch);
        assertTrue(snooze.isChecked());
        snooze.setChecked(false);
        settings.findViewById(R.id.settings_snooze_time).performClick();
        pick(settings, "10 minutes");
        ((CheckBox) settings.findViewById(R.id.settings_reminders_switch)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.settings_background_sync)).setChecked(false);
        settings.findViewById(R.id.settings_default_reminder).performClick();
        pick(settings, "1 Day Before");
        settings.onBackPressed();
        Screens.settle();

        restart();
        // After the restart the reloaded session is still signed in, so the signed-in rows are
        // shown again.
        settings = openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_snooze_switch)).isChecked());
        assertEquals("10 minutes", ((KeyValueEditText) settings.findViewById(R.id.settings_snooze_time)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_reminders_switch)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_background_sync)).isChecked());
        assertEquals("1 Day Before", ((KeyValueEditText) settings.findViewById(R.id.settings_default_reminder)).getText().toString());

        // Sync now syncs and opens the screen again with what was synced.
        assertTrue(((TextView) settings.findViewById(R.id.settings_sync_data)).getText().toString().startsWith("Last Sync:"));
        // Sync now finishes the settings screen and starts a new SettingsActivity. The test waits
        // for the finish, then checks that the next intent opens Settings again.
        settings.findViewById(R.id.settings_sync_action).performClick();
        SettingsActivity synced = settings;
        Screens.waitFor(synced::isFinishing);
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void blockScheduleIsKeptAndNamesEachDay() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_block_schedule_container).performClick();
        SettingsBlockScheduleActivity block = Screens.openNext(settings);
        ((com.rey.material.widget.EditText) block.findViewById(R.id.txtDay1)).setText("Red Day");
        ((com.rey.material.widget.EditText) block.findViewById(R.id.txtDay2)).setText("Blue Day");
        block.findViewById(R.id.btnAddDay).performClick();
        block.findViewById(R.id.txtDay3Color).performClick();
        // The third day is added and given a colour but no name.
        pick(block, "Bright Pink");
        block.findViewById(R.id.txtDayCount).performClick();
        pick(block, "6");
        ((DateEditText) block.findViewById(R.id.txtBlockStartDate)).setYearMonthDay(2026, Calendar.MARCH, 2);
        block.onBackPressed();
        assertTrue(block.isFinishing());
        // From Monday 2 March the days run Red, Blue, Pink on school days only.
        assertEquals("BD2", ClassesByDayFragment.getBlockCode(block, day(3)));
        assertEquals("BD1", ClassesByDayFragment.getBlockCode(block, day(5)));
        assertNull(ClassesByDayFragment.getBlockCode(block, day(7)));
        assertEquals("BD3", ClassesByDayFragment.getBlockCode(block, day(9)));

        restart();
        settings = openSettings();
        settings.findViewById(R.id.settings_block_schedule_container).performClick();
        block = Screens.openNext(settings);
        // The third day was never typed into, and after the restart it carries the name Pink Day
        // from its colour.
        assertEquals("Pink Day", ((com.rey.material.widget.EditText) block.findViewById(R.id.txtDay3)).getText().toString());
        // Only as many day rows as were added are shown, so row 4 stays hidden.
        assertEquals(View.VISIBLE, block.findViewById(R.id.linDay3).getVisibility());
        assertEquals(View.GONE, block.findViewById(R.id.linDay4).getVisibility());
        assertEquals("6", ((KeyValueEditText) block.findViewById(R.id.txtDayCount)).getText().toString());

        // The calendar's "Today is a" picker moves the rotation so that today is the day picked.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Shown under the "dialog" tag so that pick can find it.
        DayPickerDialogFragment.newInstance().show(calendar.getSupportFragmentManager(), "dialog");
        pick(calendar, "Blue Day");
        Calendar today = Calendar.getInstance();
        boolean weekend = today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // Weekends get no block code whatever the rotation, so only a weekday today is expected to
        // read BD2.
        assertEquals(weekend ? null : "BD2", ClassesByDayFragment.getBlockCode(calendar, today));
    }

    private static Calendar day(int march) {
        // Noon on the given day of March 2026, with the rest of the fields left at the current
        // time's values.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, march, 12, 0, 0);
        return c;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenEditsBlockScheduleInADialog() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_block_schedule_container).performClick();
        SettingsBlockScheduleActivity block = Screens.openNext(settings);
        // Under xlarge-land the block schedule opens as its dialog subtype.
        assertTrue(block instanceof SettingsBlockScheduleDialogActivity);
        block.onBackPressed();
        // Days 1 and 2 left blank are saved under default names.
        assertEquals("Day A", HomeworkStore.findBlockDay(block, 1).optString("l"));
        assertEquals("Day B", HomeworkStore.findBlockDay(block, 2).optString("l"));
    }

    @Test
    public void remindersAskASignedOutUserToSignUp() throws Exception {
        SettingsActivity settings = openSettings();
        // Signed out, the snooze row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_snooze_switch).getVisibility());
        CheckBox reminders = settings.findViewById(R.id.settings_reminders_switch);
        reminders.setChecked(false);
        // The switch stays unchecked, yet the setting is never stored, as the last assertion
        // shows.
        assertFalse(reminders.isChecked());
        settings.findViewById(R.id.settings_default_reminder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(SignupActivity.class.getName(), Screens.nextStarted(settings).getComponent().getClassName());
        // Neither the unchecked switch nor the prompt stored "reminders_disabled" in the user
        // settings.
        assertFalse(HomeworkStore.getUserSettings(settings).has("reminders_disabled"));
    }
}
