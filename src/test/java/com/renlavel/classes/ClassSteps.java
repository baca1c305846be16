package com.renlavel.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.renlavel.AccountSteps;
import com.renlavel.App;
import com.renlavel.R;
import com.renlavel.Screens;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;

import app.dayview.ClassesByDayFragment;
import app.planner.HomeworkStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.TestServer;

/** Steps the class tests share: the test's server, screens, toolbar actions, dialogs, typing, signing in. */
public class ClassSteps {
    /** Each test's replacement server, with the application the test stores its classes in. */
    public static class Fresh extends TestServer {
        public final Context context = RuntimeEnvironment.getApplication();
    }

    /** A class as the add-class screens store it, with one weekly time on this day (1 Monday to 7 Sunday) when start is given. */
    public static JSONObject storeClass(Context context, String title, int day, String start, String end) throws Exception {
        JSONObject cls = new JSONObject().put("a", 2).put("z", 2).put("t", title);
        if (start != null) cls.put("w", new JSONArray("[{t:1,w:1,w1:[{d:[" + day + "],b:'" + start + "',e:'" + end + "'}]}]"));
        HomeworkStore.saveClassWithSync(context, cls);
        HomeworkStore.ensureLoaded(context);
        return cls;
    }

    public static JSONObject classNamed(Context context, String title) {
        for (Object c : HomeworkStore.getClassMap(context).values()) if (title.equals(((JSONObject) c).optString("t"))) return (JSONObject) c;
        return null;
    }

    public static int today() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** Builds the next screen the activity started, keeping its controller to pause and resume it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Activity from) throws ClassNotFoundException {
        Intent next = Screens.nextStarted(from);
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type);
    }

    /** The titles the class list's Today tab shows, in order. */
    public static List<String> todaysClasses(ClassesActivity classes) {
        ListAdapter today = ((ListView) fragment(classes, ClassesByDayFragment.class).getView().findViewWithTag("classeslist")).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < today.getCount(); i++) titles.add(((JSONObject) today.getItem(i)).optString("_t"));
        return titles;
    }

    /** Turns the pager to this tab and returns what its page shows. */
    public static List<String> tab(Activity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        Screens.settle();
        return Screens.texts(((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView());
    }

    /** Taps a toolbar action the way the user does: its action view when it has one. */
    public static void tapAction(Activity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        if (item.getActionView() != null) item.getActionView().performClick();
        else activity.onOptionsItemSelected(item);
    }

    /** Taps the entry with this title in the toolbar's overflow submenu. */
    public static void tapMenuEntry(Activity activity, String title) {
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).hasSubMenu()) continue;
            MenuBuilder sub = (MenuBuilder) menu.getItem(i).getSubMenu();
            for (int j = 0; j < sub.size(); j++) {
                if (title.contentEquals(sub.getItem(j).getTitle())) {
                    sub.performItemAction(sub.getItem(j), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    public static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        return String.join(" | ", Screens.texts(dialog().getWindow().getDecorView()));
    }

    public static void tapDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void tapDialogItem(String label) {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no dialog item " + label);
    }

    public static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        if (field instanceof com.rey.material.widget.EditText) ((com.rey.material.widget.EditText) field).setText(text);
        else ((TextView) field).setText(text);
    }

    /**
     * A student with an account made on the server (as from another device, where the student also
     * chose these schools), who logs in from the home screen's menu; returns the home screen the
     * login opens, once its first sync is done.
     */
    public static HomeworkActivity signedIn(String email, String password, String... schools) throws Exception {
        String token = AccountSteps.accountOnServer(email, password);
        AccountSteps.post("current-schools", token, new JSONObject().put("k", new JSONArray(schools)).toString());
        HomeworkActivity home = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        home.findViewById(R.id.signinup_button).performClick();
        LoginActivity login = Screens.openNext(home);
        type(login, R.id.emailField, email);
        type(login, R.id.passwordField, password);
        login.findViewById(R.id.loginButton).performClick();
        Screens.waitFor(login::isFinishing);
        HomeworkActivity after = Screens.openNext(login);
        Screens.waitFor(() -> !HomeworkStore.getLastUpdatedString(after).isEmpty());
        while (Screens.nextStarted(after) != null) {
            // screens started along the way are left unopened
        }
        return after;
    }

    /** The classes the server holds for this user, as a first sync on another device gets them: "type:title" each. */
    public static List<String> serverClasses(String token) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray changes = new JSONObject(AccountSteps.post("login-sync", token, "{}")).getJSONArray("c");
            for (int i = 0; i < changes.length(); i++) {
                int t = changes.getJSONObject(i).getInt("t");
                if (t == 6 || t == 13) out.add(t + ":" + changes.getJSONObject(i).getJSONObject("o").optString("t"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
