/*
 * Binds the navigation menu that RewardsMenuActivity inflates from rewards_menu on every resume.
 * Each section entry opens its screen through the activity's launchAndFinish. The entry of the
 * screen shown now (currentScreen, which setCurrentScreen keeps) is marked selected and only closes
 * the drawer; on a large landscape screen the menu is a fixed side panel, so it does nothing there.
 * Sign in / sign up shows only without a user token and the sync button only with one.
 * The school button opens the school whose slug RewardsMenuActivity keeps in its tag. The themes
 * button opens the theme chooser, or without an account first offers to log in.
 */
package app.resources;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.common.AppUtils;
import app.planner.UserStore;

import com.renlavel.ActivityNavigator;
import com.renlavel.R;
import com.renlavel.RewardsMenuActivity;
import com.renlavel.account.AccountActivity;
import com.renlavel.activities.AnnouncementsActivity;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;
import com.renlavel.activities.SettingsActivity;
import com.renlavel.ui.UIUtils;

public abstract class NavHeaderBinder {
    public static String currentScreen;

    public static void bindNavHeader(View navMenu, final FragmentManager fm, boolean largeLandscape) {
        final boolean signedIn = !AppUtils.isBlank(UserStore.getUserToken(navMenu.getContext()));

        bindEntry(navMenu.findViewById(R.id.homework_btn), "homework", HomeworkActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.late_btn), "late", HomeworkLateActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.upcoming_btn), "upcoming", HomeworkUpcomingActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.calendar_btn), "calendar", CalendarActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.classes_btn), "classes", ClassesActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.announcements_btn), "announcements", AnnouncementsActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.settings_btn), "settings", SettingsActivity.class, largeLandscape);
        bindEntry(navMenu.findViewById(R.id.account_button), "account", AccountActivity.class, largeLandscape);

        navMenu.findViewById(R.id.signinup_button).setVisibility(signedIn ? View.GONE : View.VISIBLE);

        navMenu.findViewById(R.id.currentuser_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSchoolDetails((Activity) v.getContext(), null, (String) v.getTag());
            }
        });

        View sync = navMenu.findViewById(R.id.nav_sync);
        sync.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RewardsMenuActivity) v.getContext()).forceSync();
            }
        });

        navMenu.findViewById(R.id.nav_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (signedIn) {
                    ActivityNavigator.openThemesChoices((Activity) v.getContext());
                    return;
                }
                UIUtils.showDialogWithTwoButtons(v.getContext(), fm, null,
                        "A free account is needed to change themes.", "Ok", new UIUtils.DialogCallback() {
                            @Override
                            public void onSelected(com.rey.material.app.DialogFragment dialog) {
                                ActivityNavigator.openLogin((Activity) v.getContext());
                            }
                        }, "No Thanks", null);
            }
        });
    }

    /**
     * The entry for the screen shown now is selected; it closes the drawer on phones and has no
     * action on a large landscape screen. Every other entry opens its screen and finishes this one.
     */
    private static void bindEntry(View entry, String screen, final Class screenClass, boolean largeLandscape) {
        boolean current = screen.equals(currentScreen);
        entry.setSelected(current);
        if (current && largeLandscape) {
            entry.setOnClickListener(null);
        } else if (current) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RewardsMenuActivity) v.getContext()).closeDrawer();
                }
            });
        } else {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardsMenuActivity activity = (RewardsMenuActivity) v.getContext();
                    activity.launchAndFinish(activity, new Intent(activity, screenClass));
                }
            });
        }
    }
}
