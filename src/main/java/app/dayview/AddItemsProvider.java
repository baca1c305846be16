/*
 * Builds the contents of an action-bar "add" submenu and starts the matching entry screen when an
 * item is tapped. The host sets the activity, an optional day key and whether to hide the
 * school-day items before the menu opens, and onPrepareSubMenu reads that state each time it
 * rebuilds the list. In class mode the menu offers adding a class. Otherwise it offers homework
 * and an event, plus a hall pass when the user has a hall-pass school. Unless hidden, the
 * no-school, late-start and early-release items follow in both modes, and all three go through one
 * helper that differs only in the type string.
 */
package app.dayview;

import app.planner.SchoolStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.renlavel.ActivityNavigator;
import com.renlavel.AdsActivity;
import com.renlavel.events.EnsureEventActivity;
import com.renlavel.events.EnsureEventDialogActivity;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.renlavel.events.EnsureNoSchoolDialogActivity;
import com.renlavel.homework.AddHomeworkActivity;
import com.renlavel.homework.AddHomeworkDialogActivity;

import app.common.AppUtils;

public class AddItemsProvider extends ActionProvider
{
    private Context context;
    
    androidx.fragment.app.DialogFragment fragmentManager;
    /**
     * Set only by the two-argument constructor; when true the submenu offers class creation
     * instead of the homework, hall pass and event items.
     */
    private boolean classMode;
    /**
     * Host activity used to start screens and to load the user's schools; it stays null until
     * setActivity is called, so it must be set before the submenu is prepared.
     */
    private Activity activity;
    /**
     * Optional day the new item belongs to; when null, no dayKey extra is sent to any entry
     * screen.
     */
    private String dayKey;
    /**
     * Set by hideSchoolDayItems and never cleared, so once hidden the three school-day items stay
     * hidden for this provider's lifetime.
     */
    private boolean schoolDayItemsHidden;
    
    public AddItemsProvider(final Context context) {
        super(context);
        this.fragmentManager = null;
        this.context = context;
    }
    
    public AddItemsProvider(final Context context, final boolean classMode) {
        super(context);
        this.fragmentManager = null;
        this.classMode = classMode;
        this.context = context;
    }
    
    @Override
    public boolean hasSubMenu() {
        return true;
    }
    
    @Override
    public View onCreateActionView() {
        return null;
    }
    
    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }
    
    @Override
    public void onPrepareSubMenu(final SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
        // Clears first because the submenu is rebuilt on every prepare; without it, items would be
        // added again each time the menu opens.
        subMenu.clear();
        if (this.classMode) {
            subMenu.add("Add Class").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    ActivityNavigator.openAddClassChoice(AddItemsProvider.this.getActivity());
                    return true;
                }
            });
        }
        else {
            subMenu.add("Add Homework").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    Intent intent;
                    // Large landscape screens get the dialog-styled activity and smaller ones get
                    // the full-screen one; openNoSchoolEntry and openEventEntry make the same
                    // choice.
                    if (AppUtils.isLargeScreenLandscape(AddItemsProvider.this.context)) {
                        intent = new Intent(AddItemsProvider.this.context, AddHomeworkDialogActivity.class);
                    }
                    else {
                        intent = new Intent(AddItemsProvider.this.context, AddHomeworkActivity.class);
                    }
                    // dayKey and the retLoc flag are attached together, and only when a day was
                    // set.
                    if (AddItemsProvider.this.dayKey != null) {
                        intent.putExtra("dayKey", AddItemsProvider.this.dayKey);
                        intent.putExtra("retLoc", 1);
                    }
                    ActivityNavigator.startActivityWithTransition(AddItemsProvider.this.getActivity(), intent);
                    return true;
                }
            });
            // The hall pass item appears only when SchoolStore finds a hall-pass school among the
            // user's schools; that lookup reads through the activity, so the activity must already
            // be set.
            if (SchoolStore.findHallPassSchool(SchoolStore.loadUserSchools(this.getActivity())) != null) {
                // The click handler casts the host to AdsActivity, so this item requires the
                // activity passed to setActivity to be one.
                subMenu.add("Add Hall Pass").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        ((AdsActivity)AddItemsProvider.this.getActivity()).showHallPassDialog();
                        return true;
                    }
                });
            }
            subMenu.add("Add Event").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    AddItemsProvider.this.openEventEntry();
                    return true;
                }
            });
        }
        // This group is added in class mode as well as in item mode.
        if (!this.schoolDayItemsHidden) {
            subMenu.add("Add No School Day").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    AddItemsProvider.this.openNoSchoolEntry("noschoolday");
                    return true;
                }
            });
            subMenu.add("Add Late Start").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    AddItemsProvider.this.openNoSchoolEntry("latestart");
                    return true;
                }
            });
            subMenu.add("Add Early Release").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    AddItemsProvider.this.openNoSchoolEntry("earlyrelease");
                    return true;
                }
            });
        }
    }
    
    public Activity getActivity() {
        return this.activity;
    }
    
    /**
     * Receives "noschoolday", "latestart" or "earlyrelease" from the menu handlers and forwards it
     * as the noschooltype extra, so one entry screen serves all three.
     */
    void openNoSchoolEntry(final String noschooltype) {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(this.context)) {
            intent = new Intent(this.context, EnsureNoSchoolDialogActivity.class);
        }
        else {
            intent = new Intent(this.context, EnsureNoSchoolActivity.class);
        }
        final String dayKey = this.dayKey;
        if (dayKey != null) {
            intent.putExtra("dayKey", dayKey);
        }
        intent.putExtra("noschooltype", noschooltype);
        ActivityNavigator.startActivityWithTransition(this.getActivity(), intent);
    }
    
    void openEventEntry() {
        Intent intent;
        if (AppUtils.isLargeScreenLandscape(this.context)) {
            intent = new Intent(this.context, EnsureEventDialogActivity.class);
        }
        else {
            intent = new Intent(this.context, EnsureEventActivity.class);
        }
        final String dayKey = this.dayKey;
        if (dayKey != null) {
            intent.putExtra("dayKey", dayKey);
        }
        ActivityNavigator.startActivityWithTransition(this.getActivity(), intent);
    }
    
    public void setActivity(final Activity activity) {
        this.activity = activity;
    }
    
    public void setDayKey(final String dayKey) {
        this.dayKey = dayKey;
    }
    
    public void hideSchoolDayItems() {
        this.schoolDayItemsHidden = true;
    }
}
