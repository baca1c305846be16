package com.renlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.dayview.DayListFragment;

import com.renlavel.activities.CalendarActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.events.EnsureEventActivity;
import com.renlavel.events.EnsureNoSchoolActivity;
import com.rey.material.widget.DatePicker;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.TestServer;

/**
 * A new user, from the launcher, opens the calendar from the menu, adds an event on each of two
 * days and a no-school day, and finds each on its day of the calendar. Also holds the screen
 * helpers the other calendar and event tests use.
 */
@RunWith(PlannerTestRunner.class)
public class CalendarScenarioTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void newUserPlansTwoEventsAndANoSchoolDayOnTheCalendar() throws Exception {
        HomeworkActivity home = Screens.openNext(Robolectric.buildActivity(App.class).setup().get());
        Screens.settle();
        home.findViewById(R.id.calendar_btn).performClick();
        CalendarActivity cal = Screens.openNext(home);
        Screens.settle();
        Calendar first = daysFromNow(3), second = daysFromNow(5), free = daysFromNow(4);

        choose(cal, first);
        addEvent(cal, "Science fair", 9, 0);
        choose(cal, second);
        addEvent(cal, "Band practice", 15, 30);
        choose(cal, free);
        addFromMenu(cal, "Add No School Day");
        EnsureNoSchoolActivity noSchool = Screens.openNext(cal);
        clickAction(noSchool, R.id.menu_save);
        Screens.waitFor(noSchool::isFinishing);

        choose(cal, first);
        assertTrue(shownTexts(cal).contains("Science fair"));
        assertFalse(shownTexts(cal).contains("Band practice"));
        choose(cal, second);
        assertTrue(shownTexts(cal).contains("Band practice"));
        assertTrue(shownTexts(cal).contains(AppUtils.formatTimeOfDay(cal, 15, 30)));
        choose(cal, free);
        assertTrue(shownTexts(cal).contains("No School Day"));
        assertFalse(shownTexts(cal).contains("Science fair"));
    }

    private static void addEvent(CalendarActivity cal, String title, int hour, int minute) throws Exception {
        addFromMenu(cal, "Add Event");
        EnsureEventActivity editor = Screens.openNext(cal);
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        ((com.brasato.util.TimeEditText) editor.findViewById(R.id.start_time)).setHourMinute(hour, minute);
        clickAction(editor, R.id.action_save);
        Screens.waitFor(editor::isFinishing);
    }

    /** A day this many days ahead, at noon. */
    public static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c;
    }

    /** Taps a day in the calendar's month view; the day list below then shows that day. */
    public static void choose(CalendarActivity cal, Calendar day) throws InterruptedException {
        DatePicker picker = (DatePicker) ((ViewGroup) cal.findViewById(R.id.calendarFragment)).getChildAt(0);
        picker.setDate(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
        Screens.settle();
        assertEquals(AppUtils.formatDateCompact(day), dayList(cal).dayKey);
    }

    /** Opens the calendar's add menu and picks the entry with this title. */
    public static void addFromMenu(Activity activity, String title) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem add = menu.findItem(R.id.calendarToggle);
        ((MenuBuilder) menu).performItemAction(add, 0);
        SubMenu sub = add.getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            if (title.contentEquals(sub.getItem(i).getTitle())) ((MenuBuilder) sub).performItemAction(sub.getItem(i), 0);
        }
    }

    /** Taps the action view of a toolbar item, as the user taps Save or Edit. */
    public static void clickAction(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId).getActionView().performClick();
    }

    public static DayListFragment dayList(FragmentActivity cal) {
        return (DayListFragment) cal.getSupportFragmentManager().findFragmentByTag("hwkclassesFrag");
    }

    /** Taps the first row of the day list whose item has this title ("t", or "_t" for classes). */
    public static void tapRow(FragmentActivity cal, String title) {
        List items = dayList(cal).items;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = (JSONObject) items.get(i);
            if (title.equals(item.optString("t", item.optString("_t")))) {
                ListView list = ((StickyListHeadersListView) dayList(cal).getView()).getWrappedList();
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + items);
    }

    /** The texts of every row the day list shows, drawn through its adapter. */
    public static List<String> shownTexts(FragmentActivity cal) {
        StickyListHeadersListView list = (StickyListHeadersListView) dayList(cal).getView();
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) texts.addAll(texts(adapter.getView(i, null, list.getWrappedList())));
        return texts;
    }

    /** Every visible view under root, depth first, that is of this type. */
    public static <T> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The non-empty texts shown under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) if (view.getText().length() > 0) out.add(view.getText().toString());
        return out;
    }
}
