/*
 * Holds homework, class, app-setting and announcement records as static JSON arrays loaded from
 * shared preferences, and builds lookup maps from them for the screens and the widget. init loads
 * the arrays and runs one-time migrations keyed on the stored app version. refreshData runs
 * getData, which adds underscore-prefixed display fields to each homework in place and indexes
 * homework by due day and class schedule entries by weekday, block-day or calendar-day key.
 * Readers call refreshData while a map is still null. Writers replace or append array entries,
 * save them with Util.saveJson and report local edits to ChangesToSync, and the maps change only
 * on the next refresh.
 */
package com.renlavel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateUtils;
import android.util.Log;

import com.brasato.util.BrasatoUtils;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.activities.OrientationActivity;
import com.renlavel.announcements.AnnouncementComparable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHwStore {
    /**
     * Relative path of a font asset. init copies it into the app files directory through
     * BrasatoUtils.copyFile, and only when no file exists at that path yet.
     */
    public static final String customFontAssetsLocation = "fonts/roboto_light.ttf";
    private static final boolean DEBUG_HWKS = false;
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_THREADS = false;

    /**
     * Class objects keyed by their "i" value, replaced as a whole at the end of each successful
     * getData. It is null until the first refresh, and hazClass and getClassess test for that;
     * classActiveForDay reads it without that check.
     */
    public static HashMap<String, JSONObject> classesbyid;
    /**
     * Indexes rebuilt from empty on every getData. hwksbyday maps a yyyyMMdd due key to an object
     * whose "hwks" array holds that day's homework. classesbyday maps keys such as "TW1MON",
     * "PW2FRI" or "BD3" to an object whose "_l" array holds schedule entries.
     * multiweekclassesbyday maps BrasatoUtils.dayKey strings to the same "_l" shape for schedules
     * that span more than one week.
     */
    public static Map<String, JSONObject> hwksbyday, classesbyday, multiweekclassesbyday;

    /**
     * Count of homework whose "s" is not 2 and whose due status is upcoming, copied from the last
     * getData run and also written to the widget preferences.
     */
    public static int upcoming_cnt = 0;
    /**
     * Count of homework whose "s" is not 2 and that is past due, leaving out never-late types. It
     * is set together with upcoming_cnt.
     */
    public static int late_cnt = 0;

    /**
     * Homework records as loaded from the "hwks" preference. getData writes display fields
     * straight into these objects, so those fields are included in hwksarr.toString() on the next
     * save.
     */
    public static JSONArray hwksarr;
    public static JSONArray classesarr;
    public static JSONArray appsettingsarr;
    public static JSONArray announcementsarr;
    /**
     * Value of the "ls" app setting captured by getData and written to the widget as
     * "last-updated-iso". updateLastSynced does not change it until the next refresh.
     */
    public static String lastSync;

    /**
     * Block-day preferences, the "b" array from app settings, refreshed by getData.
     * blocksStartDate comes from "begin_block_cycle_date" when that is non-blank, and the
     * schedule-setting writers below also assign it directly.
     */
    public static JSONArray blockSettingsDays;
    public static Calendar blocksStartDate;
    /**
     * Cached copy of the "showcomphwk" setting, default true. Every grouping method reads it to
     * drop completed homework.
     */
    public static boolean showCompletedHomeworks = true;
    protected static final String LOG_TAG = "MyHwStore";

    public static void init(Context c) {
        // ChangesToSync is set up first because the schedule migration below calls updateClass,
        // which records edits there.
        ChangesToSync.init(c);

        try {
            SharedPreferences settings = c.getSharedPreferences("hwks", Context.MODE_PRIVATE);
            hwksarr = new JSONArray(settings.getString("hwks", "[]"));
            settings = c.getSharedPreferences("classes", Context.MODE_PRIVATE);
            classesarr = new JSONArray(settings.getString("classes", "[]"));
            settings = c.getSharedPreferences("user_app_settings", Context.MODE_PRIVATE);
            appsettingsarr = new JSONArray(settings.getString("user_app_settings", "[]"));
            settings = c.getSharedPreferences("announcements", Context.MODE_PRIVATE);
            announcementsarr = new JSONArray(settings.getString("announcements", "[]"));

            // A store with no homework, classes or settings counts as a fresh install, so
            // "rewards_enabled" is written as true into app settings.
            if (hwksarr.length() == 0 && classesarr.length() == 0 && appsettingsarr.length() == 0) {
                setRewardsEnabled(c, true);
            } else {
                if (App.isDebug)
                    Log.d(LOG_TAG, "Found Data in SharedPrefs -- Hooray!");
            }

            // getLastAppVersion falls back to "1.0" when no version was stored, so a first run
            // also enters the schedule migration. With an empty class array that loop does
            // nothing.
            String lastAppVersion = getLastAppVersion(c);
            // Versions starting with "1.", "2.1" or "2.2" store class schedules in the shape
            // update1xClassSchedules rewrites. The running version is stored at the end of this
            // block, so each upgrade converts only once.
            if (lastAppVersion.startsWith("1.") || lastAppVersion.startsWith("2.1") || lastAppVersion.startsWith("2.2")) {
                update1xClassSchedules(c);
            }

            // Coming from 2.6 or 2.7, rewards are set from the paid state: a renewal date still in
            // the future turns rewards off. Orientation is then marked as viewed.
            if (lastAppVersion.startsWith("2.7") || lastAppVersion.startsWith("2.6")) {
                boolean hazPaid = hazUserPaidForAdFree(c);
                if (hazPaid) {
                    setRewardsEnabled(c, false);
                } else {
                    setRewardsEnabled(c, true);
                }

                OrientationActivity.setOrientationViewed(c);
            }

            if (lastAppVersion.startsWith("2.8.0")) {
                OrientationActivity.setOrientationViewed(c);
            }

            // This compares the running version with the stored one, so it must run before
            // updateLastAppVersion overwrites the stored value. With the "1.0" fallback, a first
            // run counts as a new install unless the running version is exactly "1.0".
            String curAppVersion = BrasatoUtils.getVersion(c);
            if (!curAppVersion.equals(lastAppVersion)) {
                AdsActivity.hazInstalledSinceLastConfigLoad = true;
            } else {
                AdsActivity.hazInstalledSinceLastConfigLoad = false;
            }

            // Storing the running version here keeps the version-keyed migrations above from
            // running again on the next init.
            updateLastAppVersion(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The copy is looked for at the same relative path under getFilesDir, so an existing
            // copy is never overwritten. Any failure here is only logged.
            File fontFile = new File(c.getFilesDir().getAbsolutePath() + "/" + customFontAssetsLocation);
            if (!fontFile.exists())
                BrasatoUtils.copyFile(c, customFontAssetsLocation);
        } catch (Exception e) {
            if (App.isDebug)
                Log.d(LOG_TAG, "failed to copy font", e);
        }
    }

    /**
     * Returns true only when UsersStore.renewal_dt is non-blank and the calendar built from it
     * lies after the current instant. Dashes are stripped from the string before it is handed to
     * BrasatoUtils.getCalFromKey.
     */
    public static boolean hazUserPaidForAdFree(Context c) {
        boolean hazPaid = false;

        if (!BrasatoUtils.isBlankString(UsersStore.renewal_dt)) {
            String renewalkey = UsersStore.renewal_dt.replace("-", "");
            Calendar renewalCal = BrasatoUtils.getCalFromKey(renewalkey);
            Calendar now = Calendar.getInstance();
            if (renewalCal.getTime().getTime() > now.getTime().getTime())
                hazPaid = true;
        }
        return hazPaid;
    }

    /**
     * Returns true as soon as any class has a non-blank "f" attribute, loading data first when
     * classesarr has never been set. A class entry that cannot be read is logged and skipped.
     */
    public static boolean hazTeachersioClass(Context c) {
        boolean hazTioClass = false;

        if (classesarr == null) {
            refreshData(c);
        }

        for (int i = 0; i < classesarr.length(); i++) {
            try {
                if (!BrasatoUtils.isBlankStringAttribute(classesarr.getJSONObject(i), "f")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return hazTioClass;
    }

    /**
     * Rewrites a class's "w" schedules when they were stored as a JSON string instead of an array.
     * A time entry (t 1) that has "d" but no "w1" becomes {t:1, w:1, w1:[entry]}, with integer
     * days and 24-hour "b" and "e". A block entry (t 2) becomes {t:2, b:[{b:[ints], d:int}]}. Only
     * entries of these two shapes are carried into the new array. Every class then goes through
     * updateClass, which saves the class array and records an edit with ChangesToSync.
     */
    private static void update1xClassSchedules(Context c) {
        for (int i = 0; i < classesarr.length(); i++) {
            try {
                JSONObject classobj = classesarr.getJSONObject(i);
                boolean needtoconvert = false;
                JSONArray schedules = classobj.optJSONArray("w");
                // optJSONArray returns null both when "w" is missing and when it holds a string.
                // has("w") tells the two apart, and only the string case is parsed and marked for
                // conversion.
                if (schedules == null && classobj.has("w")) {
                    try {
                        schedules = new JSONArray(classobj.getString("w"));
                        needtoconvert = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray newschedules = new JSONArray();
                // When "w" already held an array, that array is put back unchanged and the class
                // is still passed to updateClass.
                if (schedules != null && needtoconvert) {
                    for (int j = 0; j < schedules.length(); j++) {
                        try {
                            JSONObject sched = schedules.getJSONObject(j);
                            if (sched.optInt("t") == 1) {
                                JSONArray weekdays = sched.optJSONArray("w1");
                                if (weekdays == null && sched.has("d")) {
                                    JSONObject singlesched = new JSONObject();
                                    // getInt on a JSONArray coerces numeric strings, so day
                                    // numbers stored as ["1","3"] come out as [1,3].
                                    convertarrayofstringstoints(singlesched, sched, "d");

                                    // converttomilitary writes "b" and "e" only when the source
                                    // value has an am/pm suffix. A time without one is absent from
                                    // the converted entry.
                                    converttomilitary(singlesched, sched, "b");
                                    converttomilitary(singlesched, sched, "e");

                                    JSONObject timeweek1object = new JSONObject();
                                    timeweek1object.put("t", 1);
                                    timeweek1object.put("w", 1);
                                    JSONArray w1arr = new JSONArray();
                                    w1arr.put(singlesched);
                                    timeweek1object.put("w1", w1arr);

                                    newschedules.put(timeweek1object);
                                }

                            } else if (sched.optInt("t") == 2) {

                                // Block Day
                                JSONObject convertedBlockDay = new JSONObject();
                                // Block numbers get the same string-to-int coercion. The block day
                                // "d" is read with optInt, which gives 0 when it is absent.
                                convertarrayofstringstoints(convertedBlockDay, sched, "b");
                                convertedBlockDay.put("d", sched.optInt("d"));

                                JSONArray blockarr = new JSONArray();
                                blockarr.put(convertedBlockDay);
                                JSONObject blocksobject = new JSONObject();
                                blocksobject.put("b", blockarr);
                                blocksobject.put("t", 2);
                                newschedules.put(blocksobject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    newschedules = schedules;
                }

                classobj.put("w", newschedules);
                updateClass(c, classobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the array under key from currentObj into targetObj, reading each element as an int. A
     * missing or non-array value leaves targetObj untouched. A non-numeric element throws, which
     * abandons the copy and leaves the key unset.
     */
    private static void convertarrayofstringstoints(JSONObject targetObj, JSONObject currentObj, String key) {
        try {
            JSONArray currarray = currentObj.optJSONArray(key);
            if (currarray != null) {
                JSONArray newarr = new JSONArray();

                for (int i = 0; i < currarray.length(); i++) {
                    newarr.put(currarray.getInt(i));
                }
                targetObj.put(key, newarr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a 12-hour "h:mm am" or "h:mm pm" value into 24-hour "H:mm" without zero padding. For
     * example, "3:30 pm" gives "15:30", "12:15 am" gives "0:15", "12:05 pm" stays "12:05" and
     * "9:05 am" gives "9:05". Any suffix other than "am" is handled as pm. A value with no
     * space-separated suffix is not copied.
     */
    private static void converttomilitary(JSONObject targetSched, JSONObject currentSched, String key) {
        try {
            String currtime = currentSched.optString(key);
            if (!"".equals(currtime)) {
                String[] tmarr = currtime.split(" ");
                if (tmarr.length > 1) {
                    String hrminarr[] = tmarr[0].split(":");
                    int hr = Integer.parseInt(hrminarr[0]);
                    String mins = hrminarr[1];
                    if ("am".equals(tmarr[1])) {
                        if (12 == hr)
                            hr = 0;
                    } else {
                        //pm
                        if (hr < 12) hr += 12;
                    }
                    targetSched.put(key, hr + ":" + mins);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for rebuilding the derived maps; a null context falls back to
     * MyHwApplication.getAppContext(). JSON and date parse failures from getData are printed and
     * swallowed, so the by-day maps can be left part-filled while classesbyid keeps its previous
     * value.
     */
    public static void refreshData(Context c) {
        try {
            getData(c == null ? MyHwApplication.getAppContext() : c);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static synchronized, like _updateHomework, so both hold the same class lock and a rebuild
     * does not interleave with a homework write through that path.
     */
    private synchronized static JSONObject getData(Context context) throws JSONException, ParseException {
        // Any array still null triggers a full init, which reloads every array from preferences
        // and reruns the version checks.
        if (classesarr == null || hwksarr == null || announcementsarr == null) {
            init(context);
        }

        // The indexes are never patched in place; they are only rebuilt here. After any write,
        // another refresh is needed before the by-day and by-id views show it.
        hwksbyday = new HashMap<String, JSONObject>();
        classesbyday = new HashMap<String, JSONObject>();
        multiweekclassesbyday = new HashMap<String, JSONObject>();
        HashMap<String, JSONObject> classes = new HashMap<String, JSONObject>();

        int i;
        for (i = 0; i < classesarr.length(); i++) {
            JSONObject c = classesarr.getJSONObject(i);
            final String id = c.optString("i");
            // optString turns a missing "i" into an empty string, so classes without an id all
            // share the "" key and the last one wins.
            if (id != null) {
                classes.put(id, c);
            }
            // Each schedule entry of the class gets the class's fields copied onto it and is filed
            // under its day keys.
            addSchedulesToNormalizedLookup(c);
        }
        // The first refresh fills classesbyid here, so the schedule maps above always have a class
        // lookup even when a homework below stops the rebuild.
        if (classesbyid == null) classesbyid = classes;

        int tupcoming_cnt = 0;
        int due_cnt = 0;
        ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
        for (i = 0; i < hwksarr.length(); i++) {
            JSONObject h = hwksarr.getJSONObject(i);
            // Homework whose "sod" time has not passed yet is left out of the returned list, the
            // counts and the day index.
            if (canShowHomework(context, h)) {
                // Order matters here. addDueDate sets "_java_dd_key", which addToHomeworkByDay
                // needs. addDueUpcomingInfo sets "_due_status", which addExtraStuff reads through
                // isHomeworkComplete to fill "_complete".
                addDueDate(context, h);
                addClassName(h, classes);
                int udt = addDueUpcomingInfo(context, h);
                addExtraStuff(h);
                // Items with "s" 2 are not counted. udt is 1 for late and 2 for upcoming;
                // never-late types return 0 even when past due. A missing "s" throws out of
                // getData, and the rebuild stops there.
                if (h.getInt("s") != 2) {
                    if (udt == 1)
                        due_cnt++;
                    else if (udt == 2)
                        tupcoming_cnt++;
                }
                ret.add(h);
                addToHomeworkByDay(h);
            }
        }

        String ut = "";

        // getAppSettings falls back to an empty object when nothing is stored, so lastSync then
        // becomes "" and showCompletedHomeworks becomes true.
        JSONObject obj = getAppSettings(context);
        String last_updated = obj.optString("ls", "");
        lastSync = last_updated;

        // optString never yields null, so only the empty-string test decides. When the setting is
        // blank, blocksStartDate keeps its previous value.
        if (obj.optString("begin_block_cycle_date") != null && !"".equals(obj.optString("begin_block_cycle_date"))) {
            Calendar tcal = Calendar.getInstance();
            tcal.setTime(BrasatoUtils.getLocalFromStorage(obj.getString("begin_block_cycle_date")));
            blocksStartDate = tcal;
        }

        blockSettingsDays = obj.optJSONArray("b");
        showCompletedHomeworks = obj.optBoolean("showcomphwk", true);

        // classesbyid is replaced here, after every homework was processed, so a failure
        // earlier in the rebuild leaves any previous map in place.
        classesbyid = classes;

        // The returned object bundles the list, class map and counts. refreshData discards it, so
        // other code reads the results through the static fields.
        JSONObject o = new JSONObject();
        o.put("hwks", ret);
        o.put("classes", classes);
        o.put("last_updated", last_updated);
        o.put("ut", ut);
        o.put("upcoming_cnt", tupcoming_cnt);
        o.put("due_cnt", due_cnt);

        MyHwStore.late_cnt = due_cnt;
        MyHwStore.upcoming_cnt = tupcoming_cnt;

        // This call must come after every homework has its "_due_status", because
        // isHomeworkComplete reads it. The widget receives the first 15 incomplete items in
        // HwkDueComparable order.
        JSONArray incompleteArray = getIncompleteHomeworks(context, 15);

        // commit writes synchronously, so the widget values are stored before getData returns.
        // getWidgetInfo reads back the same five keys.
        SharedPreferences widgetSettings = context.getSharedPreferences("widget_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetSettings.edit();
        editor.putString("hwks", incompleteArray.toString());
        editor.putInt("due_cnt", late_cnt);
        editor.putString("last-updated-iso", MyHwStore.lastSync);
        editor.putInt("upcoming_cnt", upcoming_cnt);
        editor.putString("ut", UsersStore.getUserToken(context));

        editor.commit();

        return o;
    }

    /**
     * Homework with no "sod", or an explicit JSON null there, is always shown. Otherwise it is
     * shown only once that stored time is before the current instant.
     */
    private static boolean canShowHomework(Context c, JSONObject h) {
        boolean ret = false;
        if (h.has("sod") && !h.isNull("sod")) {
            Date sod = BrasatoUtils.getLocalFromStorage(h.optString("sod"));
            Calendar now = Calendar.getInstance();
            if (sod.before(now.getTime())) ret = true;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * "_type_disp" comes from HW_TYPES, using "y" as a string key; for example, y 11 gives
     * "Project", and a missing or unknown type gives "". "_complete" copies isHomeworkComplete,
     * which depends on "_due_status" already being set.
     */
    private static void addExtraStuff(JSONObject h) throws JSONException {
        h.put("_type_disp", "");
        String type = h.optString("y");
        if (type != null) {
            String s = HW_TYPES.get(type);
            if (s == null)
                h.put("_type_disp", "");
            else
                h.put("_type_disp", s);
        }
        if (isHomeworkComplete(h)) {
            h.put("_complete", true);
        } else {
            h.put("_complete", false);
        }

    }

    /**
     * Reads "ls" from the settings rather than from lastSync, so it shows updateLastSynced's value
     * without a refresh.
     */
    public static String getLastSync(Context c) {
        JSONObject obj = getAppSettings(c);
        return obj.optString("ls", "");
    }

    /**
     * Each entry of the class's "w" array is dispatched by its "t": 1 for time schedules, 2 for
     * block schedules, 3 for period schedules. For t 1 and 3, an entry "w" of 1 (the default)
     * files the "w1" days under week-keyed slots in classesbyday. Any other "w" walks "w1" and
     * "w2" and files each day under calendar-date keys in multiweekclassesbyday. A bad entry is
     * logged and the rest are still processed.
     */
    private static void addSchedulesToNormalizedLookup(JSONObject classobj) {
        JSONArray schedules = classobj.optJSONArray("w");
        if (schedules != null) {
            for (int i = 0; i < schedules.length(); i++) {
                try {
                    JSONObject sched = schedules.getJSONObject(i);
                    if (sched.optInt("t") == 1) {
                        if (sched.optInt("w", 1) == 1) {
                            JSONArray weekdays = sched.optJSONArray("w1");
                            if (weekdays != null) {
                                for (int j = 0; j < weekdays.length(); j++) {
                                    addclassforweekday(weekdays.getJSONObject(j), classobj, 1);
                                }
                            }
                        } else {
                            for (int weeknum = 1; weeknum <= 2; weeknum++) {
                                JSONArray weekdays = sched.optJSONArray("w" + weeknum);
                                if (weekdays != null) {
                                    for (int j = 0; j < weekdays.length(); j++) {
                                        JSONObject weekday = weekdays.getJSONObject(j);
                                        addmultiweekclassforweekday(weekday, classobj, weeknum);
                                    }
                                }
                            }
                        }
                    } else if (sched.optInt("t") == 2) {
                        JSONArray blockdays = sched.optJSONArray("b");
                        if (blockdays != null)
                            for (int j = 0; j < blockdays.length(); j++) {
                                JSONObject blockday = blockdays.getJSONObject(j);
                                addclassforblockday(blockday, classobj);
                            }
                    } else if (sched.optInt("t") == 3) {
                        if (sched.optInt("w", 1) == 1) {
                            JSONArray weekdays = sched.optJSONArray("w1");
                            if (weekdays != null) {
                                for (int j = 0; j < weekdays.length(); j++) {
                                    addclassforperiodday(weekdays.getJSONObject(j), classobj, 1);
                                }
                            }
                        } else {
                            for (int weeknum = 1; weeknum <= 2; weeknum++) {
                                JSONArray weekdays = sched.optJSONArray("w" + weeknum);
                                if (weekdays != null) {
                                    for (int j = 0; j < weekdays.length(); j++) {
                                        JSONObject weekday = weekdays.getJSONObject(j);
                                        addmultiweekclassforperiodday(weekday, classobj, weeknum);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies "t", "i", "b" and "r" from the class onto the block-day entry, along with a block
     * flag, the teacher flag and the class colour's "h" (or ""). The entry is then filed under
     * "BD" plus its day number: d 3 gives "BD3", and a missing d gives "BD0".
     */
    private static void addclassforblockday(JSONObject blockday, JSONObject classobj) {
        try {
            if (blockday != null) {
                blockday.put("_t", classobj.optString("t"));
                blockday.put("_i", classobj.optString("i"));
                blockday.put("_b", classobj.optString("b"));
                blockday.put("_r", classobj.optString("r"));

                blockday.put("_blockschedforday", true);
                blockday.put("_isTeacher", classobj.optBoolean("_isTeacher", false));

                if (classobj.has("clr") && !classobj.isNull("clr")) {
                    blockday.put("_class_color", classobj.getJSONObject("clr").optString("h"));
                } else {
                    blockday.put("_class_color", "");
                }

                JSONObject schedDayKey = new JSONObject();
                try {
                    schedDayKey.put("key", "BD" + blockday.optInt("d"));
                    schedDayKey.put("disp", "BD" + blockday.optInt("d"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                addToClassesByDay(schedDayKey, blockday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Thin wrappers that only choose whether entries are flagged as period or time schedules.
     */
    private static void addmultiweekclassforperiodday(JSONObject weekday, JSONObject classobj, int weeknum) {
        _addmultiweekclassforweekday(weekday, classobj, weeknum, true);
    }

    private static void addmultiweekclassforweekday(JSONObject weekday, JSONObject classobj, int weeknum) {
        _addmultiweekclassforweekday(weekday, classobj, weeknum, false);
    }

    /**
     * Unlike the single-week path, this copies only "t", "i", the teacher flag and the schedule
     * flag, not "b", "r" or the colour. Each number in "d" expands to every matching calendar date
     * in the class's date range. The same entry object is added under every one of those dates.
     */
    private static void _addmultiweekclassforweekday(JSONObject weekday, JSONObject classobj, int weeknum, boolean isPeriod) {
        JSONArray daynums = weekday.optJSONArray("d");
        try {
            weekday.put("_t", classobj.optString("t"));
            weekday.put("_i", classobj.optString("i"));
            if (isPeriod)
                weekday.put("_periodschedforday", true);
            else
                weekday.put("_timeschedforday", true);
            weekday.put("_isTeacher", classobj.optBoolean("_isTeacher", false));

            if (daynums != null) {
                for (int i = 0; i < daynums.length(); i++) {
                    int daynum = daynums.getInt(i);
                    JSONArray schedDayKeys = getMultiWeekSchedDayKeys(classobj, daynum, weeknum);
                    addToMultiWeekClassesByDay(schedDayKeys, weekday);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists BrasatoUtils.dayKey strings for each date the class meets on weekday daynum, in week
     * weeknum of a cycle of "w" weeks (default 2). Both "sd" and "ed" must be non-blank; otherwise
     * the list is empty, and the class never appears in multiweekclassesbyday.
     */
    private static JSONArray getMultiWeekSchedDayKeys(JSONObject classobj, int daynum, int weeknum) {
        JSONArray rets = new JSONArray();
        // The second while loop below ends only if this value is one of Calendar.SUNDAY through
        // SATURDAY.
        int dayOfWeek = BrasatoUtils.getJavaIntForBrasatoDay(daynum);

        int classweeks = classobj.optInt("w", 2);

        if (!BrasatoUtils.isBlankStringAttribute(classobj, "sd")) {
            if (!BrasatoUtils.isBlankStringAttribute(classobj, "ed")) {
                try {
                    Calendar startCal = Calendar.getInstance();
                    Date startDate = BrasatoUtils.getLocalFromStorage(classobj.getString("sd"));
                    startCal.setTime(startDate);

                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(BrasatoUtils.getLocalFromStorage(classobj.getString("ed")));

                    // Both ends are cut to midnight so the loop steps through whole days.
                    // startDate keeps its original time for the strict comparison in the loop.
                    startCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    startCal.set(java.util.Calendar.MINUTE, 0);
                    startCal.set(java.util.Calendar.SECOND, 0);
                    startCal.set(java.util.Calendar.MILLISECOND, 0);

                    endCal.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    endCal.set(java.util.Calendar.MINUTE, 0);
                    endCal.set(java.util.Calendar.SECOND, 0);
                    endCal.set(java.util.Calendar.MILLISECOND, 0);

                    // back up to the start of the week, then forward to the class weekday
                    while (startCal.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY) {
                        startCal.add(java.util.Calendar.DAY_OF_MONTH, -1);
                    }

                    while (startCal.get(java.util.Calendar.DAY_OF_WEEK) != dayOfWeek) {
                        startCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
                    }

                    // Moves to the same weekday in the requested week of the cycle. Example: the
                    // start is a Wednesday, daynum maps to Monday, weeknum is 2 and the cycle is 2
                    // weeks. The calendar backs up to the prior Sunday, moves forward to the
                    // Monday before the start, then jumps one week to the Monday after the start.
                    // That Monday and every second Monday after it are listed.
                    startCal.add(java.util.Calendar.WEEK_OF_MONTH, weeknum - 1);

                    do {
                        // Candidates at or before the start instant are skipped, which drops a
                        // week-1 date that falls earlier in the starting week. As a do-while, the
                        // loop checks at least one candidate even when the end precedes the start.
                        if (startCal.getTimeInMillis() > startDate.getTime()) {
                            String dayKey = BrasatoUtils.dayKey(startCal);
                            rets.put(dayKey);
                        }
                        startCal.add(java.util.Calendar.WEEK_OF_MONTH, classweeks);
                    } while (startCal.getTimeInMillis() < endCal.getTimeInMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return rets;
    }

    /**
     * For a one-week time schedule, copies "t", "b", "r", "i", the teacher flag and the colour
     * onto the day entry and files it under one key per listed day. For example, d [1, 3] in week
     * 1 gives "TW1MON" and "TW1WED". One shared entry object sits under all those keys, and the
     * copy is rewritten on each pass.
     */
    private static void addclassforweekday(JSONObject weekday, JSONObject classobj, int weeknum) {
        JSONArray daynums = weekday.optJSONArray("d");

        if (daynums != null) {
            for (int i = 0; i < daynums.length(); i++) {
                try {
                    int daynum = daynums.getInt(i);
                    weekday.put("_t", classobj.optString("t"));
                    weekday.put("_b", classobj.optString("b"));
                    weekday.put("_r", classobj.optString("r"));
                    weekday.put("_i", classobj.optString("i"));
                    weekday.put("_isTeacher", classobj.optBoolean("_isTeacher", false));

                    weekday.put("_timeschedforday", true);
                    if (classobj.has("clr") && !classobj.isNull("clr")) {
                        weekday.put("_class_color", classobj.getJSONObject("clr").optString("h"));
                    } else {
                        weekday.put("_class_color", "");
                    }

                    JSONObject schedDayKey = getTimeSchedDayKey(daynum, weeknum);

                    addToClassesByDay(schedDayKey, weekday);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like addclassforweekday but flags the entry as a period schedule and files it under
     * "P" keys; for example, d [5] in week 1 gives "PW1FRI".
     */
    private static void addclassforperiodday(JSONObject weekday, JSONObject classobj, int weeknum) {
        JSONArray daynums = weekday.optJSONArray("d");

        if (daynums != null) {
            for (int i = 0; i < daynums.length(); i++) {
                try {
                    int daynum = daynums.getInt(i);
                    weekday.put("_t", classobj.optString("t"));
                    weekday.put("_i", classobj.optString("i"));

                    weekday.put("_b", classobj.optString("b"));
                    weekday.put("_r", classobj.optString("r"));
                    weekday.put("_isTeacher", classobj.optBoolean("_isTeacher", false));
                    weekday.put("_periodschedforday", true);

                    if (classobj.has("clr") && !classobj.isNull("clr")) {
                        weekday.put("_class_color", classobj.getJSONObject("clr").optString("h"));
                    } else {
                        weekday.put("_class_color", "");
                    }

                    JSONObject schedDayKey = getPeriodSchedDayKey(daynum, weeknum);
                    addToClassesByDay(schedDayKey, weekday);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Appends classobj to the "_l" array under schedDayKey's "key", creating the holder object the
     * first time that key is seen. Each getData starts from an empty map, so entries do not pile
     * up across refreshes.
     */
    private static void addToClassesByDay(JSONObject schedDayKey, JSONObject classobj) {
        String key = schedDayKey.optString("key");
        String display = schedDayKey.optString("display");
        JSONArray classes;
        if (key != null && display != null) {
            JSONObject currententry;
            if (classesbyday.containsKey(key)) {
                currententry = classesbyday.get(key);
            } else {
                currententry = new JSONObject();
            }
            classes = currententry.optJSONArray("_l");
            if (classes == null) {
                classes = new JSONArray();
            }
            classes.put(classobj);

            try {
                currententry.put("_l", classes);
                classesbyday.put(key, currententry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same append for each date key in the array, into multiweekclassesbyday. An empty key
     * array adds nothing.
     */
    private static void addToMultiWeekClassesByDay(JSONArray schedDayKey, JSONObject classobj) {
        try {
            for (int i = 0; i < schedDayKey.length(); i++) {
                String key = schedDayKey.getString(i);
                JSONObject currententry;
                JSONArray classes;
                if (multiweekclassesbyday.containsKey(key)) {
                    currententry = multiweekclassesbyday.get(key);
                } else {
                    currententry = new JSONObject();
                }

                classes = currententry.optJSONArray("_l");
                if (classes == null) {
                    classes = new JSONArray();
                }
                classes.put(classobj);

                currententry.put("_l", classes);
                multiweekclassesbyday.put(key, currententry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject getTimeSchedDayKey(int weekdaynum, int weeknum) {
        return _getSchedDayKey("T", weekdaynum, weeknum);
    }

    private static JSONObject getPeriodSchedDayKey(int weekdaynum, int weeknum) {
        return _getSchedDayKey("P", weekdaynum, weeknum);
    }

    /**
     * Builds the key as type + "W" + week + day abbreviation, plus a readable label. For example,
     * ("T", 2, 4) gives key "TW2THU" and label "Week 2 Thursday". A day number outside 1 to 7
     * gives a key with no day part, such as "TW1".
     */
    private static JSONObject _getSchedDayKey(String type, int weekdaynum, int weeknum) {
        String ret = type;
        ret += ("W" + weeknum);
        String disp = "Week " + weeknum + " ";

        if (weekdaynum == 1) {
            ret += "MON";
            disp += "Monday";
        } else if (weekdaynum == 2) {
            ret += "TUE";
            disp += "Tuesday";
        } else if (weekdaynum == 3) {
            ret += "WED";
            disp += "Wednesday";
        } else if (weekdaynum == 4) {
            ret += "THU";
            disp += "Thursday";
        } else if (weekdaynum == 5) {
            ret += "FRI";
            disp += "Friday";
        } else if (weekdaynum == 6) {
            ret += "SAT";
            disp += "Saturday";
        } else if (weekdaynum == 7) {
            ret += "SUN";
            disp += "Sunday";
        }

        JSONObject retobj = new JSONObject();
        try {
            retobj.put("key", ret);
            retobj.put("disp", disp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retobj;
    }

    /**
     * Collects one day's classes from the three key styles the caller passes (time, block, period)
     * plus the calendar-date key for multi-week schedules, tags each with group 2 "Classes", and
     * sorts them with ClassByScheduleComparable. Week-keyed entries are filtered by
     * classActiveForDay. Date-keyed entries are not, since they were only generated inside the
     * class's date range.
     */
    public static ArrayList<JSONObject> getClassesByDay(Context c, Calendar dayCal, String timeBasedDayKey, String blockBasedDayKey, String periodBasedDayKey, boolean forToday) {
        if (App.isLocal)
            Log.d(LOG_TAG, "Entering getClassesByDay:" + timeBasedDayKey + "-" + blockBasedDayKey);

        ArrayList<JSONObject> ret = new ArrayList<JSONObject>();

        if (classesbyday == null) {
            refreshData(c);
        }

        JSONObject object;
        JSONArray classlist;

        if (classesbyday.containsKey(timeBasedDayKey)) {
            object = classesbyday.get(timeBasedDayKey);
            try {
                classlist = object.getJSONArray("_l");
                JSONObject it;
                for (int i = 0; i < classlist.length(); i++) {
                    it = classlist.getJSONObject(i);
                    // The objects added are the ones stored in classesbyday, so "_groupId" and
                    // "_group" are written into the index itself.
                    if (classActiveForDay(it.getString("_i"), dayCal)) {
                        it.put("_groupId", 2);
                        it.put("_group", "Classes");
                        ret.add(it);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (classesbyday.containsKey(blockBasedDayKey)) {
            object = classesbyday.get(blockBasedDayKey);
            try {
                classlist = object.getJSONArray("_l");
                JSONObject it;
                for (int i = 0; i < classlist.length(); i++) {
                    it = classlist.getJSONObject(i);
                    if (classActiveForDay(it.getString("_i"), dayCal)) {
                        it.put("_groupId", 2);
                        it.put("_group", "Classes");
                        ret.add(it);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (classesbyday.containsKey(periodBasedDayKey)) {
            object = classesbyday.get(periodBasedDayKey);
            try {
                classlist = object.getJSONArray("_l");
                JSONObject it;
                for (int i = 0; i < classlist.length(); i++) {
                    it = classlist.getJSONObject(i);
                    if (classActiveForDay(it.getString("_i"), dayCal)) {
                        it.put("_groupId", 2);
                        it.put("_group", "Classes");
                        ret.add(it);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String dayKey = BrasatoUtils.dayKey(dayCal);
        if (multiweekclassesbyday.containsKey(dayKey)) {
            object = multiweekclassesbyday.get(dayKey);
            try {
                classlist = object.getJSONArray("_l");
                JSONObject it;
                for (int i = 0; i < classlist.length(); i++) {
                    it = classlist.getJSONObject(i);
                    it.put("_groupId", 2);
                    it.put("_group", "Classes");
                    ret.add(it);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ret.size() > 0) {
            Collections.sort(ret, new ClassByScheduleComparable(timeBasedDayKey, blockBasedDayKey, periodBasedDayKey));
        }
        // For today's view, a marker row is added after sorting. It carries the "l" value of the
        // block preferences for this block day. A key such as "BD3" split on "D" gives "3", so
        // getBlockPrefsForDay(3) is used. When no preferences match, "_notthisblockday" is "".
        if (forToday) {
            try {
                if (blockBasedDayKey != null) {
                    JSONObject it = new JSONObject();
                    it.put("_groupId", 2);
                    it.put("_group", "Classes");
                    JSONObject dayprefs = getBlockPrefsForDay(c, Integer.parseInt(blockBasedDayKey.split("D")[1]));
                    if (dayprefs == null) dayprefs = new JSONObject();
                    it.put("_notthisblockday", dayprefs.optString("l"));
                    ret.add(it);
                } else {
                    if (App.isDebug) Log.e(LOG_TAG, "Why is today set and Block Day null?");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A placeholder flagged "_isempty" keeps the Classes group visible when nothing matched.
        // With forToday and a block key, the marker row above already fills the list.
        if (ret.size() == 0) {
            JSONObject it = new JSONObject();
            try {
                it.put("_isempty", true);
                it.put("_groupId", 2);
                it.put("_group", "Classes");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ret.add(it);
        }

        return ret;
    }

    /**
     * Decides whether a class runs on dayCal by its date range: teacher classes use "s" and "e",
     * others "sd" and "ed". Day keys are compared first, so a match on the start or end day counts
     * whatever the time of day; only then are raw milliseconds compared. Example: a range with
     * only an end, with dayCal on that end day but later than the stored end time. The keys match,
     * so the class is active.
     */
    private static boolean classActiveForDay(String classid, Calendar dayCal) {
        JSONObject it = classesbyid.get(classid);
        boolean retval = false;

        Calendar startDay = null;
        Calendar endDay = null;
        String startDayKey = null;
        String endDayKey = null;
        String startDayStr, endDayStr;

        if (it.optBoolean("_isTeacher", false)) {
            startDayStr = it.optString("s");
            endDayStr = it.optString("e");
        } else {
            startDayStr = it.optString("sd");
            endDayStr = it.optString("ed");
        }

        // With neither date set, the class is active on every day.
        if (BrasatoUtils.storageDateNull(startDayStr)
                && BrasatoUtils.storageDateNull(endDayStr)) {
            retval = true;
        } else {
            if (!BrasatoUtils.storageDateNull(startDayStr)) {
                startDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                startDay.setTime(BrasatoUtils.getLocalFromStorage(startDayStr));
                startDayKey = BrasatoUtils.dayKey(startDay);
            }
            if (!BrasatoUtils.storageDateNull(endDayStr)) {
                endDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                endDay.setTime(BrasatoUtils.getLocalFromStorage(endDayStr));
                endDayKey = BrasatoUtils.dayKey(endDay);
            }

            String todayKey = BrasatoUtils.dayKey(dayCal);

            if (startDayKey != null && endDayKey == null) {
                if (startDayKey.equals(todayKey)) {
                    retval = true;
                } else if (dayCal.getTimeInMillis() >= startDay.getTimeInMillis()) {
                    retval = true;
                }
            } else if (startDayKey == null && endDayKey != null) {
                if (endDayKey.equals(todayKey)) {
                    retval = true;
                } else if (dayCal.getTimeInMillis() <= endDay.getTimeInMillis()) {
                    retval = true;
                }
            } else {
                if (startDayKey.equals(todayKey)) {
                    retval = true;
                } else if (endDayKey.equals(todayKey)) {
                    retval = true;
                } else if (dayCal.getTimeInMillis() >= startDay.getTimeInMillis()
                        && dayCal.getTimeInMillis() <= endDay.getTimeInMillis()) {
                    retval = true;
                }
            }
        }

        return retval;
    }

    /**
     * Returns the first object of the settings array, reloading the array from preferences when it
     * is missing or empty. The returned object is the one held in appsettingsarr, so a change to
     * it shows in memory at once. With nothing stored, a new empty object comes back and is not
     * kept until saveAppSettings.
     */
    public static JSONObject getAppSettings(Context c) {
        JSONObject obj = null;
        if (appsettingsarr == null || appsettingsarr.length() == 0) {
            SharedPreferences settings = c.getSharedPreferences("user_app_settings", Context.MODE_PRIVATE);
            try {
                appsettingsarr = new JSONArray(settings.getString("user_app_settings", "[]"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (appsettingsarr.length() > 0) {
            try {
                obj = appsettingsarr.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (obj == null) {
            obj = new JSONObject();
        }

        return obj;
    }

    /**
     * Files h under its "_java_dd_key", the yyyyMMdd key from addDueDate, and tags it as group 1
     * "Homework". The day's holder object is created the first time that key is seen.
     */
    private static void addToHomeworkByDay(JSONObject h) throws JSONException {
        String key = h.getString("_java_dd_key");
        JSONObject dayobj;
        JSONArray daylist;

        if (hwksbyday.containsKey(key)) {
            dayobj = hwksbyday.get(key);
            daylist = dayobj.getJSONArray("hwks");
        } else {
            dayobj = new JSONObject();
            daylist = new JSONArray();
        }

        h.put("_groupId", 1);
        h.put("_group", "Homework");
        daylist.put(h);
        dayobj.put("hwks", daylist);
        hwksbyday.put(key, dayobj);
    }

    /**
     * Results of the most recent getHomeworks and getWidgetInfo calls, held in static fields and
     * replaced on every call.
     */
    static ArrayList<JSONObject> gethwksret;
    static JSONArray thehwks;
    static JSONObject info;

    /**
     * Returns the homework whose "sod" time has passed, as the same objects held in hwksarr. The
     * group ids the grouping methods set therefore land on the stored records. Unlike getData,
     * this adds no display fields, so values such as "_due_status" are whatever the last refresh
     * left.
     */
    public static ArrayList<JSONObject> getHomeworks(Context c) {
        if (hwksarr == null) {
            refreshData(c);
        }

        gethwksret = new ArrayList<JSONObject>();
        JSONObject h;
        for (int i = 0; i < hwksarr.length(); i++) {
            try {
                h = hwksarr.getJSONObject(i);
                if (canShowHomework(c, h)) {
                    gethwksret.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return gethwksret;
    }

    /**
     * Picks the grouping by name: "priority", "classes" or "type". Any other value gives the
     * completed/incomplete split. type must not be null.
     */
    public static ExpandableListGroupedItems getExpandableHomeworks(Context context, String type) {
        return type.equals("priority") ? getPriorityExpandableHomeworks(context) :
                type.equals("classes") ? getClassExpandableHomeworks(context) :
                        type.equals("type") ? getTypeExpandableHomeworks(context) :
                                getAllExpandableHomeworks(context);
    }

    /**
     * The same choice for flat lists, with "upcoming" added; any other value again gives the all
     * list.
     */
    public static ArrayList<JSONObject> getGroupedHomeworks(Context context, String type) {
        return type.equals("priority") ? getPriorityGroupedHomeworks(context) :
                type.equals("classes") ? getClassGroupedHomeworks(context) :
                        type.equals("type") ? getTypeGroupedHomeworks(context) :
                                type.equals("upcoming") ? getUpcomingHomeworks(context) :
                                        getAllGroupedHomeworks(context);
    }

    /**
     * Buckets visible homework by "y" and sets "_tgId" to the type number, or 99 for unknown
     * types. Each bucket is sorted with HwkDueComparable. Only non-empty buckets get a header, in
     * the fixed order below (Other before Lesson), and the flat list joins the buckets in that
     * same order.
     */
    private static ExpandableListGroupedItems getTypeExpandableHomeworks(Context context) {
        JSONObject h;
        ArrayList<JSONObject> homework = new ArrayList<JSONObject>(),
                test = new ArrayList<JSONObject>(),
                study = new ArrayList<JSONObject>(),
                read = new ArrayList<JSONObject>(),
                paper = new ArrayList<JSONObject>(),
                presentation = new ArrayList<JSONObject>(),
                lab = new ArrayList<JSONObject>(),
                finals = new ArrayList<JSONObject>(),
                midterm = new ArrayList<JSONObject>(),
                quiz = new ArrayList<JSONObject>(),
                project = new ArrayList<JSONObject>(),
                workbook = new ArrayList<JSONObject>(),
                lesson = new ArrayList<JSONObject>(),
                other = new ArrayList<JSONObject>(),
                none = new ArrayList<JSONObject>();

        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            // Completed items hidden by the setting are skipped before bucketing, so they get no
            // group id.
            if (!showCompletedHomeworks && isHomeworkComplete(h)) {
                continue;
            }
            try {
                if (h.optInt("y") == 1) {
                    h.put("_tgId", 1);
                    homework.add(h);
                } else if (h.optInt("y") == 2) {
                    h.put("_tgId", 2);
                    test.add(h);
                } else if (h.optInt("y") == 3) {
                    h.put("_tgId", 3);
                    study.add(h);
                } else if (h.optInt("y") == 4) {
                    h.put("_tgId", 4);
                    read.add(h);
                } else if (h.optInt("y") == 5) {
                    h.put("_tgId", 5);
                    paper.add(h);
                } else if (h.optInt("y") == 6) {
                    h.put("_tgId", 6);
                    presentation.add(h);
                } else if (h.optInt("y") == 7) {
                    h.put("_tgId", 7);
                    lab.add(h);
                } else if (h.optInt("y") == 8) {
                    h.put("_tgId", 8);
                    finals.add(h);
                } else if (h.optInt("y") == 9) {
                    h.put("_tgId", 9);
                    midterm.add(h);
                } else if (h.optInt("y") == 10) {
                    h.put("_tgId", 10);
                    quiz.add(h);
                } else if (h.optInt("y") == 11) {
                    h.put("_tgId", 11);
                    project.add(h);
                } else if (h.optInt("y") == 12) {
                    h.put("_tgId", 12);
                    workbook.add(h);
                } else if (h.optInt("y") == 14) {
                    h.put("_tgId", 14);
                    lesson.add(h);
                } else if (h.optInt("y") == 13) {
                    h.put("_tgId", 13);
                    other.add(h);
                } else {
                    h.put("_tgId", 99);
                    none.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(homework, new HwkDueComparable());
        Collections.sort(test, new HwkDueComparable());
        Collections.sort(study, new HwkDueComparable());
        Collections.sort(read, new HwkDueComparable());
        Collections.sort(paper, new HwkDueComparable());
        Collections.sort(presentation, new HwkDueComparable());
        Collections.sort(lab, new HwkDueComparable());
        Collections.sort(finals, new HwkDueComparable());
        Collections.sort(midterm, new HwkDueComparable());
        Collections.sort(quiz, new HwkDueComparable());
        Collections.sort(project, new HwkDueComparable());
        Collections.sort(workbook, new HwkDueComparable());
        Collections.sort(other, new HwkDueComparable());
        Collections.sort(lesson, new HwkDueComparable());
        Collections.sort(none, new HwkDueComparable());

        List<String> listHeaders = new ArrayList<String>();
        HashMap<String, List<JSONObject>> listChildren = new HashMap<String, List<JSONObject>>();

        addExpandableListItem(listHeaders, listChildren, "Homework", homework);

        addExpandableListItem(listHeaders, listChildren, "Test", test);

        addExpandableListItem(listHeaders, listChildren, "Study", study);

        addExpandableListItem(listHeaders, listChildren, "Read", read);

        addExpandableListItem(listHeaders, listChildren, "Paper", paper);

        addExpandableListItem(listHeaders, listChildren, "Presentation", presentation);

        addExpandableListItem(listHeaders, listChildren, "Lab", lab);

        addExpandableListItem(listHeaders, listChildren, "Final", finals);

        addExpandableListItem(listHeaders, listChildren, "Midterm", midterm);

        addExpandableListItem(listHeaders, listChildren, "Quiz", quiz);

        addExpandableListItem(listHeaders, listChildren, "Project", project);

        addExpandableListItem(listHeaders, listChildren, "Workbook", workbook);

        addExpandableListItem(listHeaders, listChildren, "Other", other);

        addExpandableListItem(listHeaders, listChildren, "Lesson", lesson);

        addExpandableListItem(listHeaders, listChildren, "Not Categorized", none);


        //now get all as one
        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        groups.addAll(homework);
        groups.addAll(test);
        groups.addAll(study);
        groups.addAll(read);
        groups.addAll(paper);
        groups.addAll(presentation);
        groups.addAll(lab);
        groups.addAll(finals);
        groups.addAll(midterm);
        groups.addAll(quiz);
        groups.addAll(project);
        groups.addAll(workbook);
        groups.addAll(other);
        groups.addAll(lesson);
        groups.addAll(none);


        return new ExpandableListGroupedItems(listHeaders, listChildren, groups);
    }

    /**
     * A null or empty list gets no header and no children entry, so the headers name only groups
     * that have rows.
     */
    private static void addExpandableListItem(List<String> listHeaders, HashMap<String, List<JSONObject>> listChildren, String title, ArrayList<JSONObject> list) {
        if (list != null && list.size() > 0) {
            listHeaders.add(title);
            listChildren.put(title, list);
        }
    }

    /**
     * Returns the type grouping in the flat form produced by getOldWayList.
     */
    private static ArrayList<JSONObject> getTypeGroupedHomeworks(Context context) {
        ExpandableListGroupedItems items = getTypeExpandableHomeworks(context);
        return items.getOldWayList();
    }

    /**
     * Groups visible homework by the class in "k". Class ids are numbered from 1 in the key order
     * of classList, and that same order sets the header order. Each header's text is the class
     * title copied into "_cg". Homework whose "k" matches no class goes into a "No Class" group
     * with id 0, placed last.
     */
    private static ExpandableListGroupedItems getClassExpandableHomeworks(Context context) {
        Map<String, String> classList = MyHwStore.getClassList(context);
        JSONObject h;
        ArrayList<JSONObject> none = new ArrayList<JSONObject>();

        Map<String, ArrayList<JSONObject>> classGroupedHws = new HashMap<String, ArrayList<JSONObject>>();
        ArrayList<JSONObject> items;
        // Every class gets its list up front, so the lookup below always finds one. Empty lists
        // are skipped when headers are built.
        for (String id : classList.keySet()) {
            classGroupedHws.put(id, new ArrayList<JSONObject>());
        }

        int i = 1;
        Map<String, Integer> classToIntId = new HashMap<String, Integer>();

        for (String id : classList.keySet()) {
            classToIntId.put(id, i);
            i++;
        }

        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            if (!showCompletedHomeworks && isHomeworkComplete(h)) {
                continue;
            }
            try {
                if (classList.containsKey(h.optString("k"))) {
                    items = classGroupedHws.get(h.optString("k"));
                    h.put("_cgId", classToIntId.get(h.optString("k")).intValue());
                    h.put("_cg", classList.get(h.optString("k")));
                    items.add(h);
                } else {
                    h.put("_cgId", 0);
                    h.put("_cg", "No Class");
                    none.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<String> listHeaders = new ArrayList<String>();
        HashMap<String, List<JSONObject>> listChildren = new HashMap<String, List<JSONObject>>();
        ArrayList<JSONObject> clssgrp;

        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        for (String id : classList.keySet()) {
            clssgrp = classGroupedHws.get(id);
            if (clssgrp.size() > 0) {
                Collections.sort(clssgrp, new HwkDueComparable());
                // The header text is taken from "_cg" on the first item, which is the class title
                // set above.
                String title = clssgrp.get(0).optString("_cg");
                if (listChildren.containsKey(title)) {
                    listChildren.get(title).addAll(clssgrp);
                    Collections.sort(listChildren.get(title), new HwkDueComparable());
                } else {
                    addExpandableListItem(listHeaders, listChildren, title, clssgrp);
                }
                groups.addAll(clssgrp);
            }
        }

        Collections.sort(none, new HwkDueComparable());
        addExpandableListItem(listHeaders, listChildren, "No Class", none);
        groups.addAll(none);


        return new ExpandableListGroupedItems(listHeaders, listChildren, groups);
    }

    private static ArrayList<JSONObject> getClassGroupedHomeworks(Context context) {
        ExpandableListGroupedItems items = getClassExpandableHomeworks(context);
        return items.getOldWayList();
    }

    /**
     * Buckets by "q": 1 High, 2 Medium, 3 Low, and anything else or missing as Other, with "_pgId"
     * 1 to 4. Each bucket is sorted by due order, and the flat list keeps the buckets in that
     * order.
     */
    private static ExpandableListGroupedItems getPriorityExpandableHomeworks(Context context) {
        JSONObject h;
        ArrayList<JSONObject> high = new ArrayList<JSONObject>(),
                medium = new ArrayList<JSONObject>(),
                low = new ArrayList<JSONObject>(),
                other = new ArrayList<JSONObject>();
        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            if (!showCompletedHomeworks && isHomeworkComplete(h)) {
                continue;
            }
            try {
                if (h.optInt("q") == 1) {
                    h.put("_pgId", 1);
                    high.add(h);
                } else if (h.optInt("q") == 2) {
                    h.put("_pgId", 2);
                    medium.add(h);
                } else if (h.optInt("q") == 3) {
                    h.put("_pgId", 3);
                    low.add(h);
                } else {
                    h.put("_pgId", 4);
                    other.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(high, new HwkDueComparable());
        Collections.sort(medium, new HwkDueComparable());
        Collections.sort(low, new HwkDueComparable());
        Collections.sort(other, new HwkDueComparable());

        List<String> listHeaders = new ArrayList<String>();
        HashMap<String, List<JSONObject>> listChildren = new HashMap<String, List<JSONObject>>();

        addExpandableListItem(listHeaders, listChildren, "High", high);

        addExpandableListItem(listHeaders, listChildren, "Medium", medium);

        addExpandableListItem(listHeaders, listChildren, "Low", low);

        addExpandableListItem(listHeaders, listChildren, "Other", other);

        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        groups.addAll(high);
        groups.addAll(medium);
        groups.addAll(low);
        groups.addAll(other);

        return new ExpandableListGroupedItems(listHeaders, listChildren, groups);
    }

    private static ArrayList<JSONObject> getPriorityGroupedHomeworks(Context context) {
        ExpandableListGroupedItems items = getPriorityExpandableHomeworks(context);
        return items.getOldWayList();
    }

    /**
     * Splits visible homework into incomplete rows ("All", "_agId" 2) and completed rows
     * ("Completed", "_agId" 1). Incomplete rows come first in the headers and in the flat list.
     * When completed items are hidden, only the "All" group remains.
     */
    private static ExpandableListGroupedItems getAllExpandableHomeworks(Context context) {
        JSONObject h;
        ArrayList<JSONObject> completedHomework = new ArrayList<JSONObject>(),
                incompleteHomework = new ArrayList<JSONObject>();
        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            if (!showCompletedHomeworks && isHomeworkComplete(h)) {
                continue;
            }
            try {
                if (isHomeworkComplete(h)) {
                    h.put("_agId", 1);
                    completedHomework.add(h);
                } else {
                    h.put("_agId", 2);
                    incompleteHomework.add(h);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(completedHomework, new HwkDueComparable());
        Collections.sort(incompleteHomework, new HwkDueComparable());

        List<String> listHeaders = new ArrayList<String>();
        HashMap<String, List<JSONObject>> listChildren = new HashMap<String, List<JSONObject>>();
        addExpandableListItem(listHeaders, listChildren, "All", incompleteHomework);
        addExpandableListItem(listHeaders, listChildren, "Completed", completedHomework);

        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        groups.addAll(incompleteHomework);
        groups.addAll(completedHomework);

        return new ExpandableListGroupedItems(listHeaders, listChildren, groups);
    }

    private static ArrayList<JSONObject> getAllGroupedHomeworks(Context context) {
        ExpandableListGroupedItems items = getAllExpandableHomeworks(context);
        return items.getOldWayList();
    }

    /**
     * Without the flag, a day with no homework yields a placeholder row.
     */
    public static ArrayList<JSONObject> getHomeworksByDay(Context context, String curDay) {
        return getHomeworksByDay(context, curDay, false);
    }

    /**
     * Returns the homework filed under curDay (a yyyyMMdd key), sorted by due order, leaving out
     * completed items when they are hidden. The return inside the try means a day that exists but
     * whose items were all filtered out gives an empty list with no placeholder. Only a missing
     * day or a read failure reaches the placeholder branch, and justHomeworks turns that off.
     */
    public static ArrayList<JSONObject> getHomeworksByDay(Context context, String curDay, boolean justHomeworks) {
        if (hwksbyday == null) {
            refreshData(context);
        }

        ArrayList<JSONObject> rets = new ArrayList<JSONObject>();
        JSONObject object;
        JSONArray hwks;

        if (hwksbyday.containsKey(curDay)) {
            object = hwksbyday.get(curDay);
            try {
                hwks = object.getJSONArray("hwks");
                JSONObject it;
                for (int i = 0; i < hwks.length(); i++) {
                    it = hwks.getJSONObject(i);
                    if (showCompletedHomeworks || !isHomeworkComplete(it)) {
                        it.put("_groupId", 1);
                        it.put("_group", "Homework");
                        rets.add(it);
                    }
                }
                Collections.sort(rets, new HwkDueComparable());
                return rets;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (rets.size() == 0) {
            if (!justHomeworks) {
                JSONObject it = new JSONObject();
                try {
                    it.put("_isempty", true);
                    it.put("_groupId", 1);
                    it.put("_group", "Homework");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rets.add(it);
            }
        }

        return rets;
    }

    /**
     * An "s" of 2 always means complete. Any other "s" counts as complete only for a never-late
     * type whose "_due_status" is "due". A missing or non-numeric "s" is treated as incomplete.
     */
    public static boolean isHomeworkComplete(JSONObject hw) {
        boolean complete = true;
        try {
            // lessons that are past due also count as complete
            if (hw.getInt("s") != 2) {
                int type = hw.optInt("y");
                if (!(isNeverLateType(type) && "due".equals(hw.opt("_due_status")))) {
                    complete = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            complete = false;
        }
        return complete;
    }

    /**
     * Type 14, "Lesson" in HW_TYPES, is the only type that never counts as late.
     */
    public static boolean isNeverLateType(int type) {
        return type == 14;
    }

    /**
     * Relies on "_due_status" from the last refresh. Past-due never-late items count as complete,
     * so they never appear here.
     */
    public static ArrayList<JSONObject> getLateHomeworks(Context context) {
        ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
        JSONObject h;
        for (JSONObject hw : getHomeworks(context)) {
            h = hw;
            String ds = h.optString("_due_status", "");
            if (ds.equals("due") && !isHomeworkComplete(h)) {
                ret.add(h);
            }
        }

        Collections.sort(ret, new HwkDueComparable());

        return ret;
    }

    /**
     * Keeps incomplete items whose status is "upcoming". Those due today get "_ugId" 1. The rest
     * of the upcoming window, up to the end of tomorrow or of Monday on Fridays and Saturdays, get
     * 2. Today's items come first in the flat list.
     */
    private static ArrayList<JSONObject> getUpcomingHomeworks(Context context) {
        JSONObject h;
        ArrayList<JSONObject> todayHomework = new ArrayList<JSONObject>();
        ArrayList<JSONObject> tomorrowHomework = new ArrayList<JSONObject>();

        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            if (!showCompletedHomeworks && isHomeworkComplete(h)) {
                continue;
            }
            try {
                String ds = h.optString("_due_status", "");
                if (ds.equals("upcoming") && !isHomeworkComplete(h)) {
                    // "_java_dd_tm" comes from addDueDate during the last refresh. An item that
                    // was never refreshed reads 0 and is not counted as today.
                    if (DateUtils.isToday(h.optLong("_java_dd_tm"))) {
                        h.put("_ugId", 1);
                        todayHomework.add(h);
                    } else {
                        h.put("_ugId", 2);
                        tomorrowHomework.add(h);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(todayHomework, new HwkDueComparable());
        Collections.sort(tomorrowHomework, new HwkDueComparable());

        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        groups.addAll(todayHomework);
        groups.addAll(tomorrowHomework);

        return groups;
    }

    /**
     * Returns all visible homework for one class, including completed items whatever
     * showCompletedHomeworks says. Incomplete rows ("_scgId" 1) come before completed ones (2),
     * each part sorted by due order.
     */
    public static ArrayList<JSONObject> getHomeworksForClass(Context context, String classid) {
        JSONObject h;
        ArrayList<JSONObject> incompleteHomework = new ArrayList<JSONObject>(),
                completedHomework = new ArrayList<JSONObject>();
        for (JSONObject hMemo : getHomeworks(context)) {
            h = hMemo;
            if (h.optString("k").equals(classid)) {
                try {
                    if (isHomeworkComplete(h)) {
                        h.put("_scgId", 2);
                        completedHomework.add(h);
                    } else {
                        h.put("_scgId", 1);
                        incompleteHomework.add(h);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(completedHomework, new HwkDueComparable());
        Collections.sort(incompleteHomework, new HwkDueComparable());

        ArrayList<JSONObject> groups = new ArrayList<JSONObject>();
        groups.addAll(incompleteHomework);
        groups.addAll(completedHomework);

        return groups;
    }

    /**
     * sortedList refers to the same list as list, so sorting one sorts both. With a limit of -1,
     * or a list no longer than the limit, the full sorted list is returned. Otherwise a subList
     * view of the first limit items is returned.
     */
    static List<JSONObject> _getIncompleteHomeworks(Context context, int limit) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<JSONObject> sortedList = list;

        for (JSONObject h : getHomeworks(context)) {
            if (h != null && !isHomeworkComplete(h)) {
                list.add(h);
            }
        }
        Collections.sort(sortedList, new HwkDueComparable());

        if (limit != -1 && list.size() > limit) {
            return list.subList(0, limit);
        }


        return sortedList;
    }

    public static List<JSONObject> getIncompleteHomeworks(Context context) {
        return _getIncompleteHomeworks(context, -1);
    }

    /**
     * Copies the items into a JSONArray, the form getData stores for the widget.
     */
    public static JSONArray getIncompleteHomeworks(Context context, int limit) {
        List<JSONObject> rets = _getIncompleteHomeworks(context, limit);
        JSONArray jrets = new JSONArray();
        for (JSONObject h : rets) {
            jrets.put(h);
        }
        return jrets;
    }

    /**
     * Answers from classesbyid, building it first when it has never been built.
     */
    public static boolean hazClass(Context context, String id) {
        if (classesbyid == null) {
            refreshData(context);
        }

        return classesbyid.containsKey(id);
    }

    public static HashMap<String, JSONObject> getClassess(Context context) {
        if (classesbyid == null) {
            refreshData(context);
        }

        return classesbyid;
    }

    /**
     * Maps id to title for classes whose "ed" is blank or not yet passed, so classes without an
     * end date always count.
     */
    public static Map<String, String> getNotOverClassList(Context context) {
        Map<String, String> ret = new HashMap<String, String>();

        for (JSONObject cls : getClassess(context).values()) {
            if (_isNotOverClass(cls)) {
                ret.put(cls.optString("i"), cls.optString("t"));
            }
        }

        return ret;
    }

    public static Map<String, String> getActiveClassList(Context context) {
        Map<String, String> ret = new HashMap<String, String>();

        for (JSONObject cls : getClassess(context).values()) {
            if (_isActiveClass(cls)) {
                ret.put(cls.optString("i"), cls.optString("t"));
            }
        }
        return ret;
    }

    private static boolean _isNotOverClass(JSONObject cls) {
        boolean ret = true;
        Date enddt;
        Date now = new Date();

        if (!BrasatoUtils.isBlankStringAttribute(cls, "ed")) {
            enddt = BrasatoUtils.getLocalFromStorage(cls.optString("ed"));
            if (now.after(enddt)) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * A class is active when now is on or after its "sd" and on or before its "ed". A blank bound
     * leaves that side open.
     */
    private static boolean _isActiveClass(JSONObject cls) {
        boolean ret = true;

        Date startdt;
        Date enddt;
        Date now = new Date();

        if (!BrasatoUtils.isBlankStringAttribute(cls, "sd")) {
            startdt = BrasatoUtils.getLocalFromStorage(cls.optString("sd"));
            if (now.before(startdt)) {
                ret = false;
            }
        }

        if (!BrasatoUtils.isBlankStringAttribute(cls, "ed")) {
            enddt = BrasatoUtils.getLocalFromStorage(cls.optString("ed"));
            if (now.after(enddt)) {
                ret = false;
            }
        }

        return ret;
    }

    public static Map<String, String> getClassList(Context context) {
        Map<String, String> ret = new HashMap<String, String>();

        for (JSONObject cls : getClassess(context).values()) {
            ret.put(cls.optString("i"), cls.optString("t"));
        }

        return ret;
    }

    /**
     * Scans only visible homework, those past their "sod". A record without "i" throws, which ends
     * the whole search and returns null.
     */
    public static JSONObject getHomeworkById(Context context, String id) {
        JSONObject h;
        try {
            for (JSONObject hwMemo : MyHwStore.getHomeworks(context)) {
                h = hwMemo;
                if (h.getString("i").equals(id)) {
                    if (App.isLocal)
                        Log.d(LOG_TAG, "getHomeworkById--" + h.toString());
                    return h;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (App.isLocal)
            Log.d(LOG_TAG, "getHomeworkById returning null--");
        return null;
    }

    /**
     * Linear scan of classesbyid values. id must not be null.
     */
    public static JSONObject getClassById(Context context, String id) {
        JSONObject cls;
        for (JSONObject clsMemo : getClassess(context).values()) {
            cls = clsMemo;
            if (id.equals(cls.optString("i"))) return cls;
        }

        return null;
    }

    /**
     * Rebuilds the widget payload from the preferences getData writes, with zero and empty
     * defaults when getData has never run.
     */
    public static JSONObject getWidgetInfo(Context context) throws JSONException, ParseException {
        SharedPreferences widgetSettings = context.getSharedPreferences("widget_info", Context.MODE_PRIVATE);
        String thwks = widgetSettings.getString("hwks", "[]");
        thehwks = new JSONArray(thwks);
        info = new JSONObject();
        info.put("hwks", thehwks);
        info.put("due_cnt", widgetSettings.getInt("due_cnt", 0));
        info.put("last-updated-iso", widgetSettings.getString("last-updated-iso", ""));
        info.put("upcoming_cnt", widgetSettings.getInt("upcoming_cnt", 0));
        info.put("ut", widgetSettings.getString("ut", ""));

        return info;
    }

    /**
     * A homework without "k" throws inside get. That is caught, so the class title and colour fall
     * back to "". When the class exists but has no colour, "_class_color" keeps whatever value it
     * had.
     */
    private static void addClassName(JSONObject h, HashMap<String, JSONObject> classes) throws JSONException {
        JSONObject clz = null;
        try {
            clz = classes.get(h.get("k"));
        } catch (JSONException e) {
        }
        if (clz != null) {
            h.put("_class_title", clz.get("t"));
            if (clz.has("clr") && !clz.isNull("clr")) {
                h.put("_class_color", clz.getJSONObject("clr").optString("h"));
            }
        } else {
            h.put("_class_title", "");
            h.put("_class_color", "");
        }
    }


    /**
     * Shared formatters for stored date strings. parseDateTimeFromIsoStr changes the time zone of
     * two of them in place, and nothing here sets it back. dateKeyFormat gives the yyyyMMdd keys
     * of hwksbyday.
     */
    static TimeZone utc_tz = TimeZone.getTimeZone("UTC");
    static SimpleDateFormat ISO8601DATETIMEFORMAT = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm");
    static SimpleDateFormat ISO8601DATETIMEFORMATWSECS = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    static SimpleDateFormat ISO8601DATEFORMAT = new java.text.SimpleDateFormat("yyyy/MM/dd");
    static SimpleDateFormat dateKeyFormat = new java.text.SimpleDateFormat("yyyyMMdd");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    public static Date parseDateTimeFromIsoStr(String dt) throws ParseException {
        return parseDateTimeFromIsoStr(dt, true);
    }

    /**
     * Rewrites the input before parsing: "T" becomes a space, "-" becomes "/", "Z" is dropped and
     * "." becomes ":". So "yyyy-MM-ddTHH:mm:ss.SSSZ" becomes "yyyy/MM/dd HH:mm:ss:SSS". The
     * seconds format matches the front, and DateFormat.parse ignores the trailing part. A string
     * without seconds fails that first parse and falls back to the minutes format; a failure there
     * propagates.
     */
    public static Date parseDateTimeFromIsoStr(String dt, boolean parseUTC) throws ParseException {
        if (parseUTC) ISO8601DATETIMEFORMATWSECS.setTimeZone(utc_tz);
        String dt_str =
                dt.replace("T", " ")
                        .replace("-", "/")
                        .replace("Z", "")
                        .replace(".", ":"); //in case secs are sent
        try {
            return ISO8601DATETIMEFORMATWSECS.parse(dt_str);
        } catch (ParseException pe) {
            if (parseUTC) ISO8601DATETIMEFORMAT.setTimeZone(utc_tz);
            return ISO8601DATETIMEFORMAT.parse(dt_str);
        }
    }

    /**
     * Parses the date alone in the device's default zone, since this formatter's zone is never
     * changed here. Any time part is ignored because parsing stops after the date.
     */
    public static Date parseDateFromIsoStr(String dt) throws ParseException {
        String dt_str =
                dt.replace("T", " ")
                        .replace("-", "/")
                        .replace("Z", "")
                        .replace(".", ":"); //in case secs are sent
        return ISO8601DATEFORMAT.parse(dt_str);
    }

    /**
     * A "p" of 1 marks a date-only due value: it is parsed without a time and gets an empty time
     * display. Otherwise the UTC time is parsed and shown in local hours and minutes through
     * BrasatoUtils.getUserPrefTime. The yyyyMMdd key is formatted in the device zone, which is how
     * hwksbyday groups homework by local day.
     */
    public static void addDueDate(Context c, JSONObject h) throws JSONException, ParseException {
        Date dueDate;
        if (h.getInt("p") == 1) {
            dueDate = parseDateFromIsoStr(h.getString("d"));
            h.put("_java_dt_disp", "");
        } else {
            dueDate = parseDateTimeFromIsoStr(h.getString("d"));
            Calendar dcal = Calendar.getInstance();
            dcal.setTime(dueDate);
            h.put("_java_dt_disp", BrasatoUtils.getUserPrefTime(c, dcal.get(Calendar.HOUR_OF_DAY), dcal.get(Calendar.MINUTE)));
        }
        h.put("_java_dd_disp", BrasatoUtils.getMediumDateFormat(c, dueDate));
        h.put("_java_dd_key", dateKeyFormat.format(dueDate));
        h.put("_java_dd_tm", dueDate.getTime());
    }


    /**
     * Sets "_due_status" to "due", "upcoming" or "" and returns 1 for late, 2 for upcoming and 0
     * otherwise; it also fills the reminder fields. A date-only item due today counts as upcoming
     * even though its midnight has passed. A timed item past its instant is "due". A never-late
     * type still gets "due" but returns 0, so it is not counted late.
     */
    public static int addDueUpcomingInfo(Context c, JSONObject h) throws JSONException, ParseException {
        Date dueDate;
        if (h.getInt("p") == 1) {
            dueDate = parseDateFromIsoStr(h.getString("d"));
            h.put("_due_status", "");
        } else {
            dueDate = parseDateTimeFromIsoStr(h.getString("d"));
            String timestr = timeFormat.format(dueDate);
            if (timestr.startsWith("0")) timestr.replaceFirst("0", "");
        }

        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 23);
        tomorrow.set(Calendar.MINUTE, 59);
        tomorrow.set(Calendar.SECOND, 59);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // over the weekend the upcoming window reaches to the end of Monday
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            // Example: on a Friday the window end starts at Saturday 23:59:59, and the two extra
            // days move it to Monday 23:59:59. On a Saturday, Sunday 23:59:59 plus one day gives
            // the same Monday end.
            tomorrow.add(Calendar.DAY_OF_YEAR, 2);
        } else if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Reminder fields are filled for every homework passed in, including completed ones,
        // before the status is decided.
        addReminderTime(c, h, dueDate);

        int ret = 0;

        h.put("_due_status", "");

        if (h.getInt("p") == 1) {
            // A date-only item is checked for today first. Its midnight is already before now, so
            // the next branch would otherwise mark it due.
            if (DateUtils.isToday(dueDate.getTime())) {
                h.put("_due_status", "upcoming");
                ret = 2;
            } else if (dueDate.before(Calendar.getInstance().getTime())) {
                h.put("_due_status", "due");
                if (!isNeverLateType(h.optInt("y"))) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (dueDate.before(tomorrow.getTime())) {
                h.put("_due_status", "upcoming");
                ret = 2;
            }
        } else {
            if (dueDate.before(Calendar.getInstance().getTime())) {
                h.put("_due_status", "due");
                if (!isNeverLateType(h.optInt("y"))) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (dueDate.before(tomorrow.getTime())) {
                h.put("_due_status", "upcoming");
                ret = 2;
            }
        }

        return ret;
    }

    /**
     * Derives "_reminder_tm" (epoch ms, or -1) and "_reminder_txt" from "rm". A custom time "c"
     * takes precedence over every offset. Otherwise "a" hours, "d" days, "w" weeks and "n"
     * night-before are checked in that order, and each one present overwrites the earlier, so
     * {a:1, d:2} gives two days before. Example: "a" 2 gives the due time minus 7,200,000 ms and
     * "Homework Due in 2 hours". With no reminder, the null text removes "_reminder_txt".
     */
    public static void addReminderTime(Context c, JSONObject h, Date dueDate) throws JSONException {
        JSONObject rm = h.optJSONObject("rm");
        long reminder_tm = -1;
        String reminder_txt = null;

        if (rm != null) {
            if (rm.has("c") && !rm.isNull("c")) {
                reminder_tm = BrasatoUtils.getLocalFromStorage(rm.optString("c")).getTime();
                if (DateUtils.isToday(dueDate.getTime())) {
                    reminder_txt = "Homework Due Today";
                } else if (BrasatoUtils.isTomorrow(dueDate.getTime())) {
                    reminder_txt = "Homework Due Tomorrow";
                } else {
                    reminder_txt = "Homework Due on " + BrasatoUtils.getMediumDateFormat(c, dueDate);
                }
            } else {
                int t;
                t = rm.optInt("a", -1);
                if (t != -1) {
                    reminder_tm = dueDate.getTime() - (1000 * 60 * 60) * t;
                    reminder_txt = _format_txt("hour", t);
                }
                t = rm.optInt("d", -1);
                if (t != -1) {
                    reminder_tm = dueDate.getTime() - (1000 * 60 * 60 * 24) * t;
                    reminder_txt = _format_txt("day", t);
                }
                t = rm.optInt("w", -1);
                if (t != -1) {
                    reminder_tm = dueDate.getTime() - (1000 * 60 * 60 * 24 * 7) * t;
                    reminder_txt = _format_txt("week", t);
                }
                t = rm.optInt("n", -1);
                if (t != -1) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dueDate);
                    // Night-before means 19:00 on the previous calendar day, keeping the due
                    // time's seconds. A due date on the first day of a year gives day-of-year 0,
                    // which the lenient Calendar turns into the last day of the year before.
                    cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 1); //minus one day
                    cal.set(Calendar.HOUR_OF_DAY, 19);
                    cal.set(Calendar.MINUTE, 0);

                    reminder_tm = cal.getTimeInMillis();
                    reminder_txt = "Homework Due Tomorrow";
                }
            }
        }
        h.put("_reminder_txt", reminder_txt);
        h.put("_reminder_tm", reminder_tm);
    }

    /**
     * Example: ("day", 1) gives "Homework Due in one day" and ("week", 3) gives "Homework Due in 3
     * weeks". Zero takes the plural, so "a" 0 gives "Homework Due in 0 hours".
     */
    private static String _format_txt(String string, int hours) {
        return (hours == 1) ? "Homework Due in one " + string : "Homework Due in " + hours + " " + string + "s";
    }

    /**
     * Default write path: saved to disk and reported as a local change.
     */
    public static void updateHomework(Context c, JSONObject hwk) throws JSONException {
        updateHomework(c, hwk, true);
    }

    public static void updateHomework(Context c, JSONObject hwk, boolean saveToDisk) throws JSONException {
        updateHomework(c, hwk, saveToDisk, false);
    }

    /**
     * Sync writes change memory only and are not reported back to ChangesToSync; saving is left to
     * saveHomeworkToDisk.
     */
    public static void updateHomeworkFromSync(Context c, JSONObject hwk) throws JSONException {
        updateHomework(c, hwk, false, true);
    }

    /**
     * Loads data first when hwksarr has never been set, so the search below has an array to scan.
     */
    public static void updateHomework(Context c, JSONObject hwk, boolean saveToDisk, boolean isSyncChange) throws JSONException {
        if (hwksarr == null) {
            refreshData(c);
        }
        _updateHomework(c, hwk, saveToDisk, isSyncChange);
    }

    /**
     * Stamps "z" 2 and "u" with the current UTC time, then replaces the record with the same "i"
     * or appends. A replaced teacher homework is reported through editTeachersHomework, any other
     * through editManualHomework. A record without an id gets a new BrasatoUtils.simpleId; one
     * whose id is not found is appended under that id. Either append is reported as
     * addManualHomework. The derived maps are not updated here.
     */
    synchronized private static void _updateHomework(Context c, JSONObject hwk, boolean saveToDisk, boolean isSyncChange) throws JSONException {
        hwk.put("z", 2);
        hwk.put("u", BrasatoUtils.getUTCNow());
        String id = hwk.optString("i");
        if (id != null && !"".equals(id)) {
            for (int i = 0; i < hwksarr.length(); i++) {
                if (id.equals(hwksarr.getJSONObject(i).getString("i"))) {
                    //found
                    hwksarr.put(i, hwk);
                    if (saveToDisk)
                        Util.saveJson(c, "hwks", hwksarr.toString());
                    if (hwk.optBoolean("_isTeacher", false)) {
                        if (!isSyncChange) ChangesToSync.editTeachersHomework(c, hwk);
                    } else {
                        if (!isSyncChange) ChangesToSync.editManualHomework(c, hwk);
                    }
                    return;
                }
            }
        } else {
            //not found or new
            hwk.put("i", BrasatoUtils.simpleId());
        }

        hwksarr.put(hwk);

        if (saveToDisk)
            Util.saveJson(c, "hwks", hwksarr.toString());

        if (!isSyncChange) ChangesToSync.addManualHomework(c, hwk);
    }

    public static void updateClass(Context c, JSONObject clz) throws JSONException {
        updateClass(c, clz, true);
    }

    public static void updateClass(Context c, JSONObject clz, boolean saveToDisk) throws JSONException {
        updateClass(c, clz, saveToDisk, false);
    }

    public static void updateClassFromSync(Context c, JSONObject clz) throws JSONException {
        updateClass(c, clz, false, true);
    }

    /**
     * The same replace-or-append as for homework, but with no "z" or "u" stamps and no teacher
     * split. A match is reported as editManualClass and an append as addManualClass. A class
     * without an id gets a new simpleId.
     */
    public static void updateClass(Context c, JSONObject clz, boolean saveToDisk, boolean isSyncChange) throws JSONException {
        Log.d(LOG_TAG, "entering updateClass");

        if (classesarr == null) {
            refreshData(c);
        }
        String id = clz.optString("i");

        if (id != null && !"".equals(id)) {
            boolean found = false;
            for (int i = 0; i < classesarr.length(); ++i) {
                if (id.equals(classesarr.getJSONObject(i).getString("i"))) {
                    //found
                    found = true;
                    classesarr.put(i, clz);
                    if (saveToDisk) {
                        Util.saveJson(c, "classes", classesarr.toString());
                    }
                    if (!isSyncChange) ChangesToSync.editManualClass(c, clz);
                    break;
                }
            }
            if (found) {
                return;
            }
        } else {
            //not found
            clz.put("i", BrasatoUtils.simpleId());
        }
        classesarr.put(clz);

        if (saveToDisk)
            Util.saveJson(c, "classes", classesarr.toString());

        if (!isSyncChange) ChangesToSync.addManualClass(c, clz);
    }

    public static void deleteHomework(Context c, String id) {
        deleteHomework(c, id, true);
    }

    public static void deleteHomework(Context c, String id, boolean saveToDisk) {
        deleteHomework(c, id, saveToDisk, false);
    }

    public static void deleteHomeworkFromSync(Context c, String id) {
        deleteHomework(c, id, false, true);
    }

    /**
     * Rebuilds the array without the given id. A record whose "i" cannot be read is dropped as
     * well. A null id does nothing, with no save and no report.
     */
    public static void deleteHomework(Context c, String id, boolean saveToDisk, boolean isSyncChange) {
        if (hwksarr == null) {
            refreshData(c);
        }
        if (id != null) {
            JSONArray tmphwks = new JSONArray();
            for (int i = 0; i < hwksarr.length(); i++) {
                try {
                    JSONObject h = hwksarr.getJSONObject(i);
                    if (!id.equals(h.getString("i"))) {
                        tmphwks.put(h);
                    }
                } catch (JSONException e) {
                }
            }
            hwksarr = tmphwks;

            if (saveToDisk)
                Util.saveJson(c, "hwks", hwksarr.toString());

            if (!isSyncChange) ChangesToSync.deleteManualHomework(c, id);
        }
    }

    /**
     * Writes the in-memory homework array as it stands, for example after sync calls that did not
     * save.
     */
    public static void saveHomeworkToDisk(Context c) {
        Util.saveJson(c, "hwks", hwksarr.toString());
    }

    public static void deleteHomeworkForClass(Context c, String id) {
        deleteHomeworkForClass(c, id, true, false);
    }

    /**
     * Drops every homework whose "k" equals id; records without "k" are kept. When not
     * syncing, each removal is recorded with ChangesToSync, and the change list is saved once at
     * the end.
     */
    public static void deleteHomeworkForClass(Context c, String id, boolean saveToDisk, boolean isSyncChange) {
        if (hwksarr == null) {
            refreshData(c);
        }
        if (id != null) {
            JSONArray tmphwks = new JSONArray();
            for (int i = 0; i < hwksarr.length(); i++) {
                try {
                    JSONObject h = hwksarr.getJSONObject(i);
                    if (!id.equals(h.optString("k"))) {
                        tmphwks.put(h);
                    } else {
                        if (!isSyncChange)
                            ChangesToSync.deleteManualHomework(c, h.getString("i"), false);
                    }
                } catch (JSONException e) {
                }
            }
            hwksarr = tmphwks;

            if (saveToDisk)
                Util.saveJson(c, "hwks", hwksarr.toString());

            if (!isSyncChange) ChangesToSync.saveChangeListToDisk(c);
        }
    }

    public static void deleteClass(Context c, String id) {
        deleteClass(c, id, true);
    }

    public static void deleteClass(Context c, String id, boolean saveToDisk) {
        deleteClass(c, id, saveToDisk, false);
    }

    public static void deleteClassFromSync(Context c, String id) {
        deleteClass(c, id, false, true);
    }

    /**
     * Unlike homework deletion, this uses optString, so a class without "i" compares as "" and is
     * kept unless id is "".
     */
    public static void deleteClass(Context c, String id, boolean saveToDisk, boolean isSyncChange) {
        if (classesarr == null) {
            refreshData(c);
        }
        if (id != null) {
            JSONArray tmpclasses = new JSONArray();
            for (int i = 0; i < classesarr.length(); i++) {
                try {
                    JSONObject h = classesarr.getJSONObject(i);
                    if (!id.equals(h.optString("i"))) {
                        tmpclasses.put(h);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "json exception==" + i);
                }
            }
            classesarr = tmpclasses;

            if (saveToDisk)
                Util.saveJson(c, "classes", classesarr.toString());

            if (!isSyncChange) ChangesToSync.deleteManualClass(c, id);
        }
    }

    public static void saveClassesToDisk(Context c) {
        Util.saveJson(c, "classes", classesarr.toString());
    }

    /**
     * Clears classes, homework, pending changes and announcements in memory and in storage. App
     * settings, widget preferences and the derived maps are left as they are.
     */
    public static void logoutHwStuff(Context c) {
        classesarr = new JSONArray();
        Util.saveJson(c, "classes", "[]");

        hwksarr = new JSONArray();
        Util.saveJson(c, "hwks", "[]");

        ChangesToSync.changesarr = new JSONArray();
        Util.saveJson(c, "cs", "[]");

        announcementsarr = new JSONArray();
        Util.saveJson(c, "announcements", "[]");
    }

    /**
     * Each class is reported before the array is cleared: teacher classes through
     * leaveTeachersClass, others through deleteManualClass. removeHomework(true, true) then drops
     * all homework.
     */
    public static void removeClasses(Context c) {
        if (classesarr == null) {
            refreshData(c);
        }

        for (int i = 0; i < classesarr.length(); i++) {
            try {
                JSONObject clz = classesarr.getJSONObject(i);
                if (clz.optBoolean("_isTeacher")) {
                    ChangesToSync.leaveTeachersClass(c, clz.optString("i"));
                } else {
                    ChangesToSync.deleteManualClass(c, clz.optString("i"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        classesarr = new JSONArray();
        Util.saveJson(c, "classes", "[]");

        removeHomework(c, true, true);
    }

    public static void removeHomework(Context c) {
        removeHomework(c, false, true);
    }

    public static void removeCompletedHomework(Context c) {
        removeHomework(c, false, false);
    }

    /**
     * Three modes. removeAll drops every record and reports only the non-teacher ones.
     * removeAllManual keeps teacher homework and drops and reports the rest. With neither flag,
     * only completed non-teacher homework is dropped. The result and the change list are always
     * written, even when nothing was removed.
     */
    private static void removeHomework(Context c, boolean removeAll, boolean removeAllManual) {
        if (hwksarr == null) {
            refreshData(c);
        }

        JSONObject hwk;
        final JSONArray newhwksarr = new JSONArray();

        for (int i = 0; i < hwksarr.length(); i++) {
            try {
                hwk = hwksarr.getJSONObject(i);

                if (removeAll) {
                    if (!hwk.optBoolean("_isTeacher")) ChangesToSync.deleteManualHomework(c, hwk.optString("i"), false);
                } else if (removeAllManual) {
                    if (!hwk.optBoolean("_isTeacher")) {
                        ChangesToSync.deleteManualHomework(c, hwk.optString("i"), false);
                    } else {
                        newhwksarr.put(hwk);
                    }
                } else if (isHomeworkComplete(hwk) && !hwk.optBoolean("_isTeacher")) {
                    ChangesToSync.deleteManualHomework(c, hwk.optString("i"), false);
                } else {
                    newhwksarr.put(hwk);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        hwksarr = newhwksarr;
        Util.saveJson(c, "hwks", newhwksarr.toString());
        ChangesToSync.saveChangeListToDisk(c);
    }

    /**
     * Opens a local-storage SQLite file read-only from the app's "database" directory. It tries
     * two fixed relative paths in order and keeps the first that opens. If both fail, the
     * directory tree is searched for a file of that name. Returns null when nothing opens; a
     * returned handle is the caller's to close.
     */
    @Deprecated
    public static SQLiteDatabase openMyHwkDatabase(Context c) {
        SQLiteDatabase database = null;

        String localStorage = c.getDir("database", Context.MODE_PRIVATE).getPath();
        String[] fileLocations = {
                "/localstorage/file__0.localstorage",
                "/file__0.localstorage"
        };
        for (String fileLocation : fileLocations) {
            try {
                database = SQLiteDatabase.openDatabase(
                        localStorage + fileLocation, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (SQLiteException sqe) {
                Log.w(LOG_TAG, " Failed trying to open db:" + localStorage + fileLocation, sqe);
                continue;
            }
            break;
        }

        if (database == null) {
            File f = checkDirectoryForLocalStorageDb(new File(localStorage), "file__0.localstorage");
            if (f != null) {
                try {
                    database = SQLiteDatabase
                            .openDatabase(f.getAbsolutePath(), null,
                                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (SQLiteException sqe) {
                    Log.w(LOG_TAG, " Failed trying to open db:" + f.getAbsolutePath(), sqe);
                }
            }
        }
        return database;
    }

    /**
     * Depth-first search that returns the first file named localStorageName, entering each
     * subdirectory before looking at later entries on the same level. Each recursive call has its
     * own handler, so an exception, including a null listing from listFiles, ends only that
     * directory's search.
     */
    @Deprecated
    private static File checkDirectoryForLocalStorageDb(File dir, String localStorageName) {
        if (App.isLocal)
            Log.d(LOG_TAG, "CheckingDirectory--" + dir.getAbsolutePath());
        try {
            if (dir != null) {
                if (dir.isDirectory()) {
                    for (File f : dir.listFiles()) {
                        if (f.isDirectory()) {
                            File r = checkDirectoryForLocalStorageDb(f, localStorageName);
                            if (r != null)
                                return r;
                        } else if (f.isFile()) {
                            if (f.getName().equals(localStorageName))
                                return f;
                        }
                    }
                } else if (dir.isFile()) {
                    if (dir.getName().equals(localStorageName))
                        return dir;
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "checkDirectoryForLocalStorageDb:burying exception--" + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the stored setting directly, default true, without going through the cached
     * showCompletedHomeworks.
     */
    public static boolean isShowCompletedHomeworkEnabled(Context c) {
        JSONObject obj = getAppSettings(c);
        return obj.optBoolean("showcomphwk", true);
    }

    public static void saveShowCompletedHomeworkSetting(Context context, boolean shouldShow) {
        saveShowCompletedHomeworkSetting(context, shouldShow, false);
    }

    /**
     * Sets the cached flag and the stored setting together, so the grouping methods follow it
     * without a refresh.
     */
    public static void saveShowCompletedHomeworkSetting(Context context, boolean shouldShow, boolean isSyncChange) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);
        try {
            showCompletedHomeworks = shouldShow;
            existingsettings.put("showcomphwk", shouldShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
    }

    public static void saveScheduleSettings(Context context, int bd, JSONArray blockdays, Calendar blocksBeginDate, int pp) {
        saveScheduleSettings(context, bd, blockdays, blocksBeginDate, pp, false);
    }

    /**
     * A bd or pp outside 1 to 12 is stored as null, which removes the key. The block start date
     * defaults to now only when none was stored. After saving, a local change sends the full
     * global settings to ChangesToSync with showcomphwk and rewards_enabled negated; a missing
     * flag reads false and is sent as true.
     */
    public static void saveScheduleSettings(Context context, int bd, JSONArray blockdays, Calendar blocksBeginDate, int pp, boolean isSyncChange) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);
        try {
            if (bd > 0 && bd < 13) {
                existingsettings.put("bd", bd);
            } else {
                existingsettings.put("bd", null);
            }
            existingsettings.put("b", blockdays);
            if (blocksBeginDate == null) {
                if (existingsettings.optString("begin_block_cycle_date").equals("")) {
                    existingsettings.put("begin_block_cycle_date", BrasatoUtils.getUTCNow());
                    blocksStartDate = Calendar.getInstance();
                }
            } else {
                existingsettings.put("begin_block_cycle_date", BrasatoUtils.getUTCdate(blocksBeginDate));
                blocksStartDate = blocksBeginDate;
            }
            if (pp > 0 && pp < 13) {
                existingsettings.put("pp", pp);
            } else {
                existingsettings.put("pp", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
        if (!isSyncChange) {
            JSONObject defaultReminder = updatedSettings.optJSONObject("rm");
            int defaultPriority = updatedSettings.optInt("q", -1);
            ChangesToSync.updatedGlobalSettings(context, bd, blockdays, pp, defaultReminder, defaultPriority, !updatedSettings.optBoolean("showcomphwk"), !updatedSettings.optBoolean("rewards_enabled"));
        }
    }

    /**
     * Stores the given date in UTC form as the block cycle start and updates the cached
     * blocksStartDate. This change is not sent to ChangesToSync.
     */
    public static void updateBlockCycleBeginDate(Context context, Calendar date) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);

        try {
            existingsettings.put("begin_block_cycle_date", BrasatoUtils.getUTCdate(date));
            blocksStartDate = date;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
    }

    /**
     * The argument is stored unchanged under "reminders_disabled".
     */
    public static void setRemindersDisabled(Context context, boolean enabled) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);
        try {
            existingsettings.put("reminders_disabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
    }

    /**
     * Writes the flag straight into app settings; init calls this on a fresh install and on some
     * upgrades.
     */
    public static void setRewardsEnabled(Context context, boolean enabled) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);
        try {
            existingsettings.put("rewards_enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
    }

    /**
     * The argument is stored unchanged under "background_sync_disabled".
     */
    public static void setBackgroundSyncDisabled(Context context, boolean enabled) {
        JSONObject updatedSettings, existingsettings = getAppSettings(context);
        try {
            existingsettings.put("background_sync_disabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatedSettings = existingsettings;

        saveAppSettings(context, updatedSettings);
    }

    public static void setDefaultPrefs(Context context, JSONObject defaultReminder, int defaultPriority, boolean showCompleteds, boolean enableRewards) {
        setDefaultPrefs(context, defaultReminder, defaultPriority, showCompleteds, enableRewards, false);
    }

    /**
     * Stores the default reminder object, the priority (removed when 0 or less) and the
     * show-completed and rewards flags. The cached showCompletedHomeworks is not touched; it
     * follows on the next getData. A local change then sends the full settings, with -1 for a
     * missing bd or pp.
     */
    public static void setDefaultPrefs(Context context, JSONObject defaultReminder, int defaultPriority, boolean showCompleteds, boolean enableRewards, boolean isSyncChange) {
        JSONObject existingsettings = getAppSettings(context);
        try {
            existingsettings.put("rm", defaultReminder);
            if (defaultPriority > 0) {
                existingsettings.put("q", defaultPriority);
            } else {
                existingsettings.put("q", null);
            }
            existingsettings.put("showcomphwk", showCompleteds);
            existingsettings.put("rewards_enabled", enableRewards);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveAppSettings(context, existingsettings);

        if (!isSyncChange) {
            JSONArray blockdays = existingsettings.optJSONArray("b");
            int bd = existingsettings.optInt("bd", -1);
            int pp = existingsettings.optInt("pp", -1);
            ChangesToSync.updatedGlobalSettings(context, bd, blockdays, pp, defaultReminder, defaultPriority, !existingsettings.optBoolean("showcomphwk"), !existingsettings.optBoolean("rewards_enabled"));
        }
    }

    /**
     * Finds the block-day entry whose "d" equals day. An entry without "d" reads as -1 and never
     * matches. Returns null when nothing matches or no "b" is stored.
     */
    public static JSONObject getBlockPrefsForDay(Context c, int day) {
        JSONArray blockdays = getAppSettings(c).optJSONArray("b");

        if (blockdays != null) {
            for (int i = 0; i < blockdays.length(); i++) {
                try {
                    JSONObject bd = blockdays.getJSONObject(i);
                    if (bd.optInt("d", -1) == day) {
                        return bd;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Replaces the whole settings array with this single object and saves it, so only one settings
     * object is ever kept.
     */
    public static void saveAppSettings(Context c, JSONObject updatedSettings) {
        appsettingsarr = new JSONArray();
        appsettingsarr.put(updatedSettings);
        Util.saveJson(c, "user_app_settings", appsettingsarr.toString());
    }

    /**
     * Records payment as {"haspaid": true} under "payment". madeAcccountAfterPayment resets it to
     * an empty object, after which hasAlreadyPaid reads false.
     */
    public static void madePayment(Context c) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("haspaid", true);
            Util.saveJson(c, "payment", jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void madeAcccountAfterPayment(Context c) {
        Util.saveJson(c, "payment", "{}");
    }

    /**
     * Reads the same "payment" preference. A missing or unparsable value counts as not paid.
     */
    public static boolean hasAlreadyPaid(Context c) {
        boolean paid = false;
        SharedPreferences widgetSettings = c.getSharedPreferences("payment", Context.MODE_PRIVATE);
        try {
            JSONObject jobj = new JSONObject(widgetSettings.getString("payment", "{}"));
            paid = jobj.optBoolean("haspaid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paid;
    }

    public static void removeTempFacebookInfo(Context c) {
        Util.saveJson(c, "tempfacebookinfo", "{}");
    }

    public static void saveTempFacebookInfo(Context c, JSONObject fbinfo) {
        Util.saveJson(c, "tempfacebookinfo", fbinfo.toString());
    }

    /**
     * Returns an empty object when nothing is stored, and null only when the stored text fails to
     * parse.
     */
    public static JSONObject getTempFacebookInfo(Context c) {
        SharedPreferences tempFacebookPrefs = c.getSharedPreferences("tempfacebookinfo", Context.MODE_PRIVATE);
        JSONObject object = null;
        try {
            object = new JSONObject(tempFacebookPrefs.getString("tempfacebookinfo", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void updateNotifcationPrefs(Context c, JSONObject prefs) {
        Util.saveJson(c, "notificationprefs", prefs.toString());
    }

    /**
     * Never returns null: on a parse failure the empty object is kept.
     */
    public static JSONObject getNotifcationPrefs(Context c) {
        SharedPreferences notificationPrefs = c.getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        JSONObject ret = new JSONObject();
        try {
            ret = new JSONObject(notificationPrefs.getString("notificationprefs", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets "ls" to the current UTC time. getLastSync sees it at once; lastSync changes only on the
     * next getData.
     */
    public static void updateLastSynced(Context c) {
        JSONObject existingsettings = getAppSettings(c);
        try {
            existingsettings.put("ls", BrasatoUtils.getUTCNow());
            saveAppSettings(c, existingsettings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored under "userappversion", the name getLastAppVersion reads back.
     */
    private static void updateLastAppVersion(Context c) {
        Util.saveJson(c, "userappversion", "" + BrasatoUtils.getVersion(c));
    }

    private static String getLastAppVersion(Context c) {
        SharedPreferences tempUserAppVersion = c.getSharedPreferences("userappversion", Context.MODE_PRIVATE);

        return tempUserAppVersion.getString("userappversion", "1.0");
    }
    /**
     * Sync inserts change memory only; saveAnnouncementsToDisk writes them out.
     */
    public static void ensureAnnouncementFromSync(Context c, JSONObject announcement) {
        ensureAnnouncement(c, announcement, false, true);
    }

    /**
     * Replaces the announcement that has the same "i", or appends it. An announcement without an
     * id gets a new simpleId before it is appended.
     */
    private static void ensureAnnouncement(Context c, JSONObject announcement, boolean saveToDisk, boolean isSyncChange) {
        if (announcementsarr == null) {
            refreshData(c);
        }

        try {
            String id = announcement.optString("i");
            if (id != null && !"".equals(id)) {
                for (int i = 0; i < announcementsarr.length(); i++) {
                    if (id.equals(announcementsarr.getJSONObject(i).getString("i"))) {
                        //found
                        announcementsarr.put(i, announcement);
                        if (saveToDisk)
                            Util.saveJson(c, "announcements", announcementsarr.toString());
                        return;
                    }
                }
            } else {
                //not found or new
                announcement.put("i", BrasatoUtils.simpleId());
            }

            announcementsarr.put(announcement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (saveToDisk)
            MyHwStore.saveAnnouncementsToDisk(c);
    }

    /**
     * Removes the announcement from memory only; records without "i" are dropped as well. The
     * removal is stored only when saveAnnouncementsToDisk runs afterwards.
     */
    public static void deleteAnnouncement(Context c, String id) {
        if (announcementsarr == null) {
            refreshData(c);
        }
        if (id != null) {
            JSONArray tmphwks = new JSONArray();
            for (int i = 0; i < announcementsarr.length(); i++) {
                try {
                    JSONObject h = announcementsarr.getJSONObject(i);
                    if (!id.equals(h.getString("i"))) {
                        tmphwks.put(h);
                    }
                } catch (JSONException e) {
                }
            }
            announcementsarr = tmphwks;
        }
    }

    public static void saveAnnouncementsToDisk(Context context) {
        Util.saveJson(context, "announcements", announcementsarr.toString());
    }

    public static int getAnnouncementCount(Context c) {
        if (announcementsarr == null) {
            refreshData(c);
        }
        return announcementsarr.length();
    }

    /**
     * An announcement counts as unread when its "r" is false or missing.
     */
    public static int getUnreadAnnouncementCount(Context c) {
        if (announcementsarr == null) {
            refreshData(c);
        }
        int unread_cnt = 0;
        for (int i = 0; i < announcementsarr.length(); i++) {
            try {
                JSONObject annobj = announcementsarr.getJSONObject(i);
                if (!annobj.optBoolean("r"))
                    unread_cnt++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return unread_cnt;
    }

    /**
     * A null classid returns every announcement. Otherwise only those whose "k" array lists
     * classid are returned. Both cases are sorted with AnnouncementComparable.
     */
    public static ArrayList<JSONObject> getAnnouncementsList(Context c, String classid) {
        if (announcementsarr == null) {
            refreshData(c);
        }
        ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
        for (int i = 0; i < announcementsarr.length(); i++) {
            try {
                JSONObject announcementobj = announcementsarr.getJSONObject(i);
                if (classid == null || isStringInJSONArrayOfStrings(classid, announcementobj.optJSONArray("k"))) {
                    ret.add(announcementobj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(ret, new AnnouncementComparable());

        return ret;
    }

    /**
     * Compares classid with each element read as a string. A null id or a null array gives false.
     */
    private static boolean isStringInJSONArrayOfStrings(String classid, JSONArray optJSONArray) {
        if (classid != null && optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                String item = optJSONArray.optString(i);
                if (classid.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ArrayList<JSONObject> getAnnouncementsList(Context c) {
        return getAnnouncementsList(c, null);
    }

    /**
     * Display names for the "y" type codes, keyed by the code as a string because addExtraStuff
     * looks them up with optString. LinkedHashMap keeps this insertion order for anything built
     * from it. Code 14 is the never-late type.
     */
    public final static Map<String, String> HW_TYPES = new LinkedHashMap<String, String>() {{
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
    }};

    /**
     * Labels for the "q" values, matching the buckets in getPriorityExpandableHomeworks.
     */
    public final static Map<String, String> HW_PRIORITIES = new LinkedHashMap<String, String>() {{
        put("1", "High");
        put("2", "Medium");
        put("3", "Low");
    }};

    /**
     * Reminder choices keyed as field:count, matching the "rm" fields addReminderTime reads. For
     * example, "d:2" stands for rm.d = 2, two days before, and "c" for a picked custom time.
     */
    public final static Map<String, String> HW_REMINDERS = new LinkedHashMap<String, String>() {{
        put("a:0", "When Due");
        put("a:1", "1 Hour Before");
        put("a:2", "2 Hours Before");
        put("n:1", "Night Before");
        put("d:1", "1 Day Before");
        put("d:2", "2 Days Before");
        put("d:3", "3 Days Before");
        put("w:1", "1 Week Before");
        put("w:2", "2 Weeks Before");
        put("w:3", "3 Weeks Before");
        put("c", "Pick Date & Time");
    }};

    /**
     * Snooze lengths keyed by milliseconds; for example, 1800000 = 30 × 60 × 1000 for 30 minutes.
     */
    public final static Map<String, String> SNOOZE_OPTIONS = new LinkedHashMap<String, String>() {{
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
    }};
}
