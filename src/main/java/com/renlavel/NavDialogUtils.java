/*
 * Opens the app's screens by choosing, for each one, a full-screen class on phones or a
 * dialog-styled class on tablets, as reported by BrasatoUtils.isTablet, and then starting it.
 * Screens without extras go through the private openActivity overloads that take both classes.
 * Screens that need extras build their Intent first and pass it to the public openActivity
 * overloads, which add the right-slide transition only on phones. Context-typed entry points start
 * the activity with no custom transition, since a plain Context cannot override it. The remaining
 * helpers build the tablet dialog header and later hide, show or retitle parts of it.
 */
package com.renlavel;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasato.util.BrasatoUtils;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.CreateAccountDialogActivity;
import com.renlavel.activities.AboutActivity;
import com.renlavel.activities.AboutDialogActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.activities.LoginDialogActivity;
import com.renlavel.activities.SettingsBlockScheduleActivity;
import com.renlavel.activities.SettingsBlockScheduleDialogActivity;
import com.renlavel.activities.SignupActivity;
import com.renlavel.activities.SignupDialogActivity;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.classes.AddClassChoiceDialogActivity;
import com.renlavel.classes.AddClassManualActivity;
import com.renlavel.classes.AddClassManualDialogActivity;
import com.renlavel.classes.EditClassActivity;
import com.renlavel.classes.EditClassDialogActivity;
import com.renlavel.classes.FindSchoolActivity;
import com.renlavel.classes.FindSchoolDialogActivity;
import com.renlavel.classes.SchoolBuildRequestActivity;
import com.renlavel.classes.SchoolBuildRequestDialogActivity;
import com.renlavel.classes.SchoolBuildTeacherRequestActivity;
import com.renlavel.classes.SchoolBuildTeacherRequestDialogActivity;
import com.renlavel.classes.SchoolTeacherDetailsActivity;
import com.renlavel.classes.SchoolTeacherDetailsDialogActivity;
import com.renlavel.classes.TeacherClassDetailsActivity;
import com.renlavel.classes.TeacherClassDetailsDialogActivity;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.classes.view.ClassDetailsDialogActivity;
import com.renlavel.classtimes.AddClassTimeActivity;
import com.renlavel.classtimes.AddClassTimeDialogActivity;
import com.renlavel.files.UploadFileActivity;
import com.renlavel.files.UploadFileDialogActivity;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;
import com.renlavel.homework.EditManualHomeworkActivity;
import com.renlavel.homework.EditManualHomeworkDialogActivity;
import com.renlavel.homework.help.BradaLorActivity;
import com.renlavel.homework.help.BradaLorDialogActivity;
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkDialogActivity;
import com.renlavel.rewards.KiipAwardedActivity;
import com.renlavel.rewards.KiipAwardedDialogActivity;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.schools.SchoolDetailsDialogActivity;
import com.renlavel.search.SearchActivity;
import com.renlavel.search.SearchDialogActivity;
import com.renlavel.themes.ThemePreviewActivity;
import com.renlavel.themes.ThemePreviewDialogActivity;
import com.renlavel.themes.ThemesChoicesActivity;
import com.renlavel.themes.ThemesChoicesDialogActivity;
import com.renlavel.ui.ThemeHelper;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every screen here comes in two classes, a full-screen one used on phones and a dialog-styled one
 * used when BrasatoUtils.isTablet reports a tablet. Any new screen opened through this class needs
 * both variants.
 */
public class NavDialogUtils {

    /**
     * The Activity and Context overloads open the same pair of classes, but only the Activity one
     * gets the right-slide transition on phones.
     */
    public static void openAddHomework(Activity currentAct) {
        openActivity(currentAct, AddHomeworkActivity.class, AddHomeworkDialogActivity.class);
    }

    /**
     * Resolves to the Context overload of openActivity, so the screen starts with the default
     * animation on every device.
     */
    public static void openAddHomework(Context currentAct) {
        openActivity(currentAct, AddHomeworkActivity.class, AddHomeworkDialogActivity.class);
    }

    public static void openThemesChoices(Activity currentAct) {
        openActivity(currentAct, ThemesChoicesActivity.class, ThemesChoicesDialogActivity.class);
    }

    /**
     * A null list falls back to the plain overload with no extras, so the title is dropped as
     * well. Otherwise the array travels as its JSON text under "themelist", and the receiving
     * screen must parse it back from a string. The title goes under "title", even when it is null.
     */
    public static void openThemesChoices(Activity currentAct, String title, JSONArray optJSONArray) {
        if (optJSONArray == null) {
            openThemesChoices(currentAct);
        } else {
            Intent intent;
            if (BrasatoUtils.isTablet(currentAct)) {
                intent = new Intent(currentAct, ThemesChoicesDialogActivity.class);
            } else {
                intent = new Intent(currentAct, ThemesChoicesActivity.class);
            }
            intent.putExtra("themelist", optJSONArray.toString());
            intent.putExtra("title", title);
            openActivity(currentAct, intent);
        }
    }

    public static void openAddClassChoice(Activity currentAct) {
        openActivity(currentAct, AddClassChoiceActivity.class, AddClassChoiceDialogActivity.class);
    }

    public static void openManualAddClass(Activity currentAct) {
        openActivity(currentAct, AddClassManualActivity.class, AddClassManualDialogActivity.class);
    }

    public static void openAddClassTime(Activity currentAct) {
        openActivity(currentAct, AddClassTimeActivity.class, AddClassTimeDialogActivity.class);
    }

    public static void openFindSchool(Activity currentAct) {
        openActivity(currentAct, FindSchoolActivity.class, FindSchoolDialogActivity.class);
    }

    public static void openLogin(Activity currentAct) {
        openActivity(currentAct, LoginActivity.class, LoginDialogActivity.class);
    }

    public static void openSignup(final FragmentActivity fragmentActivity) {
        openActivity(fragmentActivity, SignupActivity.class, SignupDialogActivity.class);
    }

    public static void openBuildSchoolRequest(Activity currentAct) {
        openActivity(currentAct, SchoolBuildRequestActivity.class, SchoolBuildRequestDialogActivity.class);
    }

    /**
     * The cast to Context selects the Context overload of openActivity, so on phones this screen
     * opens without the slide transition, unlike most screens here.
     */
    public static void openKiipRewardEarned(Activity currentAct) {
        openActivity((Context) currentAct, KiipAwardedActivity.class, KiipAwardedDialogActivity.class);
    }

    /**
     * Same as above for callers typed as FragmentActivity; the cast again picks the Context
     * overload and its default animation.
     */
    public static void openKiipRewardEarned(FragmentActivity fragmentActivity) {
        openActivity((Context) fragmentActivity, KiipAwardedActivity.class, KiipAwardedDialogActivity.class);
    }

    /**
     * This method and openAbout below also cast to Context, so neither slides in on phones.
     */
    public static void openBlockScheduleSettings(Activity currentAct) {
        openActivity((Context) currentAct, SettingsBlockScheduleActivity.class, SettingsBlockScheduleDialogActivity.class);
    }

    public static void openAbout(Activity currentAct) {
        openActivity((Context) currentAct, AboutActivity.class, AboutDialogActivity.class);
    }

    /**
     * Both the dialog and the full-screen account class receive the boolean extra isFree set to
     * true. They then go through the Intent-based openActivity, so phones get the slide.
     */
    public static void openCreateAccountForFree(final FragmentActivity currentAct) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, CreateAccountDialogActivity.class);
        } else {
            intent = new Intent(currentAct, CreateAccountActivity.class);
        }
        intent.putExtra("isFree", true);
        openActivity(currentAct, intent);
    }

    public static void openFileUpload(final FragmentActivity currentAct, final String id, String type) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, UploadFileDialogActivity.class);
        } else {
            intent = new Intent(currentAct, UploadFileActivity.class);
        }
        // Both values are passed through unchanged as string extras under "id" and "type".
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        openActivity(currentAct, intent);
    }

    public static void openSearch(Activity currentAct, String query) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, SearchDialogActivity.class);
        } else {
            intent = new Intent(currentAct, SearchActivity.class);
        }
        // Setting ACTION_SEARCH and putting the text under SearchManager.QUERY gives the intent
        // the same shape as one delivered by platform search, so the target can read the query the
        // standard way.
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        openActivity(currentAct, intent);
    }

    /**
     * overridePendingTransition must come right after finish to replace the default closing
     * animation. The same right-slide resources used for opening are reused here.
     */
    public static void finishAndSlideOut(final Activity act) {
        act.finish();
        act.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }

    /**
     * Twin of the Activity version for callers typed as FragmentActivity.
     */
    public static void finishAndSlideOut(final FragmentActivity act) {
        act.finish();
        act.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }

    /**
     * CLEAR_TOP removes any activities stacked above an existing ClassesActivity and brings it to
     * the front, with NEW_TASK added alongside. The caller then finishes itself. The slide
     * transition here is applied on tablets too, unlike the openActivity helpers.
     */
    public static void openClassesPageOnFinish(final FragmentActivity currentAct) {
        Intent intent = new Intent(currentAct, ClassesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentAct.startActivity(intent);
        currentAct.finish();
        currentAct.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
    }


    /**
     * Context overload: it picks the same classes and sets the same "id" extra, but calls
     * startActivity on the context directly, so no transition is applied.
     */
    public static void openViewHomework(Context context, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(context)) {
            intent = new Intent(context, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(context, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void openViewHomework(Activity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(currentAct, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        openActivity(currentAct, intent);
    }

    public static void openViewClass(final FragmentActivity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, ClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(currentAct, ClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        openActivity(currentAct, intent);
    }

    /**
     * Delegates with a null id, so the help screen receives an "id" extra whose value is null.
     */
    public static void openBradaLor(final Activity currentAct) {
        openBradaLor(currentAct, null);
    }

    public static void openBradaLor(final FragmentActivity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, BradaLorDialogActivity.class);
        } else {
            intent = new Intent(currentAct, BradaLorActivity.class);
        }
        intent.putExtra("id", id);
        openActivity(currentAct, intent);
    }


    /**
     * Context overload of openViewClass: same class choice and "id" extra, started without any
     * custom transition.
     */
    public static void openViewClass(Context currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, ClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(currentAct, ClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        currentAct.startActivity(intent);
    }

    public static void openEditClass(FragmentActivity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, EditClassDialogActivity.class);
        } else {
            intent = new Intent(currentAct, EditClassActivity.class);
        }
        intent.putExtra("id", id);
        openActivity(currentAct, intent);
    }

    /**
     * Context overload of openEditClass, started directly with no transition.
     */
    public static void openEditClass(Context currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, EditClassDialogActivity.class);
        } else {
            intent = new Intent(currentAct, EditClassActivity.class);
        }
        intent.putExtra("id", id);
        currentAct.startActivity(intent);
    }

    /**
     * Opens the same edit-class screens as openEditClass and adds manageClassTimesOnly set to
     * true. No separate class-times screen is involved.
     */
    public static void openEditClassTimes(FragmentActivity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, EditClassDialogActivity.class);
        } else {
            intent = new Intent(currentAct, EditClassActivity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("manageClassTimesOnly", true);
        openActivity(currentAct, intent);
    }

    public static void openTeacherClass(final FragmentActivity currentAct, String id) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, TeacherClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(currentAct, TeacherClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        openActivity(currentAct, intent);
    }

    /**
     * Shared path for screens without extras. On tablets the dialog-styled class starts with the
     * default animation. On phones the full-screen class starts and then slides in from the right.
     * The Activity and FragmentActivity versions differ only in parameter type.
     */
    private static void openActivity(Activity currentAct, Class phonesclass, Class tabletsclass) {
        if (BrasatoUtils.isTablet(currentAct)) {
            Intent intent = new Intent(currentAct, tabletsclass);
            currentAct.startActivity(intent);
        } else {
            Intent intent = new Intent(currentAct, phonesclass);
            currentAct.startActivity(intent);
            currentAct.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }
    }

    private static void openActivity(FragmentActivity currentAct, Class phonesclass, Class tabletsclass) {
        if (BrasatoUtils.isTablet(currentAct)) {
            Intent intent = new Intent(currentAct, tabletsclass);
            currentAct.startActivity(intent);
        } else {
            Intent intent = new Intent(currentAct, phonesclass);
            currentAct.startActivity(intent);
            currentAct.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }
    }

    /**
     * A plain Context has no overridePendingTransition, so both branches just start the chosen
     * class.
     */
    private static void openActivity(Context currentAct, Class phonesclass, Class tabletsclass) {
        if (BrasatoUtils.isTablet(currentAct)) {
            Intent intent = new Intent(currentAct, tabletsclass);
            currentAct.startActivity(intent);
        } else {
            Intent intent = new Intent(currentAct, phonesclass);
            currentAct.startActivity(intent);
        }
    }


    /**
     * Used once an Intent with extras has been built. The transition is skipped on tablets, so
     * dialog screens keep their default animation.
     */
    public static void openActivity(Activity currentAct, Intent intent) {
        currentAct.startActivity(intent);
        if (!BrasatoUtils.isTablet(currentAct)) {
            currentAct.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }
    }


    /**
     * Passing 0 as the exit animation leaves the current screen without an exit animation while
     * the new one slides up. Unlike openActivity, this runs the same way on tablets and phones.
     */
    public static void openActivityFromBottom(final FragmentActivity currentAct, Intent intent) {
        currentAct.startActivity(intent);
        currentAct.overridePendingTransition(R.anim.fragment_slide_up_enter, 0);
    }

    /**
     * Twin of the Activity version above for FragmentActivity callers.
     */
    public static void openActivity(final FragmentActivity currentAct, Intent intent) {
        currentAct.startActivity(intent);
        if (!BrasatoUtils.isTablet(currentAct)) {
            currentAct.overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }
    }

    /**
     * The homework id is sent under the generic "id" key, the same key the view-homework screens
     * read from openViewHomework.
     */
    public static void openEditManualHomework(final FragmentActivity currentAct, String hwid) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, EditManualHomeworkDialogActivity.class);
        } else {
            intent = new Intent(currentAct, EditManualHomeworkActivity.class);
        }
        intent.putExtra("id", hwid);
        openActivity(currentAct, intent);

    }

    public static void openViewHomework(final FragmentActivity currentAct, String hwid) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(currentAct, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", hwid);
        openActivity(currentAct, intent);

    }

    /**
     * The teacher object is sent as its JSON text under "teacher", so the details screen has to
     * parse it back from a string.
     */
    public static void openTeacherDetails(final FragmentActivity currentAct, JSONObject teacher) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, SchoolTeacherDetailsDialogActivity.class);
        } else {
            intent = new Intent(currentAct, SchoolTeacherDetailsActivity.class);
        }
        intent.putExtra("teacher", teacher.toString());
        openActivity(currentAct, intent);

    }

    /**
     * Each extra is set only when non-null, so the school screen can check which of school and
     * school_slug it was given. Either or both may be absent.
     */
    public static void openSchoolDetails(final Activity currentAct, String school, String school_slug) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, SchoolDetailsDialogActivity.class);
        } else {
            intent = new Intent(currentAct, SchoolDetailsActivity.class);
        }
        if (school != null) {
            intent.putExtra("school", school);
        }
        if (school_slug != null) {
            intent.putExtra("school_slug", school_slug);
        }
        openActivity(currentAct, intent);
    }


    public static void openBuildTeacherRequest(final Activity currentAct, JSONObject school) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, SchoolBuildTeacherRequestDialogActivity.class);
        } else {
            intent = new Intent(currentAct, SchoolBuildTeacherRequestActivity.class);
        }


        // optString returns an empty string when key "s" is missing, so schoolSlug is always
        // present as an extra.
        intent.putExtra("schoolSlug", school.optString("s"));
        JSONArray sed = school.optJSONArray("sed");
        // The extra is left out when sed is missing or empty, rather than sent as an empty array.
        // For example, sed = ["a.edu","b.edu"] gives seds = {"a.edu","b.edu"}. A non-string
        // element becomes its string form through optString.
        if (sed != null && sed.length() > 0) {
            String[] seds = new String[sed.length()];
            for (int i = 0; i < sed.length(); i++) {
                seds[i] = sed.optString(i);
            }
            intent.putExtra("schoolEmailDomains", seds);
        }
        openActivity(currentAct, intent);
    }


    /**
     * Builds the tablet dialog frame: a full-size vertical LinearLayout with the themed header on
     * top and add_layout below it. Callers supply the title and, optionally, a view for the
     * header's actions group. hideActions and showActions later look up that same actions group by
     * id.
     */
    public static ViewGroup getDialogLayoutContainer(Activity activity, String title, ViewGroup saveItem) {
        ViewGroup dlg_hdr = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.tablet_dialog_header);
        ImageView dlgcloseimg = (ImageView)dlg_hdr.findViewById(R.id.dlg_close_img);
        // The close icon is recolored through themeDrawable to match the current theme.
        dlgcloseimg.setImageDrawable(BrasatoUtils.themeDrawable(dlgcloseimg.getDrawable(), activity));
        dlgcloseimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast back to Activity, so the hosting screen finishes with
                // the slide-out transition.
                finishAndSlideOut((Activity) v.getContext());
            }
        });
        ViewGroup syncspacer = (ViewGroup) dlg_hdr.findViewById(R.id.syncspacer);
        // The spacer strip in the header takes the primary theme color from ThemeHelper.
        syncspacer.setBackgroundColor(ThemeHelper.getPrimaryThemeHex(activity));
        TextView dlgtitletxt = (TextView)dlg_hdr.findViewById(R.id.dlg_title_txt);
        dlgtitletxt.setText(title);
        // With no saveItem, the actions group stays empty.
        if (saveItem != null) {
            LinearLayout actionsgrp = (LinearLayout)dlg_hdr.findViewById(R.id.actions);
            actionsgrp.addView(saveItem);
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(dlg_hdr);

        layout.addView(activity.getLayoutInflater().inflate(R.layout.add_layout));
        return layout;
    }

    /**
     * Does nothing when no view with id tablet_dlg_hdr is present in the activity.
     */
    public static void hideTitleBar(Activity act) {

        View v = act.findViewById(R.id.tablet_dlg_hdr);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * hideActions and showActions toggle the header actions group filled by
     * getDialogLayoutContainer. Both do nothing when no view with that id exists.
     */
    public static void hideActions(Activity act) {

        LinearLayout actionsgrp = (LinearLayout)act.findViewById(R.id.actions);
        if (actionsgrp != null) {
            actionsgrp.setVisibility(View.GONE);
        }
    }

    public static void showActions(FragmentActivity fragmentActivity) {
        LinearLayout actionsgrp = (LinearLayout)fragmentActivity.findViewById(R.id.actions);
        if (actionsgrp != null) {
            actionsgrp.setVisibility(View.VISIBLE);
        }
    }


    public static void setContentView(Activity activity, int layout) {
        // On tablets the layout goes into the dialog container when one is present
        if (BrasatoUtils.isTablet(activity)) {
            // When the content already holds a main_content group, the new layout is appended
            // inside it, so whatever surrounds that group stays in place. Otherwise it replaces
            // the whole content, as on phones.
            ViewGroup maingrp = (ViewGroup) activity.findViewById(R.id.main_content);
            if (maingrp != null) {
                maingrp.addView(activity.getLayoutInflater().inflate(layout));
            } else {
                activity.setContentView(layout);
            }
        } else {
            activity.setContentView(layout);
        }
    }


    /**
     * The theme object is sent as its JSON text under "themeobj" and has to be parsed by the
     * preview screen.
     */
    public static void openThemePreviewActivity(final Activity currentAct, JSONObject themeobj) {
        Intent intent;
        if (BrasatoUtils.isTablet(currentAct)) {
            intent = new Intent(currentAct, ThemePreviewDialogActivity.class);
        } else {
            intent = new Intent(currentAct, ThemePreviewActivity.class);
        }
        intent.putExtra("themeobj", themeobj.toString());
        openActivity(currentAct, intent);
    }



    /**
     * Prefers the dialog title view when one is present in the activity. Otherwise it falls back
     * to the action bar title through setCustomActionBarTitle.
     */
    public static void updateTitleText(BaseActivity act, String title) {
        TextView dlgtitletxt = (TextView)act.findViewById(R.id.dlg_title_txt);
        if (dlgtitletxt != null) {
            dlgtitletxt.setText(title);
        } else {
            act.setCustomActionBarTitle(title);
        }
    }
}
