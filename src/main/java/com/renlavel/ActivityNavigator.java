/*
 * Routes the app to its screens and builds shared page chrome. Most open methods pick between a
 * full-screen activity and a dialog-styled counterpart based on AppUtils.isLargeScreenLandscape,
 * put the extras the target reads into an Intent, and start it through shared helpers. Those
 * helpers add the slide-in/slide-out animation pair only when the full-screen variant is used, so
 * dialog variants open without that override. The remaining helpers finish activities with the
 * same pair, place content inside a dialog frame or a header page, and show or hide views by id,
 * doing nothing when the id is absent. No fields are kept, so each call depends only on its
 * arguments and the screen check.
 */
package com.renlavel;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renlavel.account.AccountActivity;
import com.renlavel.account.CreateAccountActivity;
import com.renlavel.account.CreateAccountDialogActivity;
import com.renlavel.account.EditAccountActivity;
import com.renlavel.account.EditAccountDialogActivity;
import com.renlavel.activities.LoginActivity;
import com.renlavel.activities.LoginDialogActivity;
import com.renlavel.activities.SettingsBlockScheduleActivity;
import com.renlavel.activities.SettingsBlockScheduleDialogActivity;
import com.renlavel.activities.SignupActivity;
import com.renlavel.activities.SignupDialogActivity;
import com.renlavel.classes.AddClassChoiceActivity;
import com.renlavel.classes.AddClassChoiceDialogActivity;
import com.renlavel.classes.AddClassChoiceFromHomeworkActivity;
import com.renlavel.classes.AddClassChoiceFromHomeworkDialogActivity;
import com.renlavel.classes.AddClassManualActivity;
import com.renlavel.classes.AddClassManualDialogActivity;
import com.renlavel.classes.AddClassesManualActivity;
import com.renlavel.classes.AddClassesManualDialogActivity;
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
import com.renlavel.homework.view.ViewHomeworkActivity;
import com.renlavel.homework.view.ViewHomeworkDialogActivity;
import com.renlavel.parents.AddGuardianActivity;
import com.renlavel.parents.AddGuardianDialogActivity;
import com.renlavel.schools.SchoolDetailsActivity;
import com.renlavel.schools.SchoolDetailsDialogActivity;
import com.renlavel.search.SearchActivity;
import com.renlavel.search.SearchDialogActivity;
import com.renlavel.snoozed.SnoozedManyDialogActivity;
import com.renlavel.teachers.TeacherActivity;
import com.renlavel.teachers.TeacherDialogActivity;
import com.renlavel.themes.ThemePreviewDialogActivity;
import com.renlavel.themes.ThemesChoicesActivity;
import com.renlavel.themes.ThemesChoicesDialogActivity;
import com.renlavel.ui.ThemeColors;

import app.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared abstract so it cannot be created with new; every member is static and the class holds
 * no state.
 */
public abstract class ActivityNavigator {

    /**
     * Both strings go under the keys "id" and "type"; a null argument is still stored, as a key
     * with a null value, so the target cannot tell it apart from an unset extra by reading the
     * string alone.
     */
    public static void openUploadFile(FragmentActivity activity, String id, String type) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, UploadFileDialogActivity.class);
        } else {
            intent = new Intent(activity, UploadFileActivity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Carries no extras; the target opens in its default state.
     */
    public static void openFindSchool(Activity activity) {
        startActivityChoosingDialog(activity, FindSchoolActivity.class, FindSchoolDialogActivity.class);
    }

    /**
     * Delegates with a null question, so BradaLorActivity gets an "id" extra whose value is null.
     */
    public static void openBradaLor(Activity activity) {
        openBradaLor(activity, null);
    }

    /**
     * Always starts BradaLorActivity, with no dialog variant; the screen check happens only inside
     * startActivityWithTransition, where it decides whether the slide animation runs.
     */
    public static void openBradaLor(Activity activity, String question) {
        Intent intent = new Intent(activity, BradaLorActivity.class);
        intent.putExtra("id", question);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Same behavior as the Activity overload; callers whose static type is FragmentActivity bind
     * here and reach the FragmentActivity version of startActivityWithTransition.
     */
    public static void openBradaLor(FragmentActivity activity, String question) {
        Intent intent = new Intent(activity, BradaLorActivity.class);
        intent.putExtra("id", question);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Adds a boolean "fromTryItNowPrompt" next to the question, so the target can tell how it was
     * reached; other entry points leave this key unset.
     */
    public static void openBradaLorFromTryItNowPrompt(FragmentActivity activity, String question, boolean fromTryItNowPrompt) {
        Intent intent = new Intent(activity, BradaLorActivity.class);
        intent.putExtra("id", question);
        intent.putExtra("fromTryItNowPrompt", fromTryItNowPrompt);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Takes a plain Context, so no transition override is applied, and the dialog activity is
     * started on every screen size; the hwks string goes under "id".
     */
    public static void openSnoozedMany(Context context, String hwks) {
        Intent intent = new Intent(context, SnoozedManyDialogActivity.class);
        intent.putExtra("id", hwks);
        context.startActivity(intent);
    }

    public static void openLogin(Activity activity) {
        startActivityChoosingDialog(activity, LoginActivity.class, LoginDialogActivity.class);
    }

    public static void openAddClassManual(Activity activity) {
        startActivityChoosingDialog(activity, AddClassManualActivity.class, AddClassManualDialogActivity.class);
    }

    public static void openAddClassesManual(Activity activity) {
        startActivityChoosingDialog(activity, AddClassesManualActivity.class, AddClassesManualDialogActivity.class);
    }

    /**
     * Each identifier is added only when non-null, so the target finds a missing key, not a null
     * value, for whichever one the caller left out; passing both sends both.
     */
    public static void openSchoolDetails(Activity activity, String schoolIdAsString, String schoolSlug) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, SchoolDetailsDialogActivity.class);
        } else {
            intent = new Intent(activity, SchoolDetailsActivity.class);
        }
        if (schoolIdAsString != null) {
            intent.putExtra("school", schoolIdAsString);
        }
        if (schoolSlug != null) {
            intent.putExtra("school_slug", schoolSlug);
        }
        startActivityWithTransition(activity, intent);
    }

    /**
     * Sets ACTION_SEARCH and puts the query under SearchManager.QUERY, the standard pair a
     * searchable activity reads from its launching Intent.
     */
    public static void openSearch(Activity activity, String query) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, SearchDialogActivity.class);
        } else {
            intent = new Intent(activity, SearchActivity.class);
        }
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        startActivityWithTransition(activity, intent);
    }

    public static void openSignup(FragmentActivity activity) {
        startActivityChoosingDialog(activity, SignupActivity.class, SignupDialogActivity.class);
    }

    /**
     * The id goes under "id", the same key that most other openers here use for their main
     * identifier.
     */
    public static void openTeacherClassDetails(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, TeacherClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(activity, TeacherClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    /**
     * The teacher object travels as its JSON text under "teacher" and must be parsed again by the
     * target; a null teacherData throws NullPointerException on toString().
     */
    public static void openSchoolTeacherDetails(FragmentActivity activity, JSONObject teacherData) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, SchoolTeacherDetailsDialogActivity.class);
        } else {
            intent = new Intent(activity, SchoolTeacherDetailsActivity.class);
        }
        intent.putExtra("teacher", teacherData.toString());
        startActivityWithTransition(activity, intent);
    }

    /**
     * Activity overload; it behaves the same as the FragmentActivity one below and differs only in
     * which startActivityWithTransition overload it calls.
     */
    public static void openTeacher(Activity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, TeacherDialogActivity.class);
        } else {
            intent = new Intent(activity, TeacherActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    public static void openTeacher(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, TeacherDialogActivity.class);
        } else {
            intent = new Intent(activity, TeacherActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Both branches start ThemePreviewDialogActivity, so the screen check here only matters inside
     * startActivityWithTransition, where it decides whether the slide animation runs. A null theme
     * throws on toString().
     */
    public static void openThemePreview(Activity activity, JSONObject theme) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ThemePreviewDialogActivity.class);
        } else {
            intent = new Intent(activity, ThemePreviewDialogActivity.class);
        }
        intent.putExtra("themeobj", theme.toString());
        startActivityWithTransition(activity, intent);
    }

    /**
     * Opens the theme list with no "themelist" or "title" extras.
     */
    public static void openThemesChoices(Activity activity) {
        startActivityChoosingDialog(activity, ThemesChoicesActivity.class, ThemesChoicesDialogActivity.class);
    }

    /**
     * A null themes array falls back to the no-extras opener, and title is then dropped. Otherwise
     * the list is sent as JSON text under "themelist" with the title beside it.
     */
    public static void openThemesChoices(Activity activity, String title, JSONArray themes) {
        if (themes == null) {
            openThemesChoices(activity);
        } else {
            Intent intent;
            if (AppUtils.isLargeScreenLandscape(activity)) {
                intent = new Intent(activity, ThemesChoicesDialogActivity.class);
            } else {
                intent = new Intent(activity, ThemesChoicesActivity.class);
            }
            intent.putExtra("themelist", themes.toString());
            intent.putExtra("title", title);
            startActivityWithTransition(activity, intent);
        }
    }

    /**
     * Context overload: Context has no overridePendingTransition, so this path starts the activity
     * without the slide animation, on any screen size.
     */
    public static void openClassDetails(Context context, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(context)) {
            intent = new Intent(context, ClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(context, ClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * FragmentActivity overload of the same route; unlike the Context version it goes through
     * startActivityWithTransition, so the slide animation applies on the full-screen path.
     */
    public static void openClassDetails(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ClassDetailsDialogActivity.class);
        } else {
            intent = new Intent(activity, ClassDetailsActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Opens a single homework by id; the list mode below reuses the same two activities.
     */
    public static void openViewHomework(Activity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(activity, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    public static void openViewHomework(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(activity, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Same targets as openViewHomework, plus "isHwkList" set to true, which the viewer can read to
     * switch to list mode for the given id.
     */
    public static void openViewHomeworkList(Activity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(activity, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("isHwkList", true);
        startActivityWithTransition(activity, intent);
    }

    public static void openViewHomeworkList(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, ViewHomeworkDialogActivity.class);
        } else {
            intent = new Intent(activity, ViewHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("isHwkList", true);
        startActivityWithTransition(activity, intent);
    }

    /**
     * The animation override has to follow finish() directly to apply to this closing transition;
     * the same enter/exit pair is used as when opening.
     */
    public static void closeActivity(Activity activity) {
        activity.finish();
        // order is, newactivity in, current out
        activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
    }

    /**
     * On large landscape screens the dialog variant is expected to have already set a frame
     * holding R.id.dialog_content. The resource is inflated with no parent and appended there, so
     * the root's own layout_ attributes are not applied. If that frame is missing, or the screen
     * is small or portrait, the resource simply becomes the whole content view.
     */
    public static void setActivityContent(Activity activity, int resource) {
        if (AppUtils.isLargeScreenLandscape(activity)) {
            ViewGroup parent = (ViewGroup)activity.findViewById(R.id.dialog_content);
            if (parent != null) {
                View view = activity.getLayoutInflater().inflate(resource, null);
                parent.addView(view);
            } else {
                activity.setContentView(resource);
            }
        } else {
            activity.setContentView(resource);
        }
    }

    /**
     * FragmentActivity overload with the same finish-then-override order as the Activity version.
     */
    public static void closeActivity(FragmentActivity activity) {
        activity.finish();
        // order is, newactivity in, current out
        activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
    }

    /**
     * Makes R.id.content_container visible if the current layout has one. It is a no-op otherwise,
     * so it is safe to call from layouts without that container.
     */
    public static void showContentContainer(FragmentActivity activity) {
        LinearLayout contentContainer = (LinearLayout)activity.findViewById(R.id.content_container);
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a full page: a header layout whose finish_activity image becomes a theme-tinted close
     * button, whose header_content takes the primary theme color, and whose simple_header_title
     * shows title. The caller's container, if not null, is appended into content_container. Header
     * and a second inflated view are then stacked in a new vertical LinearLayout that fills its
     * parent. The header layout must contain those ids, or the next call on the null view throws.
     */
    public static ViewGroup buildPageLayout(Activity activity, String title, ViewGroup container) {
        ViewGroup top = (ViewGroup)activity.getLayoutInflater().inflate(2131493124, null);

        ImageView imageView = (ImageView)top.findViewById(R.id.finish_activity);
        imageView.setImageDrawable(AppUtils.tintDrawableWithTheme(imageView.getDrawable(), activity));
        // The listener casts the clicked view's context to Activity, so it relies on the header
        // having been inflated from this activity's inflater; closing goes through closeActivity
        // so the slide animation matches.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityNavigator.closeActivity((Activity)v.getContext());
            }
        });

        ViewGroup headerContent = (ViewGroup)top.findViewById(R.id.header_content);
        headerContent.setBackgroundColor(ThemeColors.getPrimaryColor(activity));

        TextView simpleHeaderTitleView = (TextView) top.findViewById(R.id.simple_header_title);
        simpleHeaderTitleView.setText(title);

        if (container != null) {
            LinearLayout contentContainer = (LinearLayout) top.findViewById(R.id.content_container);
            contentContainer.addView(container);
        }

        // The wrapper is created in code so header and footer stack vertically with MATCH_PARENT
        // on both axes, whatever the inflated layouts declare.
        LinearLayout topLevelLayout = new LinearLayout(activity);
        topLevelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        topLevelLayout.setOrientation(LinearLayout.VERTICAL);

        topLevelLayout.addView(top);

        // footer placed under the header
        View footer = activity.getLayoutInflater().inflate(2131492905, null);
        topLevelLayout.addView(footer);

        return topLevelLayout;
    }

    /**
     * Prefers the header title from buildPageLayout when the current layout has one; otherwise the
     * title goes to the activity's toolbar through setToolbarTitle.
     */
    public static void setActivityTitle(BaseActivity activity, String title) {
        TextView simpleHeaderTitleView = (TextView)activity.findViewById(R.id.simple_header_title);
        if (simpleHeaderTitleView != null) {
            simpleHeaderTitleView.setText(title);
        } else {
            activity.setToolbarTitle(title);
        }
    }

    /**
     * GONE, not INVISIBLE, so the hidden container also gives up its space in the layout; absent
     * ids are ignored.
     */
    public static void hideContentContainer(FragmentActivity activity) {
        LinearLayout contentContainer = (LinearLayout)activity.findViewById(R.id.content_container);
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides R.id.optional_activity_view with GONE when the layout has it; otherwise it does
     * nothing.
     */
    public static void hideOptionalView(Activity activity) {
        View optionalView = activity.findViewById(R.id.optional_activity_view);
        if (optionalView != null) {
            optionalView.setVisibility(View.GONE);
        }
    }

    /**
     * The override must follow startActivity to apply to that transition. It is skipped on large
     * landscape screens, where the dialog variant opens with no custom animation.
     */
    public static void startActivityWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // order is, newactivity in, current out
        if (!AppUtils.isLargeScreenLandscape(activity)) {
            activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
        }
    }

    /**
     * No extras are attached, so only screens that need no arguments go through here; the slide
     * pair is applied only on the full-screen branch.
     */
    private static void startActivityChoosingDialog(Activity activity, Class activityClass, Class activityDialogClass) {
        if (AppUtils.isLargeScreenLandscape(activity)) {
            activity.startActivity(new Intent(activity, activityDialogClass));
        } else {
            activity.startActivity(new Intent(activity, activityClass));
            // order is, newactivity in, current out
            activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
        }
    }

    /**
     * Context has no overridePendingTransition, so neither branch animates. Both
     * openSettingsBlockSchedule overloads use this, so that screen opens without the slide even on
     * small screens.
     */
    private static void startContextActivityChoosingDialog(Context context, Class activityClass, Class activityDialogClass) {
        if (AppUtils.isLargeScreenLandscape(context)) {
            context.startActivity(new Intent(context, activityDialogClass));
        } else {
            context.startActivity(new Intent(context, activityClass));
        }
    }

    /**
     * Same logic as the Activity overload above; FragmentActivity-typed callers bind here.
     */
    public static void startActivityWithTransition(FragmentActivity activity, Intent intent) {
        activity.startActivity(intent);
        // order is, newactivity in, current out
        if (!AppUtils.isLargeScreenLandscape(activity)) {
            activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
        }
    }

    /**
     * FragmentActivity twin of the Activity chooser; its only caller here is openSignup.
     */
    private static void startActivityChoosingDialog(FragmentActivity activity, Class activityClass, Class activityDialogClass) {
        if (AppUtils.isLargeScreenLandscape(activity)) {
            activity.startActivity(new Intent(activity, activityDialogClass));
        } else {
            activity.startActivity(new Intent(activity, activityClass));
            // order is, newactivity in, current out
            activity.overridePendingTransition(R.anim.screen_slide_in, R.anim.screen_slide_out);
        }
    }

    /**
     * Fades the new screen in and passes 0 as the exit animation, so the current screen gets no
     * exit animation. Unlike the other starters it does this on every screen size.
     */
    public static void startActivityWithFadeIn(FragmentActivity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.screen_fade_in, 0);
    }

    public static void openAddClassChoice(Activity activity) {
        startActivityChoosingDialog(activity, AddClassChoiceActivity.class, AddClassChoiceDialogActivity.class);
    }

    public static void openAddClassChoiceFromHomework(Activity activity) {
        startActivityChoosingDialog(activity, AddClassChoiceFromHomeworkActivity.class, AddClassChoiceFromHomeworkDialogActivity.class);
    }

    /**
     * The class id goes under "id", and "useLastSavedPrefs" is always true from this opener, so
     * the target can fill its form from previously saved choices.
     */
    public static void openAddClassTime(Activity activity, String cls) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, AddClassTimeDialogActivity.class);
        } else {
            intent = new Intent(activity, AddClassTimeActivity.class);
        }
        intent.putExtra("id", cls);
        intent.putExtra("useLastSavedPrefs", true);
        startActivityWithTransition(activity, intent);
    }

    /**
     * FragmentActivity overload with the same two extras as the Activity version.
     */
    public static void openAddClassTime(FragmentActivity activity, String cls) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, AddClassTimeDialogActivity.class);
        } else {
            intent = new Intent(activity, AddClassTimeActivity.class);
        }
        intent.putExtra("id", cls);
        intent.putExtra("useLastSavedPrefs", true);
        startActivityWithTransition(activity, intent);
    }

    public static void openAddHomework(Activity activity) {
        startActivityChoosingDialog(activity, AddHomeworkActivity.class, AddHomeworkDialogActivity.class);
    }

    /**
     * Takes an AccountActivity; the call binds to whichever startActivityChoosingDialog overload
     * matches its type, and both act alike.
     */
    public static void openAddGuardian(AccountActivity accountActivity) {
        startActivityChoosingDialog(accountActivity, AddGuardianActivity.class, AddGuardianDialogActivity.class);
    }

    /**
     * Goes through the Context chooser, so no slide animation runs here.
     */
    public static void openSettingsBlockSchedule(Activity activity) {
        startContextActivityChoosingDialog(activity, SettingsBlockScheduleActivity.class, SettingsBlockScheduleDialogActivity.class);
    }

    public static void openSettingsBlockSchedule(FragmentActivity activity) {
        startContextActivityChoosingDialog(activity, SettingsBlockScheduleActivity.class, SettingsBlockScheduleDialogActivity.class);
    }

    public static void openSchoolBuildRequest(Activity activity) {
        startActivityChoosingDialog(activity, SchoolBuildRequestActivity.class, SchoolBuildRequestDialogActivity.class);
    }

    /**
     * The school JSON uses the short keys "s" and "sed" named in the comment below. The slug is
     * read with optString, so a missing "s" never throws.
     */
    public static void openSchoolBuildTeacherRequest(Activity activity, JSONObject school) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, SchoolBuildTeacherRequestDialogActivity.class);
        } else {
            intent = new Intent(activity, SchoolBuildTeacherRequestActivity.class);
        }
        // s = slug, sed = email domains
        intent.putExtra("schoolSlug", school.optString("s"));
        // Domains are copied index for index into a String[]; a "sed" of two entries yields an
        // array of length 2. When "sed" is missing or empty, no "schoolEmailDomains" extra is
        // added at all.
        JSONArray sed = school.optJSONArray("sed");
        if (sed != null && sed.length() > 0) {
            String[] domains = new String[sed.length()];
            for (int j = 0; j < sed.length(); j++) {
                domains[j] = sed.optString(j);
            }
            intent.putExtra("schoolEmailDomains", domains);
        }
        startActivityWithTransition(activity, intent);
    }

    /**
     * Always marks the new account flow with "isFree" true; this opener has no other mode.
     */
    public static void openCreateAccount(FragmentActivity activity) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, CreateAccountDialogActivity.class);
        } else {
            intent = new Intent(activity, CreateAccountActivity.class);
        }
        intent.putExtra("isFree", true);
        startActivityWithTransition(activity, intent);
    }

    public static void openEditAccount(Activity activity) {
        startActivityChoosingDialog(activity, EditAccountActivity.class, EditAccountDialogActivity.class);
    }

    /**
     * Opens the class editor for the given id in its full mode.
     */
    public static void openEditClass(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, EditClassDialogActivity.class);
        } else {
            intent = new Intent(activity, EditClassActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Reuses the class editor but adds "manageClassTimesOnly" true, so the same screen can limit
     * itself to class times.
     */
    public static void openEditClassTimes(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, EditClassDialogActivity.class);
        } else {
            intent = new Intent(activity, EditClassActivity.class);
        }
        intent.putExtra("id", id);
        intent.putExtra("manageClassTimesOnly", true);
        startActivityWithTransition(activity, intent);
    }

    /**
     * Opens the editor for the homework with the given id, passed under "id".
     */
    public static void openEditManualHomework(FragmentActivity activity, String id) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(activity)) {
            intent = new Intent(activity, EditManualHomeworkDialogActivity.class);
        } else {
            intent = new Intent(activity, EditManualHomeworkActivity.class);
        }
        intent.putExtra("id", id);
        startActivityWithTransition(activity, intent);
    }
}
