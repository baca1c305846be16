/*
 * Drives the details screen of one stored homework item: completing and un-completing, deleting
 * one repeat or a whole series, listing and opening an attachment, hiding a null question count,
 * and opening as a dialog on large screens. Each test stores the item directly, then reaches the
 * details by tapping a row on the home screen's first tab through openRow. Changes are saved by
 * leave, which presses back and waits for the screen to finish, so store checks come only after
 * it.
 */
package com.renlavel.homework;

import static com.renlavel.homework.HomeworkScenarioTest.day;
import static com.renlavel.homework.HomeworkScenarioTest.dialogButton;
import static com.renlavel.homework.HomeworkScenarioTest.home;
import static com.renlavel.homework.HomeworkScenarioTest.openRow;
import static com.renlavel.homework.HomeworkScenarioTest.saveHomework;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.planner.HomeworkStore;

import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkDialogActivity;
import com.rey.material.widget.CheckBox;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.TestServer;

/** The details screen of one homework item: complete, un-complete, delete and its attachments. */
@RunWith(PlannerTestRunner.class)
public class ViewHomeworkTest {
    /**
     * The TestServer rule wraps each test in this class.
     */
    @Rule
    public final TestServer server = new TestServer();

    /**
     * openRow(..., 0, 1) taps flat position 1 of the first tab; position 0 is the group header, so
     * 1 is the first item under it.
     */
    @Test
    public void completesAndUncompletesFromDetails() throws Exception {
        String id = saveHomework("Worksheet", "", day(2)).getString("i");
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        assertEquals("Worksheet", ((TextView) view.findViewById(R.id.add_homework_title_edit)).getText().toString());
        ((CheckBox) view.findViewById(R.id.add_homework_due_pending_check)).setChecked(true);
        // The check box only takes effect when back saves the screen; "s" goes from the stored 1
        // to 2, and back to 1 after unchecking.
        leave(view);
        assertEquals(2, HomeworkStore.getHomeworkById(view, id).getInt("s"));

        view = openRow(home().get(), 0, 1);
        ((CheckBox) view.findViewById(R.id.add_homework_due_pending_check)).setChecked(false);
        leave(view);
        assertEquals(1, HomeworkStore.getHomeworkById(view, id).getInt("s"));
    }

    @Test
    public void deletesOneRepeatOrTheWholeSeries() throws Exception {
        // The item repeats daily from tomorrow, so the details screen offers to delete one
        // occurrence or the whole series.
        JSONObject hw = repeating("Vocabulary", day(1));
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        view.findViewById(R.id.view_homework_delete_layout).performClick();
        // "This one" keeps the item and adds its first date, day(1), as the only entry of rpt.ed.
        dialogButton(view, "This one");
        assertTrue(view.isFinishing());
        JSONObject kept = HomeworkStore.getHomeworkById(view, hw.getString("i"));
        assertEquals(new JSONArray().put(day(1)).toString(), kept.getJSONObject("rpt").getJSONArray("ed").toString());

        view = openRow(home().get(), 0, 1);
        view.findViewById(R.id.view_homework_delete_layout).performClick();
        // "All" removes the whole series, leaving no homework in the store.
        dialogButton(view, "All");
        assertEquals(0, HomeworkStore.getAllHomework(view).size());
    }

    @Test
    public void attachmentsAreListedAndOpened() throws Exception {
        // Uploading an attachment needs a signed-in account token.
        String token = HomeworkScenarioTest.signIn();
        // The upload sends a name, a content type and base64 content; the server's reply object is
        // then attached unchanged under "fi".
        JSONObject file = HomeworkScenarioTest.post("private-files", token, new JSONObject().put("n", "notes.txt")
                .put("c", "text/plain").put("p", Base64.getEncoder().encodeToString("p. 40".getBytes())));
        JSONObject hw = saveHomework("Reading", "", day(3));
        hw.put("fi", new JSONArray().put(file));
        // The item is saved a second time so that the stored record carries the attachment list.
        HomeworkStore.saveHomeworkRecordWithSync(com.renlavel.MyHwApplication.getAppContext(), hw);
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        assertEquals(View.VISIBLE, view.findViewById(R.id.attachmentsRow).getVisibility());
        ListView list = view.findViewById(R.id.attachmentList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent[] open = new Intent[1];
        Screens.waitFor(() -> {
            // Every started intent is drained and only an ACTION_VIEW one is kept; waitFor keeps
            // polling until one arrives.
            for (Intent next; open[0] == null && (next = shadowOf(view).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) open[0] = next;
            }
            return open[0] != null;
        });
        // The opened data's path ends with the uploaded file's name.
        assertTrue(open[0].getData().getPath().endsWith("notes.txt"));
    }

    @Test
    public void nullQuestionCountIsHiddenAndBackSaves() throws Exception {
        JSONObject hw = saveHomework("Problem set", "", day(2));
        // npsq is stored as JSON null rather than left out, to test that case.
        HomeworkStore.saveHomeworkRecordWithSync(com.renlavel.MyHwApplication.getAppContext(), hw.put("npsq", JSONObject.NULL));
        ViewHomeworkActivity view = openRow(home().get(), 0, 1);
        View count = view.findViewById(R.id.homeworkQuestionCountEdit);
        // A null count hides the count field.
        assertEquals(View.GONE, count.getVisibility());
        leave(view);
        // Saving on back must keep npsq null rather than writing a value into it.
        assertTrue(HomeworkStore.getHomeworkById(view, hw.getString("i")).isNull("npsq"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreensShowDetailsInADialog() throws Exception {
        saveHomework("Poster", "", day(2));
        assertTrue(openRow(home().get(), 0, 1) instanceof ViewHomeworkDialogActivity);
    }

    /** A repeating item due every day from its first day for a month. */
    static JSONObject repeating(String title, String first) throws Exception {
        // rpt type 1 on all seven weekdays ("dd" 1 to 7) ending in 30 days makes a daily series.
        JSONObject hw = saveHomework(title, "", first);
        hw.put("rpt", new JSONObject().put("t", 1).put("dd", new JSONArray("[1,2,3,4,5,6,7]")).put("e", day(30)));
        HomeworkStore.saveHomeworkRecordWithSync(com.renlavel.MyHwApplication.getAppContext(), hw);
        // ensureLoaded runs after the save so the store holds the repeat data before a screen
        // reads it.
        HomeworkStore.ensureLoaded(com.renlavel.MyHwApplication.getAppContext());
        return hw;
    }

    /** Goes back, which saves the details screen, and waits for the save. */
    static void leave(ViewHomeworkActivity view) throws Exception {
        // Back is what saves the details screen; waiting for finishing makes later store reads see
        // the save.
        view.onBackPressed();
        Screens.waitFor(view::isFinishing);
    }
}
