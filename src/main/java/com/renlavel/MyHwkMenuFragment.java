/*
 * Builds the app's navigation menu. onCreateView inflates the menu layout and passes it to the
 * static setupMenu, which other callers can also run on an already inflated view with isTablet
 * set. setupMenu sizes the header to the action bar height and paints the themed background and
 * logo. It then wires each entry: entries other than the one named by the shared selectedFrag
 * start their activity through the host activity's transition, and the selected entry toggles the
 * sliding menu on phones. It also fills in today's date, shows or hides the sync and theme
 * buttons, and finishes with showGetHelpButton, which can take the theme button's place.
 */
package com.renlavel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasato.util.BrasatoUtils;
import com.brasato.widget.AlertDialog;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.koushikdutta.urlimageviewhelper.CustUrlImageViewHelper;
import com.renlavel.activities.AccountActivity;
import com.renlavel.activities.AnnouncementsActivity;
import com.renlavel.activities.CalendarActivity;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.activities.HomeworkLateActivity;
import com.renlavel.activities.HomeworkUpcomingActivity;
import com.renlavel.activities.SettingsActivity;
import com.renlavel.db.BradaLorStore;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.ThemeStore;
import com.renlavel.db.UsersStore;
import com.renlavel.homework.help.HHConsts;
import com.renlavel.ui.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;
import org.json.JSONObject;

public class MyHwkMenuFragment extends Fragment {
    /**
     * Static and shared by every instance, so constructing a menu fragment for a section changes
     * which entry counts as selected for any later setupMenu call. setupMenu calls equals on it,
     * so it must be non-null before the menu is set up.
     */
    public static String selectedFrag = null;

    /**
     * Leaves an existing selection untouched and only turns null into the empty string. No entry
     * name matches the empty string, so every entry then navigates instead of toggling.
     */
    public MyHwkMenuFragment() {
        if (selectedFrag == null) {
            selectedFrag = "";
        }
    }

    /**
     * Overwrites the shared selection for every later setupMenu call. The names setupMenu checks
     * are "homework", "classes", "calendar", "account", "announcements", "settings", "late" and
     * "upcoming". Any other string leaves every entry navigating.
     */
    public MyHwkMenuFragment(String sf) {
        selectedFrag = sf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.myhw_nav_layout);

        // Passes false, so the entry for the current section gets a listener that toggles the
        // sliding menu closed instead of reopening the same screen.
        setupMenu(v, false);
        return v;
    }

    /**
     * Tries the platform actionBarSize attribute first, then the app's own attribute of the same
     * name, and keeps 84 raw pixels only if neither resolves. complexToDimensionPixelSize converts
     * the resolved dimension with the display density; for example, 48dp at density 2.0 gives 96
     * pixels.
     */
    static int getActionBarHeight(Context c) {
        int actionBarHeight = 84; // fall back height so we don't make a huge
                                  // header
        TypedValue tv = new TypedValue();
        if (c.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
                true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    c.getResources().getDisplayMetrics());
        } else if (c.getTheme().resolveAttribute(R.attr.actionBarSize, tv,
                true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    c.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Replaces the header's layout params with LinearLayout params, so the header is expected to
     * sit inside a LinearLayout. The header then spans the full width and matches the action bar
     * height, which keeps the menu top aligned with the bar beside it.
     */
    static void setHeaderToActionBarHeight(View menuframe) {
        int actionBarHeight = getActionBarHeight(menuframe.getContext());
        ViewGroup menu_left_header = (ViewGroup) menuframe
                .findViewById(R.id.menu_left_header);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
        menu_left_header.setLayoutParams(lp2);
    }

    /**
     * Every listener below casts the clicked view's context to RewardsMenuActivity or
     * SlidingActivityBase, so the view must live in an activity of those types. With isTablet
     * true, the selected entry gets no new listener at all. setupMenu reads selectedFrag with
     * equals, so it must run after a constructor has set it.
     */
    public static void setupMenu(View v, boolean isTablet) {

        setHeaderToActionBarHeight(v);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.menu_linlayout);
        ImageView backimg = ((ImageView) v
                .findViewById(R.id.myhw_nav_imgbackground));
        // The "sbg" value of the current theme picks the background. When it is blank, the bundled
        // default drawable is used. Otherwise the primary theme colour fills the view behind the
        // image that CustUrlImageViewHelper loads from that URL.
        JSONObject themeobj = ThemeStore.getCurrentTheme(v.getContext());
        String imgurl = themeobj.optString("sbg");
        if ((BrasatoUtils.isBlankString(imgurl))) {
            backimg.setImageDrawable(v.getContext().getResources()
                    .getDrawable(R.drawable.default_theme_bg));
        } else {
            backimg.setBackgroundColor(ThemeHelper.getPrimaryThemeHex(v
                    .getContext()));
            CustUrlImageViewHelper.setCachedUrlDrawable(backimg, imgurl);
        }
        ImageView myhwlogo = ((ImageView) v.findViewById(R.id.myhomework_menu_logo));

        // The logo is tinted with the menu text colour, which is also used for the sync, theme and
        // help icons, so all of them match against the themed background.
        myhwlogo.setImageDrawable(BrasatoUtils.colorDrawable(
                R.drawable.myhomework_white_logo,
                ThemeHelper.getMenuTextHex(v.getContext()), v.getContext()));

        // Each entry follows the same pattern. When it is not the selected section, a click builds
        // an Intent for its activity and hands it to makeMenuEntryTransition. When it is selected,
        // a phone gets a listener that only toggles the sliding menu.
        LinearLayout hwkitem = (LinearLayout) v.findViewById(R.id.hwk_item);
        if (!selectedFrag.equals("homework")) {
            hwkitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, HomeworkActivity.class);

                    act.makeMenuEntryTransition(act, intent);
                }
            });
        } else {
            if (!isTablet) {
                hwkitem.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }
        LinearLayout classes_item = (LinearLayout) v
                .findViewById(R.id.classes_item);
        if (!selectedFrag.equals("classes")) {
            classes_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, ClassesActivity.class);

                    act.makeMenuEntryTransition(act, intent);
                }
            });
        } else {
            if (!isTablet) {
                classes_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }

        // SimpleDateFormat("MMM") gives the short month name in the default locale, and the day of
        // month is turned into text by appending "". For example, the seventh of March shows "Mar"
        // above "7". Both values are read once, when setupMenu runs.
        TextView monthtxt = ((TextView) v.findViewById(R.id.monthtxt));
        Calendar now = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        monthtxt.setText(month_date.format(now.getTime()));
        TextView daytxt = ((TextView) v.findViewById(R.id.daytxt));
        daytxt.setText(now.get(Calendar.DAY_OF_MONTH) + "");

        LinearLayout calendar_item = (LinearLayout) v
                .findViewById(R.id.calendar_item);
        if (!selectedFrag.equals("calendar")) {
            calendar_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, CalendarActivity.class);

                    act.makeMenuEntryTransition(act, intent);
                }
            });
        } else {
            if (!isTablet) {
                calendar_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }

        LinearLayout account_item = (LinearLayout) v
                .findViewById(R.id.account_item);
        if (!selectedFrag.equals("account")) {
            account_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, AccountActivity.class);

                    act.makeMenuEntryTransition(act, intent);
                }
            });
        } else {
            if (!isTablet) {
                account_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }
        LinearLayout announcements_item = (LinearLayout) v
                .findViewById(R.id.announcements_item);
        if (!selectedFrag.equals("announcements")) {
            announcements_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, AnnouncementsActivity.class);

                    act.makeMenuEntryTransition(act, intent);

                }
            });
        } else {
            if (!isTablet) {
                announcements_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }
        LinearLayout settings_item = (LinearLayout) v
                .findViewById(R.id.settings_item);
        if (!selectedFrag.equals("settings")) {
            settings_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());
                    Intent intent = new Intent(act, SettingsActivity.class);

                    act.makeMenuEntryTransition(act, intent);

                }
            });
        } else {
            if (!isTablet) {
                settings_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }
        // Unlike the other entries, the late entry checks MyHwStore.late_cnt at click time rather
        // than at setup time, so the count current when the user taps decides between navigating
        // and showing the dialog.
        LinearLayout late_item = (LinearLayout) v.findViewById(R.id.late_item);
        if (!selectedFrag.equals("late")) {
            late_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());

                    // The dialog branch runs when late_cnt is zero or less, so only a positive
                    // count opens the late list.
                    if (MyHwStore.late_cnt > 0) {
                        Intent intent = new Intent(act, HomeworkLateActivity.class);
                        act.makeMenuEntryTransition(act, intent);
                    } else {

                        // The dialog has only an Ok button, and that button just dismisses it, so
                        // the user stays on the current screen with the menu unchanged.
                        Dialog d = new AlertDialog.Builder(act)
                                .setTitle("Nothing Late")
                                .setMessage(
                                        "You don't have any late homework.")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.dismiss();

                                            }
                                        }).create();
                        d.show();

                    }
                }
            });
        } else {
            if (!isTablet) {
                late_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }
        LinearLayout upcoming_item = (LinearLayout) v
                .findViewById(R.id.upcoming_item);
        if (!selectedFrag.equals("upcoming")) {
            upcoming_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardsMenuActivity act = ((RewardsMenuActivity) view
                            .getContext());

                    // The upcoming list opens whenever MyHwStore.late_cnt is zero or more. The
                    // dialog below appears only for a negative count.
                    if (MyHwStore.late_cnt >= 0) {
                        Intent intent = new Intent(act, HomeworkUpcomingActivity.class);
                        act.makeMenuEntryTransition(act, intent);
                    } else {

                        Dialog d = new AlertDialog.Builder(act).setTitle("Nothing Upcoming")
                                .setMessage("You don't have any late homework.")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.dismiss();

                                            }
                                        }).create();
                        d.show();

                    }

                }
            });
        } else {
            if (!isTablet) {
                upcoming_item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((SlidingActivityBase) view.getContext()).toggle();
                    }
                });
            }
        }

        // Sync is delegated to the host activity's syncAndAlert, so the menu itself holds no sync
        // state.
        ImageButton sync = (ImageButton) v.findViewById(R.id.nav_sync);
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RewardsMenuActivity) view.getContext()).syncAndAlert();
            }
        });

        // A blank user token hides the sync button. Otherwise only its icon is tinted, and its
        // visibility is left as the layout set it, because this method never sets it back to
        // VISIBLE.
        if (BrasatoUtils.isBlankString(UsersStore.getUserToken(v.getContext()))) {
            sync.setVisibility(View.GONE);
        } else {
            sync.setImageDrawable(BrasatoUtils.colorDrawable(R.drawable.nav_sync,
                    ThemeHelper.getMenuTextHex(v.getContext()), v.getContext()));
        }

        final ImageButton theme = (ImageButton) v
                .findViewById(R.id.nav_theme);

        theme.setImageDrawable(BrasatoUtils.colorDrawable(R.drawable.brush,
                ThemeHelper.getMenuTextHex(v.getContext()), v.getContext()));

        // Without a token, the theme button keeps its layout visibility, but a click asks the user
        // to log in. Ok opens the login flow through NavDialogUtils, and No Thanks only dismisses
        // the dialog.
        if (BrasatoUtils.isBlankString(UsersStore.getUserToken(v.getContext()))) {
            theme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The click parameter v hides the outer view. v2 keeps the clicked view as a
                    // final local, so the nested Ok listener can reach its activity.
                    final View v2 = v;
                    Dialog d = new AlertDialog.Builder(
                            v.getContext())
                            .setMessage(
                                    "A free myHomework account is needed to change themes.")
                            .setNegativeButton("No Thanks",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            NavDialogUtils
                                                    .openLogin((Activity) v2
                                                            .getContext());
                                        }

                                    }).create();
                    d.show();

                }
            });
        } else {
            // With a token, the theme button is shown only when AdsActivity.hasAds is true and the
            // theme's "i" value is blank, "default", "pink" or "black". For example, a theme whose
            // "i" is "blue" hides the button even with ads on, and any theme hides it when there
            // are no ads.
            JSONObject curtheme = ThemeStore.getCurrentTheme(v.getContext());

            if (AdsActivity.hasAds(v.getContext())) {
                if (BrasatoUtils.isBlankStringAttribute(curtheme, "i")
                        || curtheme.optString("i").equals("default")
                        || curtheme.optString("i").equals("pink")
                        || curtheme.optString("i").equals("black")) {
                    theme.setVisibility(View.VISIBLE);
                    theme.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NavDialogUtils
                                    .openThemesChoices((Activity) view
                                            .getContext());
                        }
                    });
                } else {
                    theme.setVisibility(View.GONE);
                }
            } else {
                theme.setVisibility(View.GONE);
            }
        }
        // Must run last, because showGetHelpButton reads the theme button's visibility as decided
        // above and may hide it again.
        showGetHelpButton(v);
    }

    /**
     * Does nothing when the view has no nav_theme button. The help button is set up only when the
     * info object is non-null, its "ia" flag is true, and its "ghwt" value is non-blank. The help
     * button never hides itself here, so its starting visibility comes from the layout.
     */
    public static void showGetHelpButton(final View v) {
        ImageButton theme = (ImageButton) v
                .findViewById(R.id.nav_theme);
        ImageButton hwkhelp = (ImageButton) v
                .findViewById(R.id.nav_help);
        if (theme != null) {
            JSONObject hhinfo = BradaLorStore
                    .getHomeworkDetailsHelpInfo(v.getContext());

            if ((hhinfo != null)
                    && hhinfo.optBoolean("ia", false)
                    && (!BrasatoUtils.isBlankStringAttribute(hhinfo,
                                    "ghwt"))) {

                // A visible theme button gives up its slot unless the theme's "i" is blank or
                // "default". For example, "pink" hides the theme button and lets help appear,
                // while "default" keeps the theme button and leaves help unset.
                if (theme.getVisibility() == View.VISIBLE) { // change
                                                             // themes
                                                             // button?
                    JSONObject curtheme = ThemeStore
                            .getCurrentTheme(v.getContext());
                    if (!BrasatoUtils
                            .isBlankStringAttribute(curtheme, "i")
                            && !curtheme.optString("i").equals(
                                        "default")) {
                        theme.setVisibility(View.GONE);
                    }
                }
                // Help is wired only when the theme button is GONE, so the two buttons never both
                // get set up here. An INVISIBLE theme button matches neither check and leaves help
                // untouched.
                if (theme.getVisibility() == View.GONE) {
                    hwkhelp.setVisibility(View.VISIBLE);
                    hwkhelp.setImageDrawable(BrasatoUtils.colorDrawable(
                                    R.drawable.h_help_icon,
                                    ThemeHelper.getMenuTextHex(v
                                            .getContext()), v.getContext()));
                    hwkhelp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tracked event label is HHConsts.GA_HELP_BUTTON plus a suffix
                            // naming the device layout, so tablet and phone taps are counted
                            // separately. The help screen then opens from the clicked view's
                            // activity.
                            if (BrasatoUtils.isTablet(v.getContext())) {
                                App.getTracker(v.getContext())
                                        .trackEvent(
                                                v.getContext(),
                                                HHConsts.GA_CATEGORY,
                                                HHConsts.GA_HELP_BUTTON
                                                        + "tablet-leftsidemenu",
                                                HHConsts.GA_TOUCHED);
                            } else {
                                App.getTracker(v.getContext())
                                        .trackEvent(
                                                v.getContext(),
                                                HHConsts.GA_CATEGORY,
                                                HHConsts.GA_HELP_BUTTON
                                                        + "phone-slideoutmenu",
                                                HHConsts.GA_TOUCHED);
                            }
                            NavDialogUtils.openBradaLor((Activity) v
                                    .getContext());
                        }
                    });

                }
            }
        }
    }

}
