/*
 * Holds the planner's homework, classes, user settings and announcements as static JSON arrays
 * loaded from SharedPreferences, and derives lookup indexes from them for the list, calendar and
 * widget screens. ensureLoaded drives rebuildIndexes, which fills classesById, the two schedule
 * maps and homeworkByDate, stamps underscore-prefixed display fields onto each record and
 * refreshes the widget preferences. Query methods read those shared statics and trigger a load
 * when their array or index is still null. The save and remove methods edit the arrays in place,
 * optionally persist them and queue server changes through ChangeTracker, so indexes only reflect
 * edits after the next rebuild.
 */
package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.activities.OrientationActivity;
import com.renlavel.events.EnsureNoSchoolActivity;

import app.common.AppUtils;
import app.event.view.EventCacheTask;
import app.homework.HomeworkGroupAdapter;
import app.homework.HomeworkUtils;
import ui.announcements.AnnouncementDateComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never instantiated; every member is static, so all screens share one copy of the data and
 * indexes. The three static synchronized methods share the class lock, while the other readers and
 * writers take no lock.
 */
public abstract class HomeworkStore {
    /**
     * Raw homework records as persisted under "hwks". rebuildIndexes adds derived "_" fields to
     * these same objects, so saveHomework serializes those fields too.
     */
    public static JSONArray homeworkArray;
    /**
     * Raw class records persisted under "classes"; each record's "w" array of schedules feeds the
     * schedule indexes.
     */
    public static JSONArray classesArray;
    /**
     * Settings wrapper array; getUserSettings and saveUserSettings treat only element 0 as
     * meaningful and keep the array at one entry.
     */
    public static JSONArray settingsArray;
    public static JSONArray announcementsArray;
    /**
     * Maps a yyyyMMdd day key to an object whose "hwks" array lists the homework and events
     * falling on that day. One repeating item or multi-day event can sit under many keys. Rebuilt
     * from scratch by every rebuildIndexes call.
     */
    public static Map homeworkByDate;
    /**
     * Class id "i" to class record, replaced at the end of rebuildIndexes; the first rebuild
     * already fills it after its class loop. Null until the first rebuild, which
     * isDayInClassRange treats as no class being in range.
     */
    public static HashMap classesById;
    /**
     * Maps a schedule key such as "PW1MON", "TW2FRI" or "BD3" to an object whose "_l" array holds
     * the day entries filed under it by indexDayEntry.
     */
    public static Map scheduleByPeriodKey;
    /**
     * Maps a yyyyMMdd day key to an "_l" array of alternating-week entries whose concrete dates
     * come from computeRepeatDates.
     */
    public static Map scheduleByDate;
    /**
     * Set from the "das" setting, or from "begin_block_cycle_date" when "das" is blank, during
     * rebuildIndexes, and directly by the schedule-setting savers.
     */
    public static Calendar semesterStart;
    public static JSONArray blockSchedule;
    /**
     * Mirrors the "showcomphwk" setting; when false the list builders drop completed items.
     * rebuildIndexes resets it from settings on every pass.
     */
    public static boolean showCompleted = true;
    /**
     * Counts of incomplete items whose due status is upcoming or due, written by rebuildIndexes
     * and copied into the widget preferences.
     */
    public static int upcomingCount;
    public static int dueCount;
    /**
     * The "ls" settings value read on the last rebuild; markSynced writes a fresh one.
     */
    public static String lastUpdated;
    /**
     * Replaced with a new list on every getAllHomework call, so a reference kept from an earlier
     * call does not see later changes.
     */
    static ArrayList allHomeworkCache;
    /**
     * Last values read back by getWidgetInfo.
     */
    static JSONArray widgetHomework;
    static JSONObject widgetInfo;
    /**
     * Display names keyed by the string form of an item's "y" type code; setTypeAndCompletion
     * reads "_type_disp" from here, and the LinkedHashMap keeps the listed order for pickers.
     */
    public static final Map typeNames = new LinkedHashMap() {
        {
            put("-1", "None");
            put("1", "Homework");
            put("2", "Test");
            put("3", "Study");
            put("4", "Read");
            put("5", "Paper");
            put("6", "Presentation");
            put("7", "Lab");
            put("8", "Final");
            put("9", "Midterm");
            put("10", "Quiz");
            put("11", "Project");
            put("12", "Workbook");
            put("13", "Other");
            put("14", "Lesson");
        }
    };
    /**
     * Labels for the "q" priority codes. buildPriorityGroups gives codes 1 to 3 their own groups
     * and puts every other code, including 4, under "Other".
     */
    public static final Map priorityNames = new LinkedHashMap() {
        {
            put("-1", "None");
            put("1", "High");
            put("2", "Medium");
            put("3", "Low");
            put("4", "Next");
        }
    };
    /**
     * Reminder choice codes and their labels, kept in display order by the LinkedHashMap.
     */
    public static final Map reminderNames = new LinkedHashMap() {
        {
            put("-1", "None");
            put("a:0", "When Due");
            put("a:1", "1 Hour Before");
            put("a:2", "2 Hours Before");
            put("n:1", "Night Before");
            put("d:1", "1 Day Before");
            put("d:2", "2 Days Before");
            put("d:3", "3 Days Before");
            put("d:4", "4 Days Before");
            put("d:5", "5 Days Before");
            put("d:6", "6 Days Before");
            put("w:1", "1 Week Before");
            put("w:2", "2 Weeks Before");
            put("w:3", "3 Weeks Before");
            put("c", "Pick Date & Time");
        }
    };
    /**
     * Duration choices keyed by a millisecond count as text, so "300000" is 300000 / 60000 = 5
     * minutes and "86400000" is 24 hours; "-1" means none.
     */
    public static final Map reminderDurations = new LinkedHashMap() {
        {
            put("-1", "None");
            put("300000", "5 minutes");
            put("600000", "10 minutes");
            put("900000", "15 minutes");
            put("1800000", "30 minutes");
            put("3600000", "1 hour");
            put("7200000", "2 hours");
            put("10800000", "3 hours");
            put("21600000", "6 hours");
            put("43200000", "12 hours");
            put("86400000", "24 hours");
        }
    };
    /**
     * Repeat choice codes and their labels in display order.
     */
    public static final Map repeatNames = new LinkedHashMap() {
        {
            put("-1", "None");
            put("everyday", "Every Day");
            put("everyweekday", "Every Weekday (Mon - Fri)");
            put("everyweek", "Every Week");
            put("biweekly", "Every Other Week");
            put("everymonth", "Every Month");
        }
    };
    static Date cutoffDate = new Date(2017 - 1900, 8, 6);
    /**
     * Type codes counted as major items for the upcoming-week list; against typeNames these are
     * Test, Paper, Presentation, Final, Midterm, Quiz and Project.
     */
    private static int[] eventTypeIds = {2, 5, 6, 8, 9, 10, 11};
    static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    /**
     * dateTimeFormat and dateTimeSecondsFormat start in the default time zone and are switched to
     * UTC the first time parseDateWithZone runs with useUTC, staying UTC for every later caller
     * because they are shared statics.
     */
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Produces the yyyyMMdd keys used by homeworkByDate and scheduleByDate, in the device's
     * default time zone.
     */
    public static SimpleDateFormat dayKeyFormat = new SimpleDateFormat("yyyyMMdd");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Splits an "H:mm" start time into {hour, minute}; "08:30" gives {8, 30}. A value without a
     * colon, such as a missing start time read with optString, yields {0, 0}, meaning midnight.
     * Both parts must be plain integers or Integer.parseInt throws.
     */
    private static int[] parseTimeOfDay(String parse) {
        if (parse.contains(":")) {
            int[] ret = new int[2];
            String[] times = parse.split(":");
            ret[0] = Integer.parseInt(times[0]);
            ret[1] = Integer.parseInt(times[1]);
            return ret;
        }
        return new int[]{0, 0};
    }

    /**
     * Decides whether the class with this id has a date range covering the day in sCal. Teacher
     * classes keep their range in "s"/"e", others in "sd"/"ed"; with neither set the class is
     * always in range. Each bound is checked two ways: equality of compact day strings, so the
     * boundary day counts whatever the clock time, and an instant comparison for days in between.
     */
    private static boolean isDayInClassRange(String entryInstance, Calendar sCal) {

        // Before the first rebuild no class is known, so nothing is in range.
        if (classesById == null) {
            return false;
        }
        boolean ret = false;
        JSONObject clsObj = (JSONObject) classesById.get(entryInstance);

        String s = clsObj.optBoolean("_isTeacher", false) ? clsObj.optString("s") : clsObj.optString("sd");
        String e = clsObj.optBoolean("_isTeacher", false) ? clsObj.optString("e") : clsObj.optString("ed");

        if (AppUtils.isEmptyOrNull(s) && AppUtils.isEmptyOrNull(e)) {
            ret = true; // no restraints provided
        }
        else {
            String start = null;
            String end = null;
            Calendar cstart = null;
            Calendar cend = null;

            // Each present bound is parsed as UTC and reformatted to a compact day string for the
            // same-day equality test below.
            if (!AppUtils.isEmptyOrNull(s)) {
                cstart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date stDate = AppUtils.parseUtcDate(s);
                cstart.setTime(stDate);
                start = AppUtils.formatDateCompact(cstart);
            }
            if (!AppUtils.isEmptyOrNull(e)) {
                cend = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cend.setTime(AppUtils.parseUtcDate(e));
                end = AppUtils.formatDateCompact(cend);
            }
            String dayToCheck = AppUtils.formatDateCompact(sCal);

            //Only have one date key and not the other so just need to check dates
            if (start != null && end == null) {
                ret = start.equals(dayToCheck) || sCal.getTimeInMillis() >= cstart.getTimeInMillis();
            }
            else if (start == null && end != null) {
                ret = end.equals(dayToCheck) || sCal.getTimeInMillis() <= cend.getTimeInMillis();
            }
            //They are both present
            else if (start.equals(dayToCheck) || end.equals(dayToCheck) || ((sCal.getTimeInMillis() >= cstart.getTimeInMillis()) && sCal.getTimeInMillis() <= cend.getTimeInMillis())) {
                ret = true;
            }

            boolean logging = App.logNotifications;
        }

        return ret;
    }

    /**
     * Builds the ordered "Classes" section for one day: the day's events, then classes under the
     * period key, block key and third key bKay, then the day's alternating-week entries, sorted by
     * ScheduleComparator and followed by optional marker rows. Every row is tagged "_groupId" 2
     * and "_group" "Classes". A non-null evtArr reuses already loaded events; null fetches them
     * through UserEventsStore. The result is never empty: with nothing found it holds one
     * "_isempty" placeholder.
     */
    public static ArrayList getEventsAndClassesByDay(Context context, Calendar sCal, String periodKey, String blockKey,
                                                     String bKay, boolean includeTodayIfNoSchool, JSONArray evtArr) {
        if (App.logNotifications) Log.d("MyHwStore", "Entering getEventsAndClassesByDay:" + periodKey + "-" + blockKey);
        ArrayList ret = new ArrayList();
        // The null check is on scheduleByPeriodKey, but ensureLoaded rebuilds every index,
        // including scheduleByDate and classesById used below.
        if (scheduleByPeriodKey == null) ensureLoaded(context);

        String dateKey = AppUtils.formatDateCompact(sCal);
        boolean isNoSchool = false;

        JSONArray evtArray = evtArr == null ? UserEventsStore.getNotifiedEventsForDay(context, UserStore.getAuthToken(context),
                dateKey) : evtArr;
        Date lateDate = null;
        Date earlyDate = null;

        // Events of type noschoolday, earlyrelease or latestart set the flags that filter classes
        // below; every event, whatever its type, is tagged and added.
        for (int k = 0; k < evtArray.length(); k++) {
            try {
                JSONObject evt = evtArray.optJSONObject(k);
                String evtType = EnsureNoSchoolActivity.defaultType(evt);
                if ("noschoolday".equals(evtType)) isNoSchool = true;
                else if ("earlyrelease".equals(evtType)) {
                    // The early-release cut-off comes from the event's "d" field, while the
                    // late-start time comes from "et".
                    earlyDate = AppUtils.parseUtcDate(evt.optString("d"));
                }
                else if ("latestart".equals(evtType)) {
                    lateDate = AppUtils.parseUtcDate(evt.optString("et"));
                }

                // The tags are written onto the event object itself, so they remain on it after
                // this call.
                evt.put("_groupId", 2);
                evt.put("_group", "Classes");
                evt.put("_isEvent", true);

                ret.add(evt);
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // On a no-school day only the events are shown and all class lookups are skipped.
        if (isNoSchool) return ret;

        //look for all schedules for this period - add them to ret array after checking date ranges
        if (scheduleByPeriodKey.containsKey(periodKey)) {
            // Each "_l" entry is a day entry stamped by indexPeriodSchedule or indexTimeSchedule,
            // whose "_i" holds the class id checked for range.
            JSONObject td = (JSONObject) scheduleByPeriodKey.get(periodKey);
            try {
                JSONArray clsArr = td.getJSONArray("_l");
                for (int i = 0; i < clsArr.length(); i++) {
                    JSONObject item = clsArr.getJSONObject(i);
                    String entryInstance = item.getString("_i");
                    if (isDayInClassRange(entryInstance, sCal)) {
                    // Late start wins when both a late-start and an early-release event exist. A
                    // class survives a late start only when its start time "b" on this date falls
                    // strictly after the late-start instant: with school starting at 10:00, a
                    // class at 08:00 is dropped and one at 10:30 stays.
                    if (lateDate != null){
                        String sTm = item.optString("b");
                        int[] tms = parseTimeOfDay(sTm);
                        // The class start is rebuilt on the viewed date from dateKey plus the
                        // {hour, minute} pair, so only the time of day in "b" matters.
                        Calendar startCal = AppUtils.parseDateTimeWithTime(AppUtils.compactToDashedDate(dateKey), tms);
                        if (startCal.getTimeInMillis() > lateDate.getTime()){
                            item.put("_groupId", 2);
                            item.put("_group", "Classes");
                            ret.add(item);
                        }
                    }
                    else if (earlyDate != null){
                        String sTm = item.optString("b");
                        int[] tms = parseTimeOfDay(sTm);
                        Calendar startCal = AppUtils.parseDateTimeWithTime(AppUtils.compactToDashedDate(dateKey), tms);
                        if (startCal.getTimeInMillis() < earlyDate.getTime()){
                            item.put("_groupId", 2);
                            item.put("_group", "Classes");
                            ret.add(item);
                        }
                    }
                    else{
                        item.put("_groupId", 2);
                        item.put("_group", "Classes");
                        ret.add(item);
                    }
                    }
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        //add classes scheduled for this block day after checking date ranges
        String entryInstance;
        boolean blockClassesFound = false;
        // Block-day classes skip the late-start and early-release filters; blockClassesFound later
        // decides whether the block-day marker row is added.
        if (scheduleByPeriodKey.containsKey(blockKey)) {
            JSONObject td = (JSONObject) scheduleByPeriodKey.get(blockKey);
            try {
                JSONArray clsArr = td.getJSONArray("_l");
                for (int i = 0; i < clsArr.length(); i++) {
                    JSONObject item = clsArr.getJSONObject(i);
                    entryInstance = item.getString("_i");
                    if (isDayInClassRange(entryInstance, sCal)) {
                        item.put("_groupId", 2);
                        item.put("_group", "Classes");
                        ret.add(item);
                        blockClassesFound = true;
                    }
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        //add classes filed under the third key after checking date ranges
        if (scheduleByPeriodKey.containsKey(bKay)) {
            JSONObject td = (JSONObject) scheduleByPeriodKey.get(bKay);
            try {
                JSONArray clsArr = td.getJSONArray("_l");
                for (int i = 0; i < clsArr.length(); i++) {
                    JSONObject item = clsArr.getJSONObject(i);
                    entryInstance = item.getString("_i");
                    if (isDayInClassRange(entryInstance, sCal)) {
                        item.put("_groupId", 2);
                        item.put("_group", "Classes");
                        ret.add(item);
                    }
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        boolean week1Found = false;
        boolean week2Found = false;
        // Alternating-week entries for this exact date, already limited to their date range by
        // computeRepeatDates. "_weeknum" records which week list each came from, for the
        // not-this-week marker. Only entries marked "_timeschedforday" go through the late-start
        // and early-release filters; period-based entries are always added.
        if (scheduleByDate.containsKey(dateKey)) {
            JSONObject td = (JSONObject) scheduleByDate.get(dateKey);
            try {
                JSONArray clsArr = td.getJSONArray("_l");
                for (int i = 0; i < clsArr.length(); i++) {
                    JSONObject item = clsArr.getJSONObject(i);
                    if (item.optInt("_weeknum", -1) == 1) week1Found = true;
                    else if (item.optInt("_weeknum", -1) == 2) week2Found = true;

                    if (item.optBoolean("_timeschedforday")) {
                        if (lateDate != null){
                            String sTm = item.optString("b");
                            int[] tms = parseTimeOfDay(sTm);
                            Calendar startCal = AppUtils.parseDateTimeWithTime(AppUtils.compactToDashedDate(dateKey), tms);
                            if (startCal.getTimeInMillis() > lateDate.getTime()){
                                item.put("_groupId", 2);
                                item.put("_group", "Classes");
                                ret.add(item);
                            }
                        }
                        else if (earlyDate != null){
                            String sTm = item.optString("b");
                            int[] tms = parseTimeOfDay(sTm);
                            Calendar startCal = AppUtils.parseDateTimeWithTime(AppUtils.compactToDashedDate(dateKey), tms);
                            if (startCal.getTimeInMillis() < earlyDate.getTime()){
                                item.put("_groupId", 2);
                                item.put("_group", "Classes");
                                ret.add(item);
                            }
                        }
                        else{
                            item.put("_groupId", 2);
                            item.put("_group", "Classes");
                            ret.add(item);
                        }
                    }
                    else {
                        item.put("_groupId", 2);
                        item.put("_group", "Classes");
                        ret.add(item);
                    }
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }


        // Sorting runs before the marker rows are appended, so markers always come last.
        if (ret.size() > 0) {
            Collections.sort(ret, new ScheduleComparator(periodKey, blockKey, bKay));
        }

        // Marker rows carry no class data; the view reads their "_notthisblockday" and
        // "_notthisweek" values.
        if (includeTodayIfNoSchool) {
            try {
                if (blockKey != null && blockClassesFound) {
                    JSONObject no = new JSONObject();
                    no.put("_groupId", 2);
                    no.put("_group", "Classes");
                    // Block keys have the form "BD" plus a number, as built by indexBlockDay:
                    // "BD3" splits on "D" into ["B", "3"], giving block day 3.
                    int blockDay = Integer.parseInt(blockKey.split("D")[1]);
                    JSONObject bd = findBlockDay(context, blockDay);
                    // An unknown block day falls back to an empty object, so the marker gets no
                    // "l" label.
                    if (bd == null) bd = new JSONObject();
                    // The block-day marker is added only when AppUtils.hasSchoolInfo reports no
                    // school information.
                    if (!AppUtils.hasSchoolInfo(context)) {
                        no.put("_notthisblockday", bd.optString("l"));
                        ret.add(no);
                    }
                }
                else {
                    if (App.debugLogging) Log.e("MyHwStore", "Why is today set and Block Day null?");
                }

                // A week marker is added only when exactly one of the two alternating weeks
                // matched; both or neither adds nothing.
                if (week1Found || week2Found) {
                    JSONObject no2 = new JSONObject();
                    no2.put("_groupId", 2);//Same GroupId as todays classes
                    no2.put("_group", "Classes");

                    if (week1Found && !week2Found) {
                        no2.put("_notthisweek", 1);
                        ret.add(no2);
                    }

                    else if (!week1Found && week2Found) {
                        no2.put("_notthisweek", 2);
                        ret.add(no2);
                    }
                }
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Guarantees at least one row so the Classes section still renders its empty state.
        if (ret.size() == 0) {
            JSONObject empty = new JSONObject();
            try {
                empty.put("_isempty", true);
                empty.put("_groupId", 2);
                empty.put("_group", "Classes");
            }
            catch (JSONException e1) {
                e1.printStackTrace();
            }
            ret.add(empty);
        }

        boolean logging = App.logNotifications;

        return ret;

    }

    /**
     * Resets the stored payment record to an empty JSON object, after which hasPaid reads no
     * "haspaid" flag and returns false.
     */
    public static void clearPayment(Context context) {
        ServerSync.saveStringPref(context, "payment", "{}");
    }

    /**
     * Reads the JSON under "payment" in the "payment" preference file and returns its "haspaid"
     * flag; a missing record or unparsable text yields false.
     */
    public static boolean hasPaid(Context context) {
        SharedPreferences settings = context.getSharedPreferences("payment", Context.MODE_PRIVATE);
        JSONObject jsonObject;
        boolean hasPaid = false;
        try {
            jsonObject = new JSONObject(settings.getString("payment", "{}"));
            hasPaid = jsonObject.optBoolean("haspaid");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return hasPaid;
    }

    /**
     * Type code 14 is "Lesson" in typeNames.
     */
    public static boolean isLessonType(int type) {
        return type == 14;
    }

    /**
     * Complete when status "s" is 2. A lesson-type item whose "_due_status" is "due" is also
     * complete when its "c" date is before cutoffDate, or otherwise when its "f" field is
     * non-empty. Every other case, including an unparsable or missing "c", counts as incomplete.
     */
    public static boolean isComplete(JSONObject item) {
        try {
            if (item.has("s") && item.getInt("s") == 2) {
                return true;
            }
            if (isLessonType(item.optInt("y")) && "due".equals(item.opt("_due_status"))) {
                if (parseDueDate(item.getString("c")).before(cutoffDate)) {
                    return true;
                }
                return !AppUtils.isEmptyField(item, "f");
            }
            return false;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The "ls" last-sync value from settings, empty when never set.
     */
    public static String getLastUpdatedString(Context context) {
        return getUserSettings(context).optString("ls", "");
    }

    /**
     * Returns the first settings object, loading settingsArray from the "user_app_settings"
     * preference when it is null or empty. The returned object is the live element of
     * settingsArray, so callers edit it and then call saveUserSettings; when no settings exist a
     * fresh detached object is returned and edits to it are lost unless saved.
     */
    public static JSONObject getUserSettings(Context context) {
        JSONArray settings = settingsArray;
        // An empty array also triggers a reload, so an emptied in-memory copy is refilled from
        // preferences.
        if (settings == null || settings.length() == 0) {
            boolean logging = App.logNotifications;
            SharedPreferences prefs = context.getSharedPreferences("user_app_settings", Context.MODE_PRIVATE);
            try {
                settingsArray = new JSONArray(prefs.getString("user_app_settings", "[]"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject settingsObj;
        if (settingsArray.length() > 0) {
            try {
                settingsObj = settingsArray.getJSONObject(0);
            }
            catch (JSONException e) {
                e.printStackTrace();
                settingsObj = null;
            }
        }
        else {
            settingsObj = null;
        }
        return settingsObj == null ? new JSONObject() : settingsObj;
    }

    /**
     * Replaces settingsArray with a one-element array and persists it, dropping any extra
     * elements.
     */
    public static void saveUserSettings(Context context, JSONObject settings) {
        (settingsArray = new JSONArray()).put(settings);
        ServerSync.saveStringPref(context, "user_app_settings", settingsArray.toString());
    }

    /**
     * Scans the settings "b" block schedule for the entry whose "d" equals blockDay; null when
     * settings have no "b" or nothing matches.
     */
    public static JSONObject findBlockDay(Context context, int blockDay) {
        JSONArray days = getUserSettings(context).optJSONArray("b");
        if (days != null) {
            for (int i = 0; i < days.length(); i++) {
                try {
                    JSONObject day = days.getJSONObject(i);
                    if (day.optInt("d", -1) == blockDay) {
                        return day;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    //
    // Sort the homework (by due date) into 3 groupings for upcoming sections
    // today = upcoming items due today
    // later = upcoming items due after today
    // week = items of the major types that are due within the next 7 days
    //

    private static ArrayList getUpcomingHomework(Context context, boolean foundBigItemsOnly) {
        ArrayList today = new ArrayList();
        ArrayList later = new ArrayList();
        ArrayList week = new ArrayList();

        // The week window is strictly after now and strictly before the same clock time seven days
        // ahead.
        Calendar now = Calendar.getInstance();
        Calendar cal_1week = Calendar.getInstance();
        cal_1week.add(Calendar.DAY_OF_YEAR, 7);

        // Completed items are skipped when showCompleted is off. Repeating items pass through
        // HomeworkGroupAdapter.getNextInstanceKey before their due fields are read, and the
        // completion test is repeated after that call.
        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (!showCompleted && isComplete(item)) continue;
            if (HomeworkUtils.isRepeating(item)) {
                HomeworkGroupAdapter.getNextInstanceKey(item);
            }
            try {
                if (!showCompleted && isComplete(item)) continue;

                // An "upcoming" item is split by whether its due instant "_java_dd_tm" falls on
                // today's date, tagged "_ugId" 1 for today or 2 for later.
                if (item.optString("_due_status", "").equals("upcoming")) {

                    if (DateUtils.isToday(item.optLong("_java_dd_tm"))) {
                        item.put("_ugId", 1);
                        today.add(item);
                    }
                    else {
                        item.put("_ugId", 2);
                        later.add(item);
                    }
                }
                else if (item.optLong("_java_dd_tm") > now.getTimeInMillis() && item.optLong("_java_dd_tm") < cal_1week.getTimeInMillis() && item.has("y")) {
                    for (int eti = 0; eti < eventTypeIds.length; eti++) {
                        if (item.optInt("y") == eventTypeIds[eti]) {
                            week.add(item);
                            break;
                        }
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(today, new TaskComparator());
        Collections.sort(later, new TaskComparator());
        Collections.sort(week, new TaskComparator());

        ArrayList combined = new ArrayList();

        // The week bucket is returned alone for the upcoming-week view; otherwise today's items
        // precede later ones, each part sorted by TaskComparator.
        if (foundBigItemsOnly) {
            combined.addAll(week);
        }
        else {
            combined.addAll(today);
            combined.addAll(later);
        }

        return combined;
    }

    /**
     * True while the record has no end field ("e" for teacher records, "ed" otherwise) or its end
     * instant has not passed; an end exactly equal to now still counts as not expired.
     */
    public static boolean isNotExpired(JSONObject item) {
        Date now = new Date();
        String fld = item.optBoolean("_isTeacher") ? "e" : "ed";
        if (AppUtils.isEmptyField(item, fld)) return true;
        return !now.after(AppUtils.parseUtcDate(item.optString(fld)));
    }

    /**
     * Returns homework whose start-on date has passed, in stored order, loading homeworkArray on
     * first use. The list holds the same JSONObjects as homeworkArray, so tags the grouping
     * methods put on them land on the stored records.
     */
    public static ArrayList getAllHomework(Context context) {
        if (homeworkArray == null) ensureLoaded(context);

        allHomeworkCache = new ArrayList();
        for (int i = 0; i < homeworkArray.length(); i++) {
            try {
                JSONObject item = homeworkArray.getJSONObject(i);
                if (isStarted(context, item)) allHomeworkCache.add(item);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return allHomeworkCache;
    }

    /**
     * No "sod" value, or a JSON null, means already started; otherwise the item starts once its
     * "sod" instant is strictly in the past.
     */
    private static boolean isStarted(Context context, JSONObject item) {
        if (!item.has("sod") || item.isNull("sod")) return true;
        Date start = AppUtils.parseUtcDate(item.optString("sod"));
        return start.before(Calendar.getInstance().getTime());
    }

    /**
     * Incomplete started items sorted by TaskComparator and trimmed to limit entries; -1 means no
     * limit. The trimmed result is a subList view of a list built for this call.
     */
    static synchronized List getTopHomework(Context context, int limit) {
        ArrayList al = new ArrayList();
        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (item == null || isComplete(item)) continue;
            al.add(item);
        }
        Collections.sort(al, new TaskComparator());
        if (limit != -1 && al.size() > limit) return al.subList(0, limit);
        else return al;
    }

    /**
     * Dispatches on the grouping name; anything other than "priority", "classes", "type" or
     * "upcoming" falls back to the completion grouping.
     */
    public static ArrayList getHomeworkForGroup(Context context, String subject) {
        boolean logging = App.logNotifications;
        if (subject.equals("priority")) return getPriorityList(context);
        else if (subject.equals("classes")) return getClassGroupList(context);
        else if (subject.equals("type")) return getHomeworkListByType(context);
        else if (subject.equals("upcoming")) return getUpcomingHomeworkList(context);
        else return getHomeworkGroupList(context);
    }

    /**
     * Adds the "_isempty" placeholder when the day has no bucket.
     */
    public static ArrayList getHomeworkByDate(Context context, String dateKey) {
        return getHomeworkByDate(context, dateKey, false);
    }

    /**
     * Returns items indexed under one yyyyMMdd key, tagged "_groupId" 1 and the day's title as
     * "_group", dropping completed ones when showCompleted is off. When the key exists the list is
     * returned from inside the try even if filtering left it empty, so the placeholder is added
     * only for a key with no bucket or after a JSON error, and never with skipEmpty.
     */
    public static ArrayList getHomeworkByDate(Context context, String dateKey, boolean skipEmpty) {
        if (homeworkByDate == null) ensureLoaded(context);

        String groupTitle = (String) AppUtils.formatWeekdayNoYear(context, AppUtils.parseDate(dateKey));
        ArrayList ret = new ArrayList();
        if (homeworkByDate.containsKey(dateKey)) {
            JSONObject dayObj = (JSONObject) homeworkByDate.get(dateKey);
            try {
                JSONArray items = dayObj.getJSONArray("hwks");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (showCompleted || !isComplete(item)) {
                        item.put("_groupId", 1);
                        item.put("_group", groupTitle);
                        ret.add(item);
                    }
                }
                return ret;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ret.size() == 0 && !skipEmpty) {
            JSONObject empty = new JSONObject();
            try {
                empty.put("_isempty", true);
                empty.put("_groupId", 1);
                empty.put("_group", "Homework");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            ret.add(empty);
        }
        return ret;
    }

    /**
     * Collects started homework whose class id "k" equals classId: open items tagged "_scgId" 1
     * come before completed items tagged "_scgId" 2, each part sorted by TaskComparator.
     */
    public static ArrayList getHomeworkForClass(Context context, String classId) {
        ArrayList open = new ArrayList();
        ArrayList completed = new ArrayList();
        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (item.optString("k").equals(classId)) {
                try {
                    if (isComplete(item)) {
                        item.put("_scgId", 2);
                        completed.add(item);
                    }
                    else {
                        item.put("_scgId", 1);
                        open.add(item);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(completed, new TaskComparator());
        Collections.sort(open, new TaskComparator());

        ArrayList combined = new ArrayList();
        combined.addAll(open);
        combined.addAll(completed);
        return combined;
    }

    /**
     * "appopen_pref" defaults to "calendar", so a missing value counts as calendar view.
     */
    public static boolean isCalendarView(JSONObject obj) {
        String pref = obj.optString("appopen_pref", "calendar");
        return pref.equals("calendar");
    }

    /**
     * Defaults to true when settings lack "showcomphwk".
     */
    public static boolean shouldShowCompleted(Context context) {
        return getUserSettings(context).optBoolean("showcomphwk", true);
    }

    public static JSONObject getFacebookInfo(Context context) {
        SharedPreferences fbInfo = context.getSharedPreferences("tempfacebookinfo", Context.MODE_PRIVATE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(fbInfo.getString("tempfacebookinfo", "{}"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Empties classes, homework and announcements in memory and in preferences and resets the
     * pending change queue stored under "cs". Indexes such as homeworkByDate and classesById keep
     * their contents until the next ensureLoaded.
     */
    public static void clearAllData(Context context) {
        classesArray = new JSONArray();
        ServerSync.saveStringPref(context, "classes", "[]");
        homeworkArray = new JSONArray();
        ServerSync.saveStringPref(context, "hwks", "[]");
        ChangeTracker.pending = new JSONArray();
        ServerSync.saveStringPref(context, "cs", "[]");

        announcementsArray = new JSONArray();
        ServerSync.saveStringPref(context, "announcements", "[]");
    }

    /**
     * The version text saved by saveAppVersion, or "1.0" when none was saved; loadFromPreferences
     * compares it with the running version.
     */
    private static String getAppVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences("userappversion", Context.MODE_PRIVATE);
        return settings.getString("userappversion", "1.0");
    }

    private static void saveAppVersion(Context context) {
        ServerSync.saveStringPref(context, "userappversion", "" + AppUtils.getAppVersion(context));
    }

    /**
     * Rewrites an ISO-style timestamp with slashes and parses only the leading yyyy/MM/dd:
     * "YYYY-MM-DDTHH:mm:ss.SSSZ" becomes "YYYY/MM/DD HH:mm:ss:SSS", and the rest is ignored
     * because SimpleDateFormat.parse stops once its pattern is matched. The result is midnight in
     * the default time zone.
     */
    public static Date parseDueDate(String input) throws ParseException {
        // turn an ISO timestamp into the slash separated pattern
        input = input.replace("T", " ").replace("-", "/").replace("Z", "").replace(".", ":");
        return dateOnlyFormat.parse(input);
    }

    public static Date parseDateTime(String input) throws ParseException {
        return parseDateWithZone(input, true);
    }

    /**
     * Same normalization as parseDueDate, tried first with seconds and, when that pattern fails,
     * with minutes only. With useUTC each formatter is switched to UTC before its attempt and
     * stays so.
     */
    public static Date parseDateWithZone(String input, boolean useUTC) throws ParseException {
        if (useUTC) dateTimeSecondsFormat.setTimeZone(utcTimeZone);

        // turn an ISO timestamp into the slash separated pattern
        input = input.replace("T", " ").replace("-", "/").replace("Z", "").replace(".", ":");

        try {
            return dateTimeSecondsFormat.parse(input);
        }
        catch (ParseException pe) {
            if (useUTC) dateTimeFormat.setTimeZone(utcTimeZone);
            return dateTimeFormat.parse(input);
        }
    }

    /**
     * Compares UserStore.expirationDate, with dashes removed before parsing, against the current
     * instant; a blank value means no active school year.
     */
    public static boolean isSchoolYearActive(Context context) {
        if (AppUtils.isBlank(UserStore.expirationDate)) return false;

        Calendar expires = AppUtils.parseCompactDate(UserStore.expirationDate.replace("-", ""));
        Calendar now_cal = Calendar.getInstance();

        return expires.getTime().getTime() > now_cal.getTime().getTime();
    }

    //
    // Rebuild the in-memory indexes, loading from preferences when needed.
    //
    public static void ensureLoaded(Context applicationContext) {
        try {
            // A null context falls back to the application context. Parse and JSON failures are
            // only printed, leaving the indexes as far as rebuildIndexes got before the failure.
            rebuildIndexes(applicationContext == null ? MyHwApplication.getAppContext() : applicationContext);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //Group the homework by type and tag each item with its type group id

    private static ArrayList getHomeworkListByType(Context context) {
        // Flattened list for the type grouping; the group headers and layout are not returned.
        ScheduleLists lists = buildTypeGroups(context, false);
        return lists.getItems();
    }

    /**
     * Buckets started items by type code "y", tagging "_tgId" with the code, or 99 for unknown
     * codes. An item is included when showCompleted is on and allItems is false, or whenever it is
     * incomplete, so allItems true always hides completed items. Buckets are sorted by
     * TaskComparator, addGroup records headers only for non-empty buckets, and the flat list
     * concatenates buckets in the same order so positions line up with the headers.
     */
    private static ScheduleLists buildTypeGroups(Context context, boolean allItems) {
        ArrayList hwork = new ArrayList();
        ArrayList test = new ArrayList();
        ArrayList study = new ArrayList();
        ArrayList read = new ArrayList();
        ArrayList paper = new ArrayList();
        ArrayList pres = new ArrayList();
        ArrayList lab = new ArrayList();
        ArrayList fin = new ArrayList();
        ArrayList mid = new ArrayList();
        ArrayList quiz = new ArrayList();
        ArrayList proj = new ArrayList();
        ArrayList wkbook = new ArrayList();
        ArrayList other = new ArrayList();
        ArrayList lesson = new ArrayList();
        ArrayList uncategorized = new ArrayList();

        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            try {
                if (showCompleted && !allItems || (!isComplete(item))) {
                    if (item.optInt("y") == 1) {
                        item.put("_tgId", 1);
                        hwork.add(item);
                    }
                    else if (item.optInt("y") == 2) {
                        item.put("_tgId", 2);
                        test.add(item);
                    }
                    else if (item.optInt("y") == 3) {
                        item.put("_tgId", 3);
                        study.add(item);
                    }
                    else if (item.optInt("y") == 4) {
                        item.put("_tgId", 4);
                        read.add(item);
                    }
                    else if (item.optInt("y") == 5) {
                        item.put("_tgId", 5);
                        paper.add(item);
                    }
                    else if (item.optInt("y") == 6) {
                        item.put("_tgId", 6);
                        pres.add(item);
                    }
                    else if (item.optInt("y") == 7) {
                        item.put("_tgId", 7);
                        lab.add(item);
                    }
                    else if (item.optInt("y") == 8) {
                        item.put("_tgId", 8);
                        fin.add(item);
                    }
                    else if (item.optInt("y") == 9) {
                        item.put("_tgId", 9);
                        mid.add(item);
                    }
                    else if (item.optInt("y") == 10) {
                        item.put("_tgId", 10);
                        quiz.add(item);
                    }
                    else if (item.optInt("y") == 11) {
                        item.put("_tgId", 11);
                        proj.add(item);
                    }
                    else if (item.optInt("y") == 12) {
                        item.put("_tgId", 12);
                        wkbook.add(item);
                    }
                    else if (item.optInt("y") == 14) {
                        item.put("_tgId", 14);
                        lesson.add(item);
                    }
                    else if (item.optInt("y") == 13) {
                        item.put("_tgId", 13);
                        other.add(item);
                    }
                    else {//items without a known type
                        item.put("_tgId", 99);
                        uncategorized.add(item);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(hwork, new TaskComparator());
        Collections.sort(test, new TaskComparator());
        Collections.sort(study, new TaskComparator());
        Collections.sort(read, new TaskComparator());
        Collections.sort(paper, new TaskComparator());
        Collections.sort(pres, new TaskComparator());
        Collections.sort(lab, new TaskComparator());
        Collections.sort(fin, new TaskComparator());
        Collections.sort(mid, new TaskComparator());
        Collections.sort(quiz, new TaskComparator());
        Collections.sort(proj, new TaskComparator());
        Collections.sort(wkbook, new TaskComparator());
        Collections.sort(other, new TaskComparator());
        Collections.sort(lesson, new TaskComparator());
        Collections.sort(uncategorized, new TaskComparator());

        ArrayList keys = new ArrayList();
        HashMap layout = new HashMap();

        addGroup(keys, layout, "Homework", hwork);
        addGroup(keys, layout, "Test", test);
        addGroup(keys, layout, "Study", study);
        addGroup(keys, layout, "Read", read);
        addGroup(keys, layout, "Paper", paper);
        addGroup(keys, layout, "Presentation", pres);
        addGroup(keys, layout, "Lab", lab);
        addGroup(keys, layout, "Final", fin);
        addGroup(keys, layout, "Midterm", mid);
        addGroup(keys, layout, "Quiz", quiz);
        addGroup(keys, layout, "Project", proj);
        addGroup(keys, layout, "Workbook", wkbook);
        addGroup(keys, layout, "Other", other);
        addGroup(keys, layout, "Lesson", lesson);
        addGroup(keys, layout, "Not Categorized", uncategorized);

        // Lesson follows Other here, matching the addGroup order above.
        ArrayList aln = new ArrayList();
        aln.addAll(hwork);
        aln.addAll(test);
        aln.addAll(study);
        aln.addAll(read);
        aln.addAll(paper);
        aln.addAll(pres);
        aln.addAll(lab);
        aln.addAll(fin);
        aln.addAll(mid);
        aln.addAll(quiz);
        aln.addAll(proj);
        aln.addAll(wkbook);
        aln.addAll(other);
        aln.addAll(lesson);
        aln.addAll(uncategorized);
        return new ScheduleLists(keys, layout, aln);
    }

    /**
     * Flattened list for the completion grouping.
     */
    private static ArrayList getHomeworkGroupList(Context context) {
        ScheduleLists lists = buildCompletionGroups(context, false);
        return lists.getItems();
    }

    /**
     * Splits started items into incomplete ones tagged "_agId" 2 under "All", listed first, and
     * completed ones tagged "_agId" 1 under "Completed". Inclusion follows the same
     * showCompleted/allItems rule as buildTypeGroups. Repeating items pass through
     * HomeworkGroupAdapter.getNextInstanceKey first; the debug blocks only write log lines.
     */
    private static ScheduleLists buildCompletionGroups(Context context, boolean allItems) {
        ArrayList completed = new ArrayList();
        ArrayList other = new ArrayList();

        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (showCompleted && !allItems || (!isComplete(item))) {
                if (HomeworkUtils.isRepeating(item)) {
                    HomeworkGroupAdapter.getNextInstanceKey(item);

                    if (App.debugLogging) {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
                        Log.d("Repeat HwkDebug:", "Now:" + sdf.format(System.currentTimeMillis()));
                        Log.d("Repeat HwkDebug:", "Hwk:" + item.optString("t"));
                        Log.d("Repeat HwkDebug:", "Hwk  due dt tm:" + sdf.format(item.optLong("_java_dd_tm")));
                        Log.d("Repeat HwkDebug:", "Hwk  due status:" + item.optString("_due_status"));
                    }
                }
                else if (App.debugLogging) {

                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
                    Log.d("NonRepeat HwkDebug:", "Now:" + sdf.format(System.currentTimeMillis()));
                    Log.d("NonRepeat HwkDebug:", "Hwk:" + item.optString("t"));
                    Log.d("NonRepeat HwkDebug:", "Hwk  due dt tm:" + sdf.format(item.optLong("_java_dd_tm")));
                    Log.d("NonRepeat HwkDebug:", "Hwk  due status:" + item.optString("_due_status"));
                }

                try {
                    if (isComplete(item)) {
                        item.put("_agId", 1);
                        completed.add(item);
                    }
                    else {
                        item.put("_agId", 2);
                        other.add(item);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(completed, new TaskComparator());
        Collections.sort(other, new TaskComparator());

        ArrayList keys = new ArrayList();
        HashMap layout = new HashMap();

        addGroup(keys, layout, "All", other);
        addGroup(keys, layout, "Completed", completed);

        ArrayList aln = new ArrayList();
        aln.addAll(other);
        aln.addAll(completed);

        return new ScheduleLists(keys, layout, aln);
    }


    public static void saveRefreshSettings(Context applicationContext, JSONObject reminderInfo, int due_date_reminder, String calendarHomeworkStartDate, boolean showComplete, boolean rewards_enabled, boolean hhh, boolean isDueFilteredByCompleted) {
        saveRefreshSettingsInternal(applicationContext, reminderInfo, due_date_reminder, calendarHomeworkStartDate, showComplete, rewards_enabled, hhh, isDueFilteredByCompleted, false);
    }

    /**
     * Writes "rm", "q", "showcomphwk", "rewards_enabled", "hhh" and "das" onto the live settings
     * object, persists it, and unless skipSync queues a full settings snapshot. A
     * due_date_reminder of zero or less stores null, which org.json's put treats as removing "q".
     * The queued call negates "showcomphwk" and "rewards_enabled" and reuses block and period
     * values already in settings, with "lb" and "lp" defaulting to 1 and "bd" and "pp" to -1.
     */
    public static void saveRefreshSettingsInternal(Context applicationContext, JSONObject reminderInfo, int due_date_reminder, String calendarHomeworkStartDate, boolean showComplete, boolean rewards_enabled, boolean hhh, boolean isDueFilteredByCompleted, boolean skipSync) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("rm", reminderInfo);
            if (due_date_reminder > 0) json.put("q", due_date_reminder);
            else json.put("q", null);
            json.put("showcomphwk", showComplete);
            json.put("rewards_enabled", rewards_enabled);
            json.put("hhh", hhh);
            json.put("das", calendarHomeworkStartDate);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
        if (!skipSync) {
            JSONArray bArr = json.optJSONArray("b");
            int bd = json.optInt("bd", -1);
            int pp = json.optInt("pp", -1);
            ChangeTracker.enqueueSettings(applicationContext, bd, json.optInt("lb", 1), bArr, calendarHomeworkStartDate, pp, json.optInt("lp", 1), reminderInfo, due_date_reminder, !json.optBoolean("showcomphwk"), !json.optBoolean("rewards_enabled"), hhh, isCalendarView(json));
        }
    }

    /**
     * Changes the in-memory showCompleted flag at once and the stored setting, with no queued
     * sync; the list methods use the new value on their next call.
     */
    public static void updateShowCompleted(Context applicationContext, boolean showComplete, boolean isDueFilteredByCompleted) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            showCompleted = showComplete;
            json.put("showcomphwk", showComplete);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Stores the "appopen_pref" value that isCalendarView reads, locally only.
     */
    public static void setAppOpenPref(Context applicationContext, String pref) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("appopen_pref", pref);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Stored locally only; no change is queued.
     */
    public static void setBackgroundSyncDisabled(Context applicationContext, boolean disabled) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("background_sync_disabled", disabled);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Stored locally only; no change is queued.
     */
    public static void setRemindersDisabled(Context applicationContext, boolean disabled) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("reminders_disabled", disabled);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Stored locally only; no change is queued. loadFromPreferences also calls this on first run
     * and after upgrades.
     */
    public static void setRewardsEnabled(Context applicationContext, boolean enabled) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("rewards_enabled", enabled);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Flattened list for the class grouping.
     */
    private static ArrayList getClassGroupList(Context context) {
        return buildClassGroups(context, false).getItems();
    }

    /**
     * Buckets started items by class id "k", numbering class groups 1..n in the key order of the
     * title map and tagging "_cgId" and the class title "_cg". Items whose "k" is not a known
     * class get "_cgId" 0 and land in "No Class", which is always last. Inclusion follows the same
     * showCompleted/allItems rule as the other builders.
     */
    private static ScheduleLists buildClassGroups(Context context, boolean allItems) {
        Map classMap = getClassTitleMap(context);
        ArrayList noClass = new ArrayList();
        Map<String, ArrayList> classGroupMap = new HashMap<String, ArrayList>();
        for (String tKey : (Set<String>) classMap.keySet()) classGroupMap.put(tKey, new ArrayList());
        Map<String, Integer> keyToGroup = new HashMap<String, Integer>();
        int i = 1;
        // Numbering follows HashMap iteration order, which stays the same while classMap is
        // unchanged, so it matches the header loop below within one call.
        for (String tKey : (Set<String>) classMap.keySet()) {
            keyToGroup.put(tKey, i);
            i++;
        }

        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (showCompleted && !allItems || (!isComplete(item))) {
                try {
                    if (classMap.containsKey(item.optString("k"))) {
                        ArrayList classList = classGroupMap.get(item.optString("k"));
                        item.put("_cgId", keyToGroup.get(item.optString("k")).intValue());
                        item.put("_cg", classMap.get(item.optString("k"))); //used for names in headers
                        classList.add(item);
                    }
                    else {
                        //found homework with no class
                        item.put("_cgId", 0);
                        item.put("_cg", "No Class");
                        noClass.add(item);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ArrayList keyList = new ArrayList();
        HashMap layout = new HashMap();

        ArrayList aln = new ArrayList();
        for (String cls : (Set<String>) classMap.keySet()) {
            ArrayList lst = classGroupMap.get(cls);

            if (lst.size() > 0) {
                Collections.sort(lst, new TaskComparator());
                // The header text is the class title copied onto the first item as "_cg".
                // Classes with the same title share one header.
                String title = ((JSONObject) lst.get(0)).optString("_cg");
                if (layout.containsKey(title)) {
                    ((ArrayList) layout.get(title)).addAll(lst);
                    Collections.sort((ArrayList) layout.get(title), new TaskComparator());
                }
                else {
                    addGroup(keyList, layout, title, lst);
                }

                aln.addAll(lst);
            }
        }
        Collections.sort(noClass, new TaskComparator());
        addGroup(keyList, layout, "No Class", noClass);
        aln.addAll(noClass);

        return new ScheduleLists(keyList, layout, aln);
    }

    /**
     * Today and later upcoming items, without the week bucket.
     */
    public static ArrayList getUpcomingHomeworkList(Context context) {
        return getUpcomingHomework(context, false);
    }

    /**
     * Maps each known class id "i" to its title "t", built from classesById.
     */
    public static Map getClassTitleMap(Context context) {
        HashMap map = new HashMap();
        HashMap clsItems = getClassMap(context);
        for (Object obj : clsItems.values()) {
            JSONObject item = (JSONObject) obj;
            map.put(item.optString("i"), item.optString("t"));
        }

        return map;
    }

    /**
     * Rebuilds every derived index in one pass while holding the class lock. Order matters: arrays
     * load from preferences if any is missing, the three maps are reset, classes are indexed
     * first, then homework, then events are added to homeworkByDate, then settings fields are
     * read, classesById is assigned and the widget preferences written. ensureLoaded ignores the
     * returned summary object.
     */
    private static synchronized JSONObject rebuildIndexes(Context applicationContext) throws ParseException, JSONException {
        boolean logging = App.logNotifications;

        // All arrays reload together when any one is null, so in-memory edits to the others are
        // replaced by their stored copies.
        if (classesArray == null || homeworkArray == null || announcementsArray == null) loadFromPreferences(applicationContext);

        homeworkByDate = new HashMap();
        scheduleByPeriodKey = new HashMap();
        scheduleByDate = new HashMap();

        JSONObject ret = null;
        JSONObject classObj;
        HashMap classes = new HashMap();
        JSONObject item;
        int categ;
        for (int i = 0; i < classesArray.length(); i++) {
            classObj = classesArray.getJSONObject(i);
            String ckey = classObj.optString("i");
            if (ckey != null) classes.put(ckey, classObj);
            indexScheduledEntries(classObj);
        }
        // The first rebuild fills classesById here, so callers have a class lookup even when a
        // homework below stops the rebuild.
        if (classesById == null) classesById = classes;

        ArrayList final_homework = new ArrayList();

        // Local counters shadow the static fields of the same names until they are copied over
        // near the end.
        int dueCount = 0;
        int upcomingCount = 0;

        for (int i = 0; i < homeworkArray.length(); i++) {
            item = homeworkArray.getJSONObject(i);

            boolean isStarted = isStarted(applicationContext, item);
            // Items whose "sod" start-on date is still in the future are left out of every index
            // and count.
            if (!isStarted) continue;

            // Derived fields are set in this order: due key and instant, then class title and
            // colour, then "_due_status" through getDueStatusCode, then the type label and
            // "_complete".
            setDueDateFields(applicationContext, item);
            attachClassInfo(item, classes);
            categ = getDueStatusCode(applicationContext, item);//inject category onto item
            boolean itemLogging = App.logNotifications;
            setTypeAndCompletion(item);
            // A repeating item is indexed under every date from HomeworkUtils.getRepeatDates, and
            // its counts come from "_due_status" read after the getNextInstanceKey call rather
            // than from the categ code above.
            if (HomeworkUtils.isRepeating(item)) {
                String[] keys = HomeworkUtils.getRepeatDates(item);
                for (int k = 0; k < keys.length; k++) {
                    indexHomeworkByDate(applicationContext, item, keys[k]);
                }
                HomeworkGroupAdapter.getNextInstanceKey(item);

                // Status "s" of 2 marks a finished item, which is never counted.
                if (item.getInt("s") != 2) {
                    if ("due".equals(item.optString("_due_status"))) dueCount++;
                    else if ("upcoming".equals(item.optString("_due_status"))) upcomingCount++;
                }
            }
            else {
                // A single item is indexed only under its own due day; categ 1 means due (never
                // returned for lessons) and 2 upcoming.
                indexHomeworkByDate(applicationContext, item, item.getString("_java_dd_key"));
                if (item.getInt("s") != 2) {
                    if (categ == 1) dueCount++;
                    else if (categ == 2) upcomingCount++;
                }
            }

            final_homework.add(item);
        }

        //add in events
        JSONArray evtArr = UserEventsStore.loadEvents(applicationContext, UserStore.getAuthToken(applicationContext));

        // Events are tagged "_isEvent", skipped when flagged "ns", and filed under each of their
        // date keys with dashes stripped so the keys match the yyyyMMdd form: "YYYY-MM-DD" becomes
        // "YYYYMMDD". Events never enter the due or upcoming counts.
        for (int i = 0; i < evtArr.length(); i++) {
            JSONObject jsonObject = evtArr.optJSONObject(i);
            jsonObject.put("_isEvent", true);

            boolean notStarted = jsonObject.optBoolean("ns");
            if (notStarted) continue;

            setDueDateFields(applicationContext, jsonObject);
            String keys[] = EventCacheTask.getDateKeys(jsonObject);

            for (int k = 0; k < keys.length; k++) {
                indexHomeworkByDate(applicationContext, jsonObject, keys[k].replaceAll("-", ""));
            }
        }

        JSONObject obji = getUserSettings(applicationContext);
        lastUpdated = obji.optString("ls", "");

        // optString returns an empty string rather than null, so the empty test decides. A blank
        // "das" falls back to "begin_block_cycle_date"; if both are blank semesterStart keeps its
        // previous value.
        if (obji.optString("das") != null && !"".equals(obji.optString("das"))) {
            Calendar semester_cal = Calendar.getInstance();
            semester_cal.setTime(AppUtils.parseUtcDate(obji.getString("das")));
            semesterStart = semester_cal;
        }
        else if (obji.optString("begin_block_cycle_date") != null && !"".equals(obji.optString("begin_block_cycle_date"))) {
            Calendar semester_cal = Calendar.getInstance();
            semester_cal.setTime(AppUtils.parseUtcDate(obji.getString("begin_block_cycle_date")));
            semesterStart = semester_cal;
        }

        blockSchedule = obji.optJSONArray("b");
        showCompleted = obji.optBoolean("showcomphwk", true);

        // Replaced after the homework loop, so a failure earlier in the rebuild leaves any
        // previous map in place.
        classesById = classes;

        ret = new JSONObject();
        ret.put("hwks", final_homework);
        ret.put("classes", classes);
        ret.put("last_updated", lastUpdated);
        ret.put("ut", "");

        ret.put("upcoming_cnt", upcomingCount);
        ret.put("due_cnt", dueCount);

        // Copied to the statics before the widget list is built, so the counts written below match
        // this rebuild. getWidgetHomeworkArray reads through getAllHomework, which does not
        // re-enter ensureLoaded because homeworkArray is loaded by now, and the static lock it
        // takes is already held.
        HomeworkStore.dueCount = dueCount;
        HomeworkStore.upcomingCount = upcomingCount;

        //update widgets
        JSONArray top_hwrk_arr = getWidgetHomeworkArray(applicationContext, 15);
        // Persists the top 15 incomplete items with the counts, last-updated value and user token
        // into "widget_info" for getWidgetInfo; apply writes in the background.
        SharedPreferences widgetInfo = applicationContext.getSharedPreferences("widget_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = widgetInfo.edit();
        edit.putString("hwks", top_hwrk_arr.toString());
        edit.putInt("due_cnt", HomeworkStore.dueCount);
        edit.putString("last-updated-iso", lastUpdated);
        edit.putInt("upcoming_cnt", HomeworkStore.upcomingCount);
        edit.putString("ut", UserStore.getUserToken(applicationContext));
        edit.apply();

        boolean endLogging = App.logNotifications;
        return ret;
    }

    /**
     * Appends item to the {"hwks": [...]} holder for dateKey, creating it on first use; the same
     * item object may be appended under many keys.
     */
    private static void indexHomeworkByDate(Context context, JSONObject item, String dateKey) throws JSONException {
        JSONObject dayObj;
        JSONArray dayItems;
        if (homeworkByDate.containsKey(dateKey)) {
            dayObj = (JSONObject) homeworkByDate.get(dateKey);
            dayItems = dayObj.getJSONArray("hwks");
        }
        else {
            dayObj = new JSONObject();
            dayItems = new JSONArray();
        }
        dayItems.put(item);
        dayObj.put("hwks", dayItems);
        homeworkByDate.put(dateKey, dayObj);
    }

    /**
     * Sets "_type_disp" from typeNames, empty for unknown codes, and stores the isComplete result
     * in "_complete".
     */
    private static void setTypeAndCompletion(JSONObject item) throws JSONException {
        item.put("_type_disp", "");
        String type = item.optString("y");
        if (type != null) {
            String typeDisp = (String) typeNames.get(type);
            if (typeDisp == null) item.put("_type_disp", "");
            else item.put("_type_disp", typeDisp);
        }
        if (isComplete(item)) item.put("_complete", true);
        else item.put("_complete", false);
    }

    /**
     * True when any time-based (t 1) or period-based (t 3) schedule in the class's "w" array spans
     * more than one week, its own "w" being above 1 with a default of 1.
     */
    private static boolean hasMultiWeekRepeat(Context context, JSONObject cls) {
        JSONArray schedArray = cls.optJSONArray("w");
        if (schedArray != null) {
            for (int i = 0; i < schedArray.length(); i++) {
                try {
                    JSONObject schedule = schedArray.getJSONObject(i);
                    if (schedule.optInt("t") == 1 || schedule.optInt("t") == 3) {
                        if (schedule.optInt("w", 1) > 1) {
                            return true;
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Moves the class start "sd" back seven days and saves through saveClassWithSync, which
     * replaces the stored class, persists classes and queues an update. Setting DAY_OF_MONTH below
     * 1 relies on the lenient Calendar rolling into the previous month: day 3 minus 7 is -4, which
     * becomes day 26 of a 30-day previous month.
     */
    private static void shiftRepeatBackOneWeek(Context context, JSONObject cls) {
        //move the class start date back by one week
        try {
            Date cdate = AppUtils.parseUtcDate(cls.getString("sd"));
            Calendar cl = Calendar.getInstance();
            cl.setTime(cdate);
            cl.set(Calendar.DAY_OF_MONTH, cl.get(Calendar.DAY_OF_MONTH) - 7);
            cls.put("sd", AppUtils.compactToDashedDate(AppUtils.formatDateCompact(cl)));
            saveClassWithSync(context, cls);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the class's "w" schedules and dispatches on type "t": 1 time-based, 2 block days, 3
     * period-based. Single-week time and period schedules go into scheduleByPeriodKey under
     * weekday keys from their "w1" list; multi-week ones read both "w1" and "w2" and go into
     * scheduleByDate on concrete dates. Block schedules read their "b" list. A JSON failure skips
     * only the rest of that schedule.
     */
    private static void indexScheduledEntries(JSONObject cls) {
        boolean logging = App.logNotifications;

        JSONArray schedArray = cls.optJSONArray("w");
        if (schedArray != null) {
            for (int i = 0; i < schedArray.length(); i++) {
                try {
                    JSONObject schedule = schedArray.getJSONObject(i);
                    if (schedule.optInt("t") == 1) {
                        if (schedule.optInt("w", 1) == 1) {
                            JSONArray daysArray = schedule.optJSONArray("w1");
                            if (daysArray != null) {
                                for (int z = 0; z < daysArray.length(); z++) {
                                    indexTimeSchedule(daysArray.getJSONObject(z), cls, 1);
                                }
                            }
                        }
                        else {
                            for (int z = 1; z <= 2; z++) {
                                JSONArray daysArray = schedule.optJSONArray("w" + z);
                                if (daysArray != null) {
                                    for (int y = 0; y < daysArray.length(); y++) {
                                        indexTimeRepeat(daysArray.getJSONObject(y), cls, z);
                                    }
                                }
                            }
                        }
                    }
                    else if (schedule.optInt("t") == 2) {
                        JSONArray daysArray = schedule.optJSONArray("b");
                        if (daysArray != null) {
                            for (int z = 0; z < daysArray.length(); z++) {
                                indexBlockDay(daysArray.getJSONObject(z), cls);
                            }
                        }
                    }
                    else if (schedule.optInt("t") == 3) {
                        if (schedule.optInt("w", 1) == 1) {
                            JSONArray daysArray = schedule.optJSONArray("w1");
                            if (daysArray != null) {
                                for (int z = 0; z < daysArray.length(); z++) {
                                    indexPeriodSchedule(daysArray.getJSONObject(z), cls, 1);
                                }
                            }
                        }
                        else {
                            for (int z = 1; z <= 2; z++) {
                                JSONArray daysArray = schedule.optJSONArray("w" + z);
                                if (daysArray != null) {
                                    for (int y = 0; y < daysArray.length(); y++) {
                                        indexPeriodRepeat(daysArray.getJSONObject(y), cls, z);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean endLogging = App.logNotifications;

    }

    /**
     * Appends finalObj to the "_l" list under jsonObject's "key", creating the holder on first
     * use; keys come from makeDayKeyObject or indexBlockDay.
     */
    private static void indexDayEntry(JSONObject jsonObject, JSONObject finalObj) {

        String key = jsonObject.optString("key");
        String disp = jsonObject.optString("display");

        if (key == null || disp == null) return;

        JSONObject allScheduleObjects = null;
        if (scheduleByPeriodKey.containsKey(key)) {
            allScheduleObjects = (JSONObject) scheduleByPeriodKey.get(key);
        }
        else {
            allScheduleObjects = new JSONObject();
        }

        JSONArray scheduleArr = allScheduleObjects.optJSONArray("_l");
        if (scheduleArr == null) {
            scheduleArr = new JSONArray();
        }
        scheduleArr.put(finalObj);

        try {
            allScheduleObjects.put("_l", scheduleArr);
            scheduleByPeriodKey.put(key, allScheduleObjects);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Period-based weekday key, prefix "P".
     */
    private static JSONObject buildPeriodKey(int period, int i) {

        return makeDayKeyObject("P", period, i);
    }

    /**
     * Time-based weekday key, prefix "T".
     */
    private static JSONObject buildTeacherKey(int period, int i) {

        return makeDayKeyObject("T", period, i);
    }

    /**
     * Builds {"key", "disp"} for week i and weekday code period, 1 being Monday and 7 Sunday:
     * ("P", 3, 1) yields key "PW1WED" and disp "Week 1 Wednesday". A code outside 1 to 7 leaves
     * the key as just "PW1" with no day suffix.
     */
    private static JSONObject makeDayKeyObject(String s, int period, int i) {
        String key = s + "W" + i;
        String disp = "Week " + i + " ";

        if (period == 1) {
            key += "MON";
            disp += "Monday";
        }
        else if (period == 2) {
            key += "TUE";
            disp += "Tuesday";
        }
        else if (period == 3) {
            key += "WED";
            disp += "Wednesday";
        }
        else if (period == 4) {
            key += "THU";
            disp += "Thursday";
        }
        else if (period == 5) {
            key += "FRI";
            disp += "Friday";
        }
        else if (period == 6) {
            key += "SAT";
            disp += "Saturday";
        }
        else if (period == 7) {
            key += "SUN";
            disp += "Sunday";
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("key", key);
            obj.put("disp", disp);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }


        return obj;
    }

    /**
     * Lists the yyyyMMdd dates on which an alternating-week entry meets: weekday code period, in
     * week instance (1 or 2) of each cycle, from the entry's start up to its end, or one year from
     * now when no end is set. With no start date the list is empty.
     */
    private static JSONArray computeRepeatDates(JSONObject entry, int period, int instance) {
        JSONArray ret = new JSONArray();
        int dayOfWeek = AppUtils.toMondayFirstDay(period);
        // entry is the class object here; when its "w" holds the schedule array, as for classes
        // passed from indexScheduledEntries, optInt finds no number and the fallback of 2 weeks
        // applies.
        int incrementWeeks = entry.optInt("w", 2);

        String ss = "sd";
        String ee = "ed";

        if (entry.optBoolean("_isTeacher")) {
            ss = "s";
            ee = "e";
        }

        boolean hasStart = !AppUtils.isEmptyField(entry, ss);
        if (hasStart) {
            try {
                Calendar cal = Calendar.getInstance();
                Date sd = AppUtils.parseUtcDate(entry.getString(ss));
                cal.setTime(sd);
                Calendar endCal = Calendar.getInstance();
                if (AppUtils.isEmptyField(entry, ee)) endCal.set(Calendar.YEAR, endCal.get(Calendar.YEAR) + 1);
                else endCal.setTime(AppUtils.parseUtcDate(entry.getString(ee)));
                // Both calendars are truncated to midnight so the loop steps and compares whole
                // days.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 0);
                endCal.set(Calendar.SECOND, 0);
                endCal.set(Calendar.MILLISECOND, 0);

                //scroll to sunday
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) cal.add(Calendar.DATE, -1);

                //advance to the scheduled weekday
                while (cal.get(Calendar.DAY_OF_WEEK) != dayOfWeek)
                    cal.add(Calendar.DATE, 1);


                //skip weeks to match w1 or w2 from start
                int totalWeekParts = instance - 1;
                // Example: start on a Wednesday, target Monday. cal goes back to the Sunday before
                // the start and forward to the Monday before the start. For instance 1 that Monday
                // is not after the start, so it is skipped and the first date is two weeks later;
                // for instance 2 the extra week lands on the next Monday, which is kept.
                cal.add(Calendar.WEEK_OF_MONTH, totalWeekParts);

                do {
                    // Dates on or before the start instant are skipped but still advance the loop.
                    // The do-while runs the body at least once, so the first date after the start
                    // is added even when it already lies past the end.
                    if (cal.getTimeInMillis() > sd.getTime()) {
                        ret.put(AppUtils.formatDateCompact(cal));
                        boolean logging = App.logNotifications;
                    }
                    //move forward by the repeat interval
                    cal.add(Calendar.WEEK_OF_MONTH, incrementWeeks);
                } while (cal.getTimeInMillis() < endCal.getTimeInMillis());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Appends finalObj to the scheduleByDate "_l" list of every key in dates, creating holders as
     * needed.
     */
    private static void indexByWeekDate(JSONArray dates, JSONObject finalObj) {

        try {
            for (int i = 0; i < dates.length(); i++) {
                String key = dates.getString(i);
                JSONObject allScheduleObjects = null;
                if (scheduleByDate.containsKey(key)) {
                    allScheduleObjects = (JSONObject) scheduleByDate.get(key);
                }
                else {
                    allScheduleObjects = new JSONObject();
                }

                JSONArray scheduleArr = allScheduleObjects.optJSONArray("_l");
                if (scheduleArr == null) {
                    scheduleArr = new JSONArray();
                }
                scheduleArr.put(finalObj);

                allScheduleObjects.put("_l", scheduleArr);
                scheduleByDate.put(key, allScheduleObjects);
                boolean logging = App.logNotifications;
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps class id, title, "b", "r", teacher flag, colour and "_periodschedforday" onto the day
     * entry and files it under "PW<instance><DAY>" for each weekday code in its "d" list. The same
     * dayObj instance is filed under every listed weekday; re-stamping on each pass writes
     * identical values.
     */
    private static void indexPeriodSchedule(JSONObject dayObj, JSONObject entry, int instance) {
        JSONArray periodsArr = dayObj.optJSONArray("d");
        if (periodsArr != null) {
            for (int z = 0; z < periodsArr.length(); z++) {
                try {
                    int k = periodsArr.getInt(z);
                    dayObj.put("_t", entry.optString("t"));
                    dayObj.put("_i", entry.optString("i"));
                    dayObj.put("_b", entry.optString("b"));
                    dayObj.put("_r", entry.optString("r"));
                    dayObj.put("_isTeacher", entry.optBoolean("_isTeacher", false));
                    dayObj.put("_periodschedforday", true);
                    if (entry.has("clr") && !entry.isNull("clr")) {
                        dayObj.put("_class_color", entry.getJSONObject("clr").optString("h"));
                    }
                    else dayObj.put("_class_color", "");

                    JSONObject periodKey = buildPeriodKey(k, instance);

                    indexDayEntry(periodKey, dayObj);

                    boolean logging = App.logNotifications;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as indexPeriodSchedule except it marks "_timeschedforday" and files under
     * "TW<instance><DAY>".
     */
    private static void indexTimeSchedule(JSONObject dayObj, JSONObject entry, int instance) {
        JSONArray periodsArr = dayObj.optJSONArray("d");
        if (periodsArr != null) {
            for (int z = 0; z < periodsArr.length(); z++) {
                try {
                    int k = periodsArr.getInt(z);
                    dayObj.put("_t", entry.optString("t"));
                    dayObj.put("_b", entry.optString("b"));
                    dayObj.put("_r", entry.optString("r"));
                    dayObj.put("_i", entry.optString("i"));
                    dayObj.put("_isTeacher", entry.optBoolean("_isTeacher", false));
                    dayObj.put("_timeschedforday", true);
                    if (entry.has("clr") && !entry.isNull("clr")) {
                        dayObj.put("_class_color", entry.getJSONObject("clr").optString("h"));
                    }
                    else dayObj.put("_class_color", "");

                    JSONObject timeKey = buildTeacherKey(k, instance);

                    indexDayEntry(timeKey, dayObj);

                    boolean logging = App.logNotifications;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stamps class fields and "_blockschedforday" onto a block-day entry and files it under "BD"
     * plus the entry's "d" number, e.g. "BD2"; a missing "d" gives "BD0".
     */
    private static void indexBlockDay(JSONObject dayObj, JSONObject entry) {
        if (dayObj != null) {
            try {
                dayObj.put("_t", entry.optString("t"));
                dayObj.put("_i", entry.optString("i"));
                dayObj.put("_b", entry.optString("b"));
                dayObj.put("_r", entry.optString("r"));
                dayObj.put("_blockschedforday", true);
                dayObj.put("_isTeacher", entry.optBoolean("_isTeacher", false));
                if (entry.has("clr") && !entry.isNull("clr")) {
                    dayObj.put("_class_color", entry.getJSONObject("clr").optString("h"));
                }
                else dayObj.put("_class_color", "");

                JSONObject blockOnDay = new JSONObject();
                try {
                    blockOnDay.put("key", "BD" + dayObj.optInt("d"));
                    blockOnDay.put("disp", "BD" + dayObj.optInt("d"));
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }

                indexDayEntry(blockOnDay, dayObj);
                boolean logging = App.logNotifications;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void indexTimeRepeat(JSONObject dayObj, JSONObject entry, int i) {
        addScheduleEntries(dayObj, entry, i, false);
    }

    private static void indexPeriodRepeat(JSONObject dayObj, JSONObject entry, int i) {
        addScheduleEntries(dayObj, entry, i, true);
    }

    /**
     * Stamps an alternating-week entry with class id, title, its schedule flag, teacher flag,
     * colour and "_weeknum" i, then files it under every date computeRepeatDates returns for each
     * weekday code in "d". Unlike the single-week path, "_b" and "_r" are not copied.
     */
    private static void addScheduleEntries(JSONObject dayObj, JSONObject entry, int i, boolean isPeriodRepeat) {
        JSONArray daysArr = dayObj.optJSONArray("d");
        try {
            dayObj.put("_t", entry.optString("t"));
            dayObj.put("_i", entry.optString("i"));
            if (isPeriodRepeat)
                dayObj.put("_periodschedforday", true);
            else dayObj.put("_timeschedforday", true);
            dayObj.put("_isTeacher", entry.optBoolean("_isTeacher", false));
            if (entry.has("clr") && !entry.isNull("clr")) {
                dayObj.put("_class_color", entry.getJSONObject("clr").optString("h"));
            }
            else dayObj.put("_class_color", "");
            dayObj.put("_weeknum", i);

            if (daysArr != null) {
                for (int z = 0; z < daysArr.length(); z++) {
                    int k = daysArr.getInt(z);
                    JSONArray dateKeyArray = computeRepeatDates(entry, k, i);
                    indexByWeekDate(dateKeyArray, dayObj);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All incomplete started items sorted by TaskComparator, without a limit.
     */
    public static List getAllSortedHomework(Context applicationContext) {
        List list = getTopHomework(applicationContext, -1);
        return list;
    }

    /**
     * Started items whose "_due_status" is "due" and that are not complete, sorted by
     * TaskComparator; repeating items pass through getNextInstanceKey first.
     */
    public static ArrayList getDueHomework(Context context) {
        ArrayList found = new ArrayList();
        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (HomeworkUtils.isRepeating(item)) {
                HomeworkGroupAdapter.getNextInstanceKey(item);
            }
            String due_status = item.optString("_due_status", "");
            if (due_status.equals("due") && (!isComplete(item))) {
                found.add(item);
            }
        }

        Collections.sort(found, new TaskComparator());
        return found;
    }

    /**
     * Major-type items due within the next seven days.
     */
    public static ArrayList getUpcomingWeekHomework(Context context) {
        return getUpcomingHomework(context, true);
    }

    /**
     * Stores the "hhh" flag locally without queuing a sync.
     */
    public static void setHeaderFlag(Context applicationContext, boolean checked) {
        JSONObject json = getUserSettings(applicationContext);
        try {
            json.put("hhh", checked);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, json);
    }

    /**
     * Due status for an arbitrary instant in milliseconds, using the item's "p" as
     * computeDueStatus does.
     */
    public static String getDueStatusForMillis(JSONObject item, long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return computeDueStatus(item, cal);
    }

    /**
     * Classifies a due date as "due" (already past), "upcoming" (before the end of the next school
     * day) or "" (later). The horizon is tomorrow at 23:59:59, pushed two days on a Friday and one
     * on a Saturday so it lands on Monday night. On a Friday, an item due Monday morning is
     * upcoming and one due Tuesday gives "". When "p" is 1, a due date anywhere on today counts as
     * upcoming; those dates are parsed date-only, as midnight, so they would otherwise already be
     * past.
     */
    public static String computeDueStatus(JSONObject item, Calendar dueDate) {
        Calendar now = Calendar.getInstance();
        Calendar tomorrow23 = Calendar.getInstance();
        tomorrow23.set(Calendar.HOUR_OF_DAY, 23);
        tomorrow23.set(Calendar.MINUTE, 59);
        tomorrow23.set(Calendar.SECOND, 59);
        tomorrow23.set(Calendar.MILLISECOND, 0);
        tomorrow23.add(Calendar.DAY_OF_YEAR, 1); //tomorrow 23:59:59

        //push the limit past the weekend
        if (now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) tomorrow23.add(Calendar.DAY_OF_YEAR, 2);
        else if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) tomorrow23.add(Calendar.DAY_OF_YEAR, 1);

        if (item.optInt("p") == 1) {
            if (DateUtils.isToday(dueDate.getTimeInMillis())) {
                return "upcoming";
            }
            else if (dueDate.before(Calendar.getInstance())) {
                return "due";
            }
            else if (dueDate.before(tomorrow23)) {
                return "upcoming";
            }
        }
        else if (dueDate.before(Calendar.getInstance())) {
            return "due";
        }
        else if (dueDate.before(tomorrow23)) {
            return "upcoming";
        }

        return "";
    }

    /**
     * Parses "d" date-only when "p" is 1 and as a UTC date-time otherwise, stores
     * computeDueStatus's result in "_due_status" and returns 1 for due, 2 for upcoming and 0
     * otherwise. A due lesson-type item returns 0. A missing "p" or "d", or an unparsable "d",
     * propagates as an exception.
     */
    public static int getDueStatusCode(Context applicationContext, JSONObject item) throws ParseException, JSONException {
        boolean logging = App.logNotifications;

        Date dueDate;
        int p = item.getInt("p");
        if (p == 1) {
            dueDate = HomeworkStore.parseDueDate(item.getString("d"));
            item.put("_due_status", "");
        }
        else {
            dueDate = HomeworkStore.parseDateTime(item.getString("d"));
            String s = HomeworkStore.timeFormat.format(dueDate);
            if (s.startsWith("0")) s.replaceFirst("0", "");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(dueDate);
        String status = computeDueStatus(item, cal);
        item.put("_due_status", status);
        if ("due".equals(status)) {
            if (!isLessonType(item.optInt("y"))) return 1;
        }
        else if ("upcoming".equals(status)) {
            return 2;
        }

        return 0; //neither due nor upcoming
    }

    /**
     * Stores the start as "das" via formatCalendarUtc and updates semesterStart at once; stored
     * locally only.
     */
    public static void setSemesterStart(Context applicationContext, Calendar cal) {
        JSONObject obji = getUserSettings(applicationContext);
        try {
            obji.put("das", AppUtils.formatCalendarUtc(cal));
            semesterStart = cal;
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(applicationContext, obji);
    }

    /**
     * Saves schedule settings and queues a sync.
     */
    public static void saveScheduleSettings(Context applicationContext, int blockDay, int lastBlockDay, JSONArray blockSched, Calendar semesterStart, int periodOfDay, int lastPeriodOfDay) {
        saveScheduleSettingsWithSync(applicationContext, blockDay, lastBlockDay, blockSched, semesterStart, periodOfDay, lastPeriodOfDay, false);
    }

    public static void saveScheduleSettingsWithSync(Context applicationContext, int blockDay, int lastBlockDay, JSONArray blockSched, Calendar semesterStart, int periodOfDay, int lastPeriodOfDay, boolean skipSync) {
        saveScheduleSettingsInternal(applicationContext, blockDay, lastBlockDay, blockSched, semesterStart, periodOfDay, lastPeriodOfDay, skipSync, null, null, null);
    }

    /**
     * Writes block and period settings onto the live settings object. "bd" and "pp" are kept only
     * between 1 and 12, otherwise stored as null, which removes them; "bn" and "bpn" are written
     * only when present and not the literal text "null"; "exbd" and "b" are always replaced. A
     * null semesterStart keeps any existing "das", or else stores formatDateDashed(null) and sets
     * semesterStart to now. Unless skipSync, a full snapshot is queued with "showcomphwk" and
     * "rewards_enabled" negated.
     */
    public static void saveScheduleSettingsInternal(Context context, int blockDay, int lastBlockDay, JSONArray blockSched, Calendar semesterStart, int periodOfDay, int lastPeriodOfDay, boolean skipSync, JSONArray exceptionBlocks, String block_now_name, String block_cycle_now) {
        JSONObject obji = getUserSettings(context);
        try {
            if (blockDay > 0 && blockDay < 13) obji.put("bd", blockDay);
            else obji.put("bd", null);

            if (block_now_name != null && !block_now_name.equals("null")) obji.put("bn", block_now_name);
            if (block_cycle_now != null && !block_cycle_now.equals("null")) obji.put("bpn", block_cycle_now);

            obji.put("exbd", exceptionBlocks);
            obji.put("b", blockSched);
            blockSchedule = blockSched;
            if (semesterStart == null) {
                if (obji.optString("das").equals("")) {
                    obji.put("das", AppUtils.formatDateDashed(null));
                    HomeworkStore.semesterStart = Calendar.getInstance();
                }
            }
            else {
                obji.put("das", AppUtils.formatDateDashed(semesterStart));
                HomeworkStore.semesterStart = semesterStart;
            }
            if (periodOfDay > 0 && periodOfDay < 13) obji.put("pp", periodOfDay);
            else obji.put("pp", null);
            obji.put("lb", lastBlockDay);
            obji.put("lp", lastPeriodOfDay);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        saveUserSettings(context, obji);

        if (!skipSync) {
            JSONObject reminderInfo = obji.optJSONObject("rm");
            int due_date_reminder = obji.optInt("q", -1);
            ChangeTracker.enqueueSettings(context, blockDay, lastBlockDay, blockSched, obji.optString("das"), periodOfDay, lastPeriodOfDay, reminderInfo, due_date_reminder, !obji.optBoolean("showcomphwk"), !obji.optBoolean("rewards_enabled"), obji.optBoolean("hhh"), isCalendarView(obji));
        }
    }

    /**
     * Parses the "notificationprefs" preference; unparsable text yields an empty object.
     */
    public static JSONObject getNotificationPrefs(Context applicationContext) {
        SharedPreferences obj = applicationContext.getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(obj.getString("notificationprefs", "{}"));
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
        return jsonObject;
    }

    public static void saveReminderPrefs(Context applicationContext, JSONObject prefs) {
        ServerSync.saveStringPref(applicationContext, "notificationprefs", prefs.toString());
    }

    /**
     * Reads back what rebuildIndexes last wrote to "widget_info", with zero counts and empty
     * strings when nothing is stored, and keeps the result in widgetHomework and widgetInfo.
     */
    public static JSONObject getWidgetInfo(Context applicationContext) throws JSONException {
        SharedPreferences features = applicationContext.getSharedPreferences("widget_info", Context.MODE_PRIVATE);

        String topwrkArr = features.getString("hwks", "[]");
        widgetHomework = new JSONArray(topwrkArr);

        widgetInfo = new JSONObject();
        widgetInfo.put("hwks", widgetHomework);
        widgetInfo.put("due_cnt", features.getInt("due_cnt", 0));
        widgetInfo.put("last-updated-iso", features.getString("last-updated-iso", ""));
        widgetInfo.put("upcoming_cnt", features.getInt("upcoming_cnt", 0));
        widgetInfo.put("ut", features.getString("ut", ""));

        return widgetInfo;
    }

    /**
     * Copies the class title "t" and colour "clr.h" onto the item as "_class_title" and
     * "_class_color". An item without "k", where item.get throws, or whose class is unknown gets
     * empty strings for both.
     */
    private static void attachClassInfo(JSONObject item, HashMap classes) throws JSONException {
        JSONObject classInfo = null;
        //try and find class info
        try {
            classInfo = (JSONObject) classes.get(item.get("k"));
        }
        catch (JSONException e) {
        }
        if (classInfo != null) {
            item.put("_class_title", classInfo.get("t"));
            if (classInfo.has("clr") && !classInfo.isNull("clr")) {
                item.put("_class_color", classInfo.getJSONObject("clr").optString("h"));
            }
            else item.put("_class_color", "");
        }
        else {
            item.put("_class_title", "");
            item.put("_class_color", "");
        }
    }

    public static ScheduleLists getHomeworkAndTitlesForGroup(Context context, String key) {
        return groupHomework(context, key, false);
    }

    /**
     * isDueScreen is passed as the builders' allItems flag, so a due screen hides completed items
     * regardless of showCompleted; unknown keys use the completion grouping.
     */
    public static ScheduleLists groupHomework(Context context, String key, boolean isDueScreen) {
        boolean priorityGroup = App.logNotifications;
        if (key.equals("priority")) {
            return buildPriorityGroups(context, isDueScreen);
        }
        else if (key.equals("classes")) {
            return buildClassGroups(context, isDueScreen);
        }
        else if (key.equals("type")) {
            return buildTypeGroups(context, isDueScreen);

        }
        else {
            return buildCompletionGroups(context, isDueScreen);
        }
    }

    public static void addAnnouncement(Context applicationContext, JSONObject annRec) {
        saveAnnouncement(applicationContext, annRec, false, true);
    }

    /**
     * Upserts by "i": a missing or empty id gets a random code and is appended, a matching id
     * replaces the stored record in place, and an unmatched id is appended. Preferences are
     * written only when notify is set; addAnnouncement passes false, so the change stays in memory
     * until saveAnnouncements runs.
     */
    private static void saveAnnouncement(Context applicationContext, JSONObject annRec, boolean notify, boolean skipSync) {
        if (announcementsArray == null) ensureLoaded(applicationContext);
        boolean foundIt = false;
        String key;
        try {
            key = annRec.optString("i");
            if (key == null || "".equals(key)) {
                annRec.put("i", AppUtils.generateRandomCode());
            }
            else {
                for (int j = 0; j < announcementsArray.length(); j++) {
                    JSONObject item = announcementsArray.getJSONObject(j);
                    if (key.equals(item.getString("i"))) {
                        foundIt = true;
                        announcementsArray.put(j, annRec);
                        break;
                    }
                }
            }

            if (!foundIt) announcementsArray.put(annRec);

        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (notify) saveAnnouncements(applicationContext);
    }

    /**
     * Upserts in memory only: no persist and no queued change.
     */
    public static void saveClassNoSync(Context applicationContext, JSONObject classRec) throws JSONException {
        saveClassInternal(applicationContext, classRec, false, true);
    }

    /**
     * Upserts in memory only, with no persist and no sync; the "z" and "u" stamps are still
     * applied.
     */
    public static void saveHomeworkNoNotify(Context applicationContext, JSONObject homeworkRec) throws JSONException {
        saveHomeworkEnsureLoaded(applicationContext, homeworkRec, false, true);
    }

    /**
     * Upsert that persists and queues the change.
     */
    public static void saveHomeworkRecordWithSync(Context applicationContext, JSONObject homeworkRec) throws JSONException {
        saveHomeworkRecord(applicationContext, homeworkRec, true);
    }

    /**
     * Loads homework first if needed, because saveHomeworkInternal scans homeworkArray directly.
     */
    public static void saveHomeworkEnsureLoaded(Context applicationContext, JSONObject homeworkRec, boolean notify, boolean skipSync) throws JSONException {
        if (homeworkArray == null) ensureLoaded(applicationContext);
        saveHomeworkInternal(applicationContext, homeworkRec, notify, skipSync);
    }

    /**
     * Upsert that persists and queues the change.
     */
    public static void saveClassWithSync(Context applicationContext, JSONObject classRec) throws JSONException {
        saveClassRecord(applicationContext, classRec, true);
    }

    public static void saveClassRecord(Context applicationContext, JSONObject classRec, boolean notify) throws JSONException {
        saveClassInternal(applicationContext, classRec, notify, false);
    }

    /**
     * Upserts a class by "i": a new random id when missing, an in-place replace when matched,
     * otherwise an append. notify persists the classes array; unless skipSync, an update or an add
     * is queued depending on which path ran. Indexes change only at the next rebuild.
     */
    public static void saveClassInternal(Context applicationContext, JSONObject classRec, boolean notify, boolean skipSync) throws JSONException {
        boolean priorityGroup = App.logNotifications;
        if (classesArray == null) ensureLoaded(applicationContext);
        String key = classRec.optString("i");
        if (key == null || "".equals(key)) {
            classRec.put("i", AppUtils.generateRandomCode());
        }
        else {
            for (int j = 0; j < classesArray.length(); j++) {
                JSONObject item = classesArray.getJSONObject(j);
                if (key.equals(item.getString("i"))) {
                    classesArray.put(j, classRec);
                    if (notify) saveClasses(applicationContext);
                    if (!skipSync) ChangeTracker.enqueueUpdateClass(applicationContext, classRec);
                    return;
                }
            }
        }
        classesArray.put(classRec);
        if (notify) saveClasses(applicationContext);
        if (!skipSync) ChangeTracker.enqueueAddClass(applicationContext, classRec);
    }

    /**
     * Every save stamps "z" 2 and "u" with the current UTC time before the upsert, so the record
     * carries these stamps even when skipSync suppresses the queued change. A matched id replaces
     * in place and queues enqueueUpdateTask for teacher records or enqueueUpdateItem otherwise; a
     * new or unmatched record is appended and queued with enqueueAddItem. homeworkArray must
     * already be loaded.
     */
    private static synchronized void saveHomeworkInternal(Context applicationContext, JSONObject homeworkRec, boolean notify, boolean skipSync) throws JSONException {
        homeworkRec.put("z", 2);
        homeworkRec.put("u", AppUtils.currentUtcTimestamp());
        if (App.debugLogging) Log.d("MyHwStore", "Updating Homework:" + homeworkRec);

        String key = homeworkRec.optString("i");
        if (key == null || "".equals(key)) {
            homeworkRec.put("i", AppUtils.generateRandomCode());
        }
        else {
            for (int j = 0; j < homeworkArray.length(); j++) {
                JSONObject item = homeworkArray.getJSONObject(j);
                if (key.equals(item.getString("i"))) {
                    homeworkArray.put(j, homeworkRec);
                    if (notify) saveHomework(applicationContext);

                    if (homeworkRec.optBoolean("_isTeacher", false)) {
                        if (!skipSync) ChangeTracker.enqueueUpdateTask(applicationContext, homeworkRec);
                    }
                    else {
                        if (!skipSync) ChangeTracker.enqueueUpdateItem(applicationContext, homeworkRec);
                    }
                    return;
                }
            }
        }

        homeworkArray.put(homeworkRec);
        if (notify) saveHomework(applicationContext);
        if (!skipSync) ChangeTracker.enqueueAddHomework(applicationContext, homeworkRec);
    }

    /**
     * Saves with sync; notify decides whether homework is written to preferences.
     */
    public static void saveHomeworkRecord(Context applicationContext, JSONObject homeworkRec, boolean notify) throws JSONException {
        saveHomeworkEnsureLoaded(applicationContext, homeworkRec, notify, false);
    }

    /**
     * Records the current UTC time as "ls", the value getLastUpdatedString and the next rebuild
     * read.
     */
    public static void markSynced(Context applicationContext) {
        JSONObject obji = getUserSettings(applicationContext);
        try {
            obji.put("ls", AppUtils.currentUtcTimestamp());
            saveUserSettings(applicationContext, obji);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Adds "_java_dd_key" (yyyyMMdd in the default time zone) and "_java_dd_tm" (epoch millis)
     * from the UTC "d" field; these feed homeworkByDate keys and the upcoming checks.
     */
    public static void setDueDateFields(Context app_context, JSONObject obj) throws JSONException {
        boolean logging = App.logNotifications;
        Date dueDate = AppUtils.parseUtcDate(obj.optString("d"));
        obj.put("_java_dd_key", dayKeyFormat.format(dueDate));
        obj.put("_java_dd_tm", dueDate.getTime());
    }

    /**
     * Replaces homework, classes, settings and announcements from their preference files, each
     * read under a key equal to its file name, after loading pending changes through
     * ChangeTracker. With no homework, classes or settings, rewards are enabled. When the stored
     * version starts with either older prefix listed below, rewards follow isSchoolYearActive and
     * orientation is marked viewed. adsForced becomes true whenever the stored version differs
     * from the running one, and the running version is then saved.
     */
    public static void loadFromPreferences(Context application_context_or_null) {
        boolean priorityGroup = App.logNotifications;
        ChangeTracker.loadChanges(application_context_or_null);

        try {
            SharedPreferences obj = application_context_or_null.getSharedPreferences("hwks", Context.MODE_PRIVATE);
            homeworkArray = new JSONArray(obj.getString("hwks", "[]"));
            SharedPreferences obji = application_context_or_null.getSharedPreferences("classes", Context.MODE_PRIVATE);
            classesArray = new JSONArray(obji.getString("classes", "[]"));
            obj = application_context_or_null.getSharedPreferences("user_app_settings", Context.MODE_PRIVATE);
            settingsArray = new JSONArray(obj.getString("user_app_settings", "[]"));
            obj = application_context_or_null.getSharedPreferences("announcements", Context.MODE_PRIVATE);
            announcementsArray = new JSONArray(obj.getString("announcements", "[]"));

            if (homeworkArray.length() == 0 && classesArray.length() == 0 && settingsArray.length() == 0) {
                setRewardsEnabled(application_context_or_null, true);
            }
            else {
                if (App.debugLogging) Log.d("MyHwStore", "Found Data in SharedPrefs -- Hooray!");
            }

            //reset rewards and mark the orientation as viewed when coming from older versions
            String version = getAppVersion(application_context_or_null);
            if (version.startsWith("2.7") || version.startsWith("2.6")) {

                if (HomeworkStore.isSchoolYearActive(application_context_or_null)) {
                    setRewardsEnabled(application_context_or_null, false);
                }
                else {
                    setRewardsEnabled(application_context_or_null, true);
                }

                OrientationActivity.markViewed(application_context_or_null);
            }

            if (version.startsWith("2.8.0")) {
                OrientationActivity.markViewed(application_context_or_null);
            }

            AdsActivity.adsForced = !AppUtils.getAppVersion(application_context_or_null).equals(version);
            saveAppVersion(application_context_or_null);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues deletes for every class (enqueueTimestampedDelete for teacher records), empties
     * classes in memory and preferences, then runs applyHomeworkFilters with clearAll, which
     * empties homeworkArray entirely, teacher items included, while queuing deletes only for
     * non-teacher items.
     */
    public static void clearClasses(Context applicationContext) {
        if (classesArray == null) ensureLoaded(applicationContext);

        for (int j = 0; j < classesArray.length(); j++) {
            try {
                JSONObject item = classesArray.getJSONObject(j);
                if (item.optBoolean("_isTeacher")) ChangeTracker.enqueueTimestampedDelete(applicationContext, item.optString("i"));
                else ChangeTracker.enqueueDeleteClassSync(applicationContext, item.optString("i"), false);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        classesArray = new JSONArray(); //reset all
        ServerSync.saveStringPref(applicationContext, "classes", "[]");

        applyHomeworkFilters(applicationContext, true, true);
    }

    /**
     * Reads classesById, so a class saved since the last rebuild is not found until ensureLoaded
     * runs again.
     */
    public static boolean hasClass(Context applicationContext, String classId) {
        if (classesById == null)
            ensureLoaded(applicationContext);
        return classesById.containsKey(classId);
    }

    public static HashMap getClassMap(Context applicationContext) {
        if (classesById == null)
            ensureLoaded(applicationContext);
        return classesById;
    }


    /**
     * Classes from classesById whose end date has not passed.
     */
    public static List getVisibleClasses(Context applicationContext) {
        ArrayList al = new ArrayList();
        HashMap classItems = getClassMap(applicationContext);
        for (Object obj : classItems.values()) {
            JSONObject item = (JSONObject) obj;
            if (isNotExpired(item)) al.add(item);
        }
        return al;
    }

    public static Map getVisibleClassTitles(Context applicationContext) {
        HashMap map = new HashMap();
        HashMap clsItems = getClassMap(applicationContext);
        for (Object obj : clsItems.values()) {
            JSONObject item = (JSONObject) obj;
            if (isNotExpired(item)) map.put(item.optString("i"), item.optString("t"));
        }
        return map;
    }

    /**
     * Returns true as soon as any class has a non-empty "f" field, false otherwise.
     */
    public static boolean hasClassWithoutFlag(Context applicationContext) {
        boolean priorityGroup = App.logNotifications;
        if (classesArray == null) ensureLoaded(applicationContext);
        for (int j = 0; j < classesArray.length(); j++) {
            try {
                JSONObject item = classesArray.getJSONObject(j);
                if (!AppUtils.isEmptyField(item, "f")) {
                    return true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Linear scan of classesById values for a matching "i"; null when none matches.
     */
    public static JSONObject getClassById(Context applicationContext, String classId) {
        for (Object obj : getClassMap(applicationContext).values()) {
            JSONObject item = (JSONObject) obj;
            if (classId.equals(item.optString("i")))
                return item;
        }

        return null;
    }

    /**
     * Rewrites homeworkArray through one of three filters, then persists it and the change queue.
     * clearAll drops everything and queues deletes for non-teacher items; isDueFilteredByCompleted
     * drops and deletes every non-teacher item, keeping teacher ones; otherwise only completed
     * non-teacher items are dropped and deleted. Indexes are not rebuilt here.
     */
    private static void applyHomeworkFilters(Context c, boolean clearAll, boolean isDueFilteredByCompleted) {
        if (homeworkArray == null) ensureLoaded(c);

        JSONArray replace = new JSONArray();
        JSONObject item;
        for (int j = 0; j < homeworkArray.length(); j++) {
            try {
                item = homeworkArray.getJSONObject(j);

                if (clearAll) {//removing everything
                    if (!item.optBoolean("_isTeacher")) ChangeTracker.enqueueDeleteItemSync(c, item.optString("i"), false);
                }
                else if (isDueFilteredByCompleted) {
                    if (!item.optBoolean("_isTeacher")) {//delete non-teacher homework, completed or not
                        ChangeTracker.enqueueDeleteItemSync(c, item.optString("i"), false);
                    }
                    else replace.put(item);//keep teacher tasks
                }
                else {//clear completed
                    if (isComplete(item) && !item.optBoolean("_isTeacher")) {
                        ChangeTracker.enqueueDeleteItemSync(c, item.optString("i"), false);
                    }
                    else replace.put(item);//keep items that are not completed or are teacher tasks
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        homeworkArray = replace;
        ServerSync.saveStringPref(c, "hwks", homeworkArray.toString());
        ChangeTracker.saveChanges(c);
    }

    /**
     * Drops completed non-teacher homework and queues their deletes.
     */
    public static void removeCompletedHomework(Context context_or_null) {
        applyHomeworkFilters(context_or_null, false, false);
    }

    /**
     * Drops all non-teacher homework and queues their deletes, keeping teacher items.
     */
    public static void refreshHomeworkFiltered(Context context_or_null) {
        applyHomeworkFilters(context_or_null, false, true);
    }

    /**
     * Removes the class's homework, persisting and queuing a delete for each item.
     */
    public static void deleteHomeworkForClass(Context cntxt, String string_class_id) {
        removeHomeworkForClass(cntxt, string_class_id, true, false);
    }

    /**
     * For each unexpired class repeating over multiple weeks, moves its start back one week, then
     * rebuilds all indexes. Each call shifts those classes by a further week.
     */
    public static void refreshAllDueStatus(Context applicationContext_or_null) {
        for (JSONObject item : (List<JSONObject>) getVisibleClasses(applicationContext_or_null)) {
            if (hasMultiWeekRepeat(applicationContext_or_null, item)) { //only need to do for multi-week repeat classes
                shiftRepeatBackOneWeek(applicationContext_or_null, item);
            }
        }

        ensureLoaded(applicationContext_or_null);
    }

    /**
     * Drops every homework item whose "k" equals class_id and, unless skipSync, queues a delete
     * per item. When getString throws because a matched item's "i" is missing, the catch
     * adds nothing, so that item is dropped without a queued delete.
     */
    public static void removeHomeworkForClass(Context cntxt, String class_id, boolean notify, boolean skipSync) {
        if (homeworkArray == null) ensureLoaded(cntxt);
        if (class_id == null) return;
        JSONObject item;

        JSONArray replace = new JSONArray();
        for (int j = 0; j < homeworkArray.length(); j++) {
            try {
                item = homeworkArray.getJSONObject(j);
                if (!class_id.equals(item.optString("k"))) {
                    replace.put(item);
                }
                else if (!skipSync) {
                    ChangeTracker.enqueueDeleteItemSync(cntxt, item.getString("i"), false);
                }
            }
            catch (JSONException e) {
            }
        }

        homeworkArray = replace;
        if (notify) saveHomework(cntxt);
        if (!skipSync) ChangeTracker.saveChanges(cntxt);
    }

    /**
     * Removes in memory only, with no persist and no queued delete.
     */
    public static void removeHomeworkQuietly(Context cntxt, String homework_id) {
        removeHomework(cntxt, homework_id, false, true);
    }

    public static void deleteHomework(Context cntxt, String homework_id) {
        deleteHomeworkWithSave(cntxt, homework_id, true);
    }

    /**
     * Always persists and queues a delete, whatever save_now holds.
     */
    public static void deleteHomeworkWithSave(Context cntxt, String homework_id, boolean save_now) {
        boolean skipSync = false;
        removeHomework(cntxt, homework_id, true, skipSync);
    }

    /**
     * Rebuilds homeworkArray without the item whose "i" equals homework_id; items lacking "i" are
     * dropped too. Unless skipSync a delete is queued for the id even when nothing matched.
     */
    public static void removeHomework(Context context, String homework_id, boolean notify, boolean skipSync) {
        if (homeworkArray == null) ensureLoaded(context);
        if (homework_id == null) return;
        JSONObject item;

        JSONArray replace = new JSONArray();
        for (int j = 0; j < homeworkArray.length(); j++) {
            try {
                item = homeworkArray.getJSONObject(j);
                if (!homework_id.equals(item.getString("i"))) {
                    replace.put(item);
                }
            }
            catch (JSONException e) {
            }
        }

        homeworkArray = replace;
        if (notify) saveHomework(context);
        if (!skipSync) ChangeTracker.enqueueDeleteItem(context, homework_id);
    }

    /**
     * Persists the in-memory array; the indexes are unaffected.
     */
    public static void saveHomework(Context context) {
        ServerSync.saveStringPref(context, "hwks", homeworkArray.toString());
    }

    public static void deleteClass(Context cntxt, String classId) {
        deleteClass(cntxt, classId, true);
    }

    /**
     * Always persists and queues a class delete, whatever save_now holds.
     */
    public static void deleteClass(Context cntxt, String classId, boolean save_now) {
        removeClass(cntxt, classId, true, false);
    }

    /**
     * Removes in memory only, with no persist and no queued delete.
     */
    public static void removeClassLocal(Context cntxt, String class_id) {
        removeClass(cntxt, class_id, false, true);
    }

    /**
     * Rebuilds classesArray without the matching "i". Homework for that class stays in place, and
     * classesById keeps the class until the next rebuild.
     */
    public static void removeClass(Context cntxt, String class_id, boolean notify, boolean skipSync) {
        if (classesArray == null) ensureLoaded(cntxt);
        JSONObject item;
        if (class_id == null) return;
        JSONArray replace = new JSONArray();
        for (int j = 0; j < classesArray.length(); j++) {
            try {
                item = classesArray.getJSONObject(j);
                if (!class_id.equals(item.optString("i"))) {
                	replace.put(item);
                }
                else {
                    boolean priorityGroup = App.logNotifications;
                }
            }
            catch (JSONException e) {
                Log.e("MyHwStore", "json exception==" + j);
            }
        }

        classesArray = replace;
        if (notify) saveClasses(cntxt);
        if (!skipSync) ChangeTracker.enqueueDeleteClass(cntxt, class_id);
    }

    /**
     * Persists the in-memory array; the indexes are unaffected.
     */
    public static void saveClasses(Context context) {
        ServerSync.saveStringPref(context, "classes", classesArray.toString());
    }

    private static ArrayList getPriorityList(Context context) {
        ScheduleLists lists = buildPriorityGroups(context, false);
        return lists.getItems();
    }

    /**
     * Buckets by priority "q": codes 1, 2 and 3 go to High, Medium and Low with "_pgId" equal to
     * the code, everything else to Other with "_pgId" 4. Inclusion rule, sorting and header order
     * work as in the other builders.
     */
    private static ScheduleLists buildPriorityGroups(Context context, boolean allItems) {
        ArrayList highlist = new ArrayList();
        ArrayList medlist = new ArrayList();
        ArrayList lowlist = new ArrayList();
        ArrayList othlist = new ArrayList();

        for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(context)) {
            if (showCompleted && !allItems || (!isComplete(item))) {
                try {
                    if (item.optInt("q") == 1) {
                        item.put("_pgId", 1);
                        highlist.add(item);
                    }
                    else if (item.optInt("q") == 2) {
                        item.put("_pgId", 2);
                        medlist.add(item);
                    }
                    else if (item.optInt("q") == 3) {
                        item.put("_pgId", 3);
                        lowlist.add(item);
                    }
                    else {
                        item.put("_pgId", 4);
                        othlist.add(item);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Collections.sort(highlist, new TaskComparator());
        Collections.sort(medlist, new TaskComparator());
        Collections.sort(lowlist, new TaskComparator());
        Collections.sort(othlist, new TaskComparator());

        ArrayList priolist = new ArrayList();
        HashMap layout = new HashMap();

        addGroup(priolist, layout, "High", highlist);
        addGroup(priolist, layout, "Medium", medlist);
        addGroup(priolist, layout, "Low", lowlist);
        addGroup(priolist, layout, "Other", othlist);

        ArrayList outList = new ArrayList();
        outList.addAll(highlist);
        outList.addAll(medlist);
        outList.addAll(lowlist);
        outList.addAll(othlist);

        return new ScheduleLists(priolist, layout, outList);
    }

    /**
     * Persists the in-memory announcements, including in-memory-only changes from addAnnouncement
     * and deleteAnnouncementById.
     */
    public static void saveAnnouncements(Context applicationContext) {
        ServerSync.saveStringPref(applicationContext, "announcements", announcementsArray.toString());
    }

    public static ArrayList getAnnouncements(Context applicationContext) {
        return getAnnouncementsByKey(applicationContext, null);
    }

    /**
     * Returns announcements whose "k" array contains unique_key, or all of them for a null key,
     * sorted by AnnouncementDateComparator.
     */
    public static ArrayList getAnnouncementsByKey(Context applicationContext, String unique_key) {
        if (announcementsArray == null) ensureLoaded(applicationContext);

        ArrayList arrayList = new ArrayList();
        JSONObject annItem;

        for (int i = 0; i < announcementsArray.length(); i++) {
            try {
                annItem = announcementsArray.getJSONObject(i);
                if (unique_key == null || arrayContains(unique_key, annItem.optJSONArray("k"))) {
                    arrayList.add(annItem);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(arrayList, new AnnouncementDateComparator());
        return arrayList;
    }

    /**
     * Filters by folder "f", or returns all for a null folder, with the same sort.
     */
    public static ArrayList getAnnouncementsByFolder(Context applicationContext, String folder) {
        if (announcementsArray == null) ensureLoaded(applicationContext);

        ArrayList arrayList = new ArrayList();
        JSONObject annItem;

        for (int i = 0; i < announcementsArray.length(); i++) {
            try {
                annItem = announcementsArray.getJSONObject(i);
                if (folder == null || folder.equals(annItem.optString("f"))) {
                    arrayList.add(annItem);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(arrayList, new AnnouncementDateComparator());
        return arrayList;
    }

    /**
     * Counts announcements whose "r" flag is false or missing.
     */
    public static int countUnreadAnnouncements(Context applicationContext) {
        if (announcementsArray == null) ensureLoaded(applicationContext);

        JSONObject annItem;
        int unread = 0;

        for (int i = 0; i < announcementsArray.length(); i++) {
            try {
                annItem = announcementsArray.getJSONObject(i);
                if (!annItem.optBoolean("r")) {
                    unread++;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return unread;
    }

    /**
     * Removes by "i" in memory only; saveAnnouncements must run to persist. Entries without "i"
     * are dropped as well.
     */
    public static void deleteAnnouncementById(Context applicationContext, String unique_key) {
        if (announcementsArray == null) ensureLoaded(applicationContext);

        if (unique_key == null) return;
        JSONObject item;

        JSONArray replace = new JSONArray();
        for (int j = 0; j < announcementsArray.length(); j++) {
            try {
                item = announcementsArray.getJSONObject(j);
                if (!unique_key.equals(item.getString("i"))) {
                    replace.put(item);
                }
            }
            catch (JSONException e) {
            }
        }

        announcementsArray = replace;
    }

    //Generic "is this thing in this array"
    private static boolean arrayContains(String key, JSONArray keysArray) {
        // A null key or array means not found; entries are compared as text, so a numeric element
        // matches its string form.
        if (key == null || keysArray == null) return false;
        boolean found = false;
        for (int j = 0; j < keysArray.length(); j++) {
            if (key.equals(keysArray.optString(j))) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Searches only started items, so an item whose "sod" lies in the future is not found; the
     * first matching "i" wins.
     */
    public static JSONObject getHomeworkById(Context applicationContext, String homework_key) {
        JSONObject obj = null;
        try {
            for (JSONObject item : (ArrayList<JSONObject>) getAllHomework(applicationContext)) {
                if (item.getString("i").equals(homework_key)) {
                    if (App.logNotifications) Log.d("MyHwStore", "getHomeworkById--" + item.toString());
                    return item;
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        if (App.logNotifications) Log.d("MyHwStore", "getHomeworkById returning null--");
        return obj;
    }

    /**
     * Records a header and its items only for non-empty lists, keeping headers in call order; the
     * builders append to their flat lists in the same order, so an empty group just has no header.
     */
    public static void addGroup(List keys, HashMap layout, String tag, ArrayList as) {
        if (as != null && as.size() > 0) {
            keys.add(tag);
            layout.put(tag, as);
        }
    }

    /**
     * Changes showCompleted in memory and settings without queuing a sync.
     */
    public static void setShowCompleted(Context context_or_null, boolean complete) {
        updateShowCompleted(context_or_null, complete, false);
    }

    /**
     * Top incomplete items up to limit, copied into a JSONArray for the widget preferences.
     */
    public static JSONArray getWidgetHomeworkArray(Context applicationContext, int limit) {
        List cls = getTopHomework(applicationContext, limit);
        JSONArray arr = new JSONArray();
        for (JSONObject obj : (List<JSONObject>) cls) {
            arr.put(obj);
        }
        return arr;
    }

}
