package com.renlavel.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.planner.ChangeTracker;
import app.planner.HomeworkStore;
import app.planner.UserStore;

import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.PlannerTestRunner;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.classes.AddClassesManualActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.rey.material.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/**
 * The homework jobs tried from the start as a new user would: two classes, one homework item in
 * each, the items grouped on every tab of the home screen, one completed and one deleted.
 */
@RunWith(PlannerTestRunner.class)
public class HomeworkScenarioTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void newUserAddsCompletesAndDeletes() throws Exception {
        ActivityController<HomeworkActivity> home = home();
        AddHomeworkActivity add = Screens.openNext(clickAction(home.get(), R.id.action_add));
        add.findViewById(R.id.classEdit).performClick();
        pick("Add New Classes");
        AddClassChoiceActivity choice = Screens.openNext(add);
        choice.findViewById(R.id.add_my_own_class_btn).performClick();
        AddClassesManualActivity classes = Screens.openNext(choice);
        ((EditText) classes.findViewById(R.id.add_classes_name1)).setText("Math");
        ((EditText) classes.findViewById(R.id.add_classes_name2)).setText("History");
        clickAction(classes, R.id.action_save);
        assertTrue(classes.isFinishing());
        fill(add, "Algebra sheet", "Math", "Test", "High");
        addHomework(home.get(), "Essay", "History", "Paper", "Low");
        home.pause().resume();
        Screens.settle();

        assertEquals(Arrays.asList("All"), groups(home.get(), 0));
        assertEquals(Set.of("History", "Math"), new HashSet<>(groups(home.get(), 1)));
        assertEquals(Arrays.asList("High", "Low"), groups(home.get(), 2));
        assertEquals(Arrays.asList("Test", "Paper"), groups(home.get(), 3));

        CompleteHomeworkTest.longPressFirst(home.get());
        home.pause().resume();
        Screens.settle();
        assertEquals(Arrays.asList("All", "Completed"), groups(home.get(), 0));

        ViewHomeworkActivity view = openRow(home.get(), 0, 1);
        view.findViewById(R.id.view_homework_delete_layout).performClick();
        dialogButton(view, "Yes");
        assertTrue(view.isFinishing());
        assertEquals(1, HomeworkStore.getAllHomework(view).size());
    }

    // ---- steps shared by the homework tests ----

    /**
     * Clears what earlier tests left in the stores' static fields, as a fresh install has it, and
     * sets the framework's clock (which DateUtils.isToday reads) to the real time the app reads.
     */
    static void freshStart() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        HomeworkStore.homeworkArray = null;
        HomeworkStore.classesArray = null;
        HomeworkStore.settingsArray = null;
        HomeworkStore.announcementsArray = null;
        UserStore.loadSession(MyHwApplication.getAppContext());
    }

    /** The home screen, opened by the launcher. */
    static ActivityController<HomeworkActivity> home() throws Exception {
        App launcher = Robolectric.buildActivity(App.class).setup().get();
        ActivityController<HomeworkActivity> home =
                Robolectric.buildActivity(HomeworkActivity.class, Screens.nextStarted(launcher)).setup();
        Screens.settle();
        return home;
    }

    /** Adds homework from the home screen's add action, picking class, type and priority. */
    static void addHomework(Activity home, String title, String cls, String type, String priority) throws Exception {
        fill(Screens.openNext(clickAction(home, R.id.action_add)), title, cls, type, priority);
    }

    /** Fills the add screen and taps done. */
    static void fill(AddHomeworkActivity add, String title, String cls, String type, String priority) throws Exception {
        ((EditText) add.findViewById(R.id.titleEdit)).setText(title);
        add.findViewById(R.id.classEdit).performClick();
        pick(cls);
        add.findViewById(R.id.typeEdit).performClick();
        pick(type);
        add.findViewById(R.id.priorityEdit).performClick();
        pick(priority);
        clickAction(add, R.id.action_done);
        Screens.waitFor(add::isFinishing);
    }

    /** The list on one tab of the home screen. */
    static ExpandableListView list(HomeworkActivity home, int tab) throws Exception {
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        Screens.settle();
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab);
        return (ExpandableListView) page.getView();
    }

    /** Taps the homework row at this position of one tab's list and opens the screen it starts. */
    static <T extends Activity> T openRow(HomeworkActivity home, int tab, int position) throws Exception {
        ExpandableListView list = list(home, tab);
        list.performItemClick(list.getChildAt(position), position, 0);
        return Screens.openNext(home);
    }

    /** The group titles shown on one tab of the home screen. */
    static List<Object> groups(HomeworkActivity home, int tab) throws Exception {
        ExpandableListView list = list(home, tab);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add(list.getExpandableListAdapter().getGroup(i));
        }
        return titles;
    }

    /** Taps a button of the two-button dialog on screen. */
    static void dialogButton(FragmentActivity activity, String label) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(label, clickText(dialog.getDialog().getWindow().getDecorView(), label));
        ShadowLooper.idleMainLooper();
    }

    /** Signs up a new account on the server and signs the app in with it; returns its token. */
    public static String signIn() throws Exception {
        UserStore.registerDeviceToken(MyHwApplication.getAppContext());
        String login = "student" + System.nanoTime() + "@school.example";
        JSONObject user = post("users", UserStore.getDeviceToken(MyHwApplication.getAppContext()),
                new JSONObject().put("e", login).put("p", "secret1"));
        UserStore.saveLogin(MyHwApplication.getAppContext(), user.optString("u"), user.optString("ui"), login,
                user.optString("t"), user.optString("rdt"), null, user.optString("f"), user.optString("l"),
                user.optString("a"), user.optString("goog_i"), user.optString("fb_i"), user.optString("g"),
                user.optString("dob"), user);
        ChangeTracker.initChangesFromLocal(MyHwApplication.getAppContext());
        return user.getString("t");
    }

    /** The homework the server holds for the account with this token, by id. */
    static JSONObject serverHomework(String token) {
        try {
            JSONArray changes = post("sync", token, new JSONObject().put("fs", true)).getJSONArray("c");
            JSONObject byId = new JSONObject();
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                if (change.getInt("t") == 2) byId.put(change.getJSONObject("o").getString("i"), change.getJSONObject("o"));
            }
            return byId;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static JSONObject post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(App.syncBaseUrl + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "OAuth " + token);
        http.setRequestProperty("Content-type", "application/json");
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The id of the stored class with this title. */
    static String classId(String title) {
        for (Object cls : HomeworkStore.getClassMap(MyHwApplication.getAppContext()).values()) {
            if (title.equals(((JSONObject) cls).optString("t"))) return ((JSONObject) cls).optString("i");
        }
        return null;
    }

    /** Stores homework the way the editor does; due is yyyy-MM-dd (date only) or a UTC time. */
    static JSONObject saveHomework(String title, String classId, String due) throws Exception {
        JSONObject hw = new JSONObject().put("a", 2).put("s", 1).put("t", title).put("k", classId)
                .put("d", due).put("p", due.contains("T") ? 2 : 1).put("n", "");
        HomeworkStore.saveHomeworkRecordWithSync(MyHwApplication.getAppContext(), hw);
        HomeworkStore.ensureLoaded(MyHwApplication.getAppContext());
        return hw;
    }

    /** A day counted from today, as yyyy-MM-dd. */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        return String.format(Locale.US, "%tF", c);
    }

    /** Saves a class the way the class screens do. */
    static JSONObject saveClass(String title) throws Exception {
        JSONObject cls = new JSONObject().put("t", title);
        HomeworkStore.saveClassWithSync(MyHwApplication.getAppContext(), cls);
        HomeworkStore.ensureLoaded(MyHwApplication.getAppContext());
        return cls;
    }

    /** Waits for the next screen this activity starts, and returns its intent. */
    static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> next[0] != null || (next[0] = Screens.nextStarted(from)) != null);
        return next[0];
    }

    /** Taps the action view of a toolbar item. */
    static <T extends Activity> T clickAction(T activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(itemId).getActionView().performClick();
        return activity;
    }

    /** Picks the row with this label in the list dialog on screen. */
    static void pick(String label) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                dialog.dismiss();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the view showing this text inside root. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
