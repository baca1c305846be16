package com.renlavel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavel.account.AccountActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the account tests share: opening the app, typing, clicking, reading what a
 * dialog shows, logging in through the login screen, and making an account or joining a school
 * on the server the way another device would.
 */
public class AccountSteps {
    /** Starts the app from its launcher and returns the home screen once its start-up work is done. */
    public static HomeworkActivity openApp() throws Exception {
        App launcher = Robolectric.buildActivity(App.class).setup().get();
        HomeworkActivity home = Screens.openNext(launcher);
        Screens.settle();
        return home;
    }

    /** Waits until this screen starts another one (background tasks included) and returns its intent. */
    public static Intent waitForStart(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> next[0] != null || (next[0] = Screens.nextStarted(from)) != null);
        return next[0];
    }

    /** Opens a screen from the intent that started it, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** From a screen with the menu, logs in through the login screen and returns the home screen after its login sync. */
    public static HomeworkActivity logIn(RewardsMenuActivity from, String login, String password) throws Exception {
        from.findViewById(R.id.signinup_button).performClick();
        LoginActivity screen = Screens.openNext(from);
        type(screen, R.id.emailField, login);
        type(screen, R.id.passwordField, password);
        screen.findViewById(R.id.loginButton).performClick();
        HomeworkActivity home = open(waitForStart(screen));
        Screens.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("syncfrag") == null);
        Screens.settle();
        return home;
    }

    /** A new account on the server, then the app opened and logged in to it. */
    public static HomeworkActivity loggedIn(String email, String password) throws Exception {
        accountOnServer(email, password);
        return logIn(openApp(), email, password);
    }

    /** Opens the account page from the menu of a screen and lets its account refresh finish. */
    public static AccountActivity accountPage(RewardsMenuActivity from) throws Exception {
        from.findViewById(R.id.account_button).performClick();
        AccountActivity account = Screens.openNext(from);
        Screens.settle();
        return account;
    }

    public static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        if (field instanceof com.rey.material.widget.EditText) ((com.rey.material.widget.EditText) field).setText(text);
        else ((TextView) field).setText(text);
    }

    /** Clicks the shown view whose text is this, as a user taps a labelled button. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the button of the latest dialog whose text is this. */
    public static void clickInDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("the dialog shows no " + text);
        view.performClick();
    }

    /** All text the latest dialog shows, joined by " | "; "" when none was shown. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        return String.join(" | ", Screens.texts(dialog.getWindow().getDecorView()));
    }

    /** Makes an account on the server as another device would: a device token, then sign-up. Returns the user token. */
    public static String accountOnServer(String email, String password) throws Exception {
        String dt = new JSONObject(post("dt", null, "{}")).getString("t");
        return new JSONObject(post("users", dt, new JSONObject().put("e", email).put("p", password).toString())).getString("t");
    }

    /** Sets the schools the logged-in user attends, as the school screen does on another device. */
    public static void attendOnServer(String userToken, String schoolSlug) throws Exception {
        post("current-schools", userToken, "{\"k\":[\"" + schoolSlug + "\"]}");
    }

    /** Posts to the server as another device would, with this token (or none), and returns the answer. */
    public static String post(String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(App.syncBaseUrl + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "OAuth " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
