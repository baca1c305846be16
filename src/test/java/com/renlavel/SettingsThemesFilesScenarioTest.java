/*
 * Drives one long scenario through real screens, each step starting from what the last one left
 * behind. It changes settings, names block days on the screen that settings opens, signs up, finds
 * a paid theme locked, goes premium, applies another theme, and uploads a file to a class. Helpers
 * from SettingsTest, ThemesTest, UploadFileTest and SyncTest do the taps, and Screens.openNext
 * opens whatever screen the last tap started, so the steps only work in this order. The last block
 * reopens settings after SettingsTest.restart and checks what was kept.
 */
package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import app.planner.HomeworkStore;
import app.sync.SyncTest;

import com.brasato.util.KeyValueEditText;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.SettingsActivity;
import com.renlavel.activities.SettingsBlockScheduleActivity;
import com.renlavel.activities.SettingsTest;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.files.UploadFileActivity;
import com.renlavel.files.UploadFileTest;
import com.renlavel.files.ViewFileActivity;
import com.renlavel.themes.ThemePreviewActivity;
import com.renlavel.themes.ThemesTest;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.TestServer;

/**
 * A new user from the launcher: sets up the settings and a block schedule, signs up, finds a paid
 * theme locked, goes premium, applies a theme, attaches a file to a class and opens it; after a
 * restart the settings, the schedule and the theme are still there.
 */
@RunWith(PlannerTestRunner.class)
public class SettingsThemesFilesScenarioTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void newUserSetsUpThePlanner() throws Exception {
        SettingsActivity settings = SettingsTest.openSettings();
        ((CheckBox) settings.findViewById(R.id.settings_show_completed)).setChecked(false);
        // The click opens a chooser; pick selects "7", which is read back as the field's text
        // after the restart.
        settings.findViewById(R.id.settings_periods_per_day).performClick();
        SettingsTest.pick(settings, "7");
        settings.findViewById(R.id.settings_block_schedule_container).performClick();
        SettingsBlockScheduleActivity block = Screens.openNext(settings);
        ((EditText) block.findViewById(R.id.txtDay1)).setText("Gold Day");
        ((EditText) block.findViewById(R.id.txtDay2)).setText("Silver Day");
        // Leaving by back is the only step between these edits and the restart, so the day names
        // checked after the restart must be kept on the way out.
        block.onBackPressed();
        settings.onBackPressed();
        Screens.settle();

        HomeworkActivity home = SyncTest.signUp("newuser@planner.example", "secret1");
        // Two taps: the first opens the Colors group, the second opens the Sunset theme's preview.
        ThemePreviewActivity locked = ThemesTest.tap(ThemesTest.tap(ThemesTest.openThemes(home), "Colors"), "Sunset");
        // Before going premium, the preview's points button shows how many points are still
        // needed.
        assertEquals("You Need 50 more Upgrade Points", ((TextView) locked.findViewById(R.id.btnpoints)).getText().toString());

        UploadFileTest.goPremium(server, home, "newuser@planner.example");
        ThemePreviewActivity forest = ThemesTest.tap(ThemesTest.tap(ThemesTest.openThemes(home), "Colors"), "Forest");
        // apply returns a new home screen, so home is replaced and every later step uses the new
        // instance.
        home = ThemesTest.apply(forest);
        // The status bar color is the sign that the theme was applied; the same value is checked
        // again after the restart.
        assertEquals(0xE62E7D32, home.getWindow().getStatusBarColor());

        // The returned class id is used to reopen its resources and, at the end, to look the class
        // up in the store.
        String chemistry = UploadFileTest.saveClass(home, "Chemistry");
        ClassDetailsActivity details = UploadFileTest.openResources(home, chemistry);
        details.addFile();
        UploadFileActivity upload = Screens.openNext(details);
        UploadFileTest.choose(upload, UploadFileTest.write("periodic-table.txt", "H He Li Be"));
        UploadFileTest.send(upload);
        // The resources are reopened rather than reusing the old instance, so the list is built
        // after the upload.
        details = UploadFileTest.openResources(home, chemistry);
        // Position 0 is the first item in the list, the one file uploaded above.
        UploadFileTest.resourceList(details).getWrappedList().performItemClick(null, 0, 0);
        ViewFileActivity file = Screens.openNext(details);
        assertEquals("periodic-table.txt", file.getSupportActionBar().getTitle().toString());

        SettingsTest.restart();
        settings = SettingsTest.openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.settings_show_completed)).isChecked());
        assertEquals("7", ((KeyValueEditText) settings.findViewById(R.id.settings_periods_per_day)).getText().toString());
        assertEquals("Silver Day", HomeworkStore.findBlockDay(settings, 2).optString("l"));
        assertEquals(0xE62E7D32, settings.getWindow().getStatusBarColor());
        // The class's "fi" array holds exactly one entry after the restart, the uploaded file.
        assertEquals(1, HomeworkStore.getClassById(settings, chemistry).getJSONArray("fi").length());
    }
}
