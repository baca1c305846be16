package app.planner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.renlavel.App;

import app.common.AppUtils;
import app.event.view.EventCacheTask;
import app.homework.HomeworkUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user events are stored as one JSON array string in the preferences file "userevents"+user,
 * under the key of the same name. Off days are kept in that same file.
 */
public abstract class UserEventsStore {

    /**
     * Clears all data from no school preferences for the given user.
     * @param ctx The application context
     * @param user The user token
     */
    public static void clearEvents(Context ctx, String user) {
        SharedPreferences uxPrefs = ctx.getSharedPreferences("userevents" + user, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = uxPrefs.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Saves a single no school event for the current user.
     * @param ctx The application context
     * @param evJson The JSON data to save
     */
    public static void saveCurrentUserEvent(Context ctx, JSONObject evJson) {
        final String user = UserStore.getAuthToken(ctx);
        saveEvent(ctx, user, evJson, false);
    }

    /**
     * Saves a single no school event for the given user.
     * @param ctx The application context
     * @param user The user token
     * @param evJson The JSON to save
     */
    public static void saveUserEvent(Context ctx, String user, JSONObject evJson) {
        saveEvent(ctx, user, evJson, false);
    }

    /**
     * Saves a single no school event for the user without trying to recalculate the notifications
     * @param ctx The application context
     * @param user The user token
     * @param evJson No school event
     */
    public static void saveEventSilently(Context ctx, String user, JSONObject evJson) {
        saveEvent(ctx, user, evJson, true);
    }

    /**
     * Saves a single no school event for the given user
     * @param ctx The application context
     * @param user The user token
     * @param evJson Event JSON
     * @param silent If true, no attempt is made to recalculate notifications
     */
    private static void saveEvent(Context ctx, String user, JSONObject evJson, boolean silent) {
        SharedPreferences uxPrefs = ctx.getSharedPreferences("userevents" + user, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit =
                uxPrefs.edit();
        // Only new events, those without an id, get an id, a created time and "a"=2. Existing
        // events keep theirs.
        if(AppUtils.isEmptyField(evJson, "i")){
            try {
                evJson.put("i", AppUtils.generateRandomCode());
                evJson.put("c", AppUtils.currentUtcTimestamp());
                evJson.put("a", 2);
            } catch(JSONException jse){
                jse.printStackTrace();
            }
        }

        // see if the event is already there.
        // if so, we need to replace the existing one with this version
        try {
            // The update time and "z" are set on every save, before the lookup, so the stored copy
            // always carries them.
            evJson.put("u", AppUtils.currentUtcTimestamp());
            evJson.put("z", 2);
        }catch(JSONException jse){
            jse.printStackTrace();
        }
        // The event is matched by "i" against the stored list. If it is found, the entry is
        // replaced in place and the order is kept; otherwise it is appended.
        JSONObject currentJSON = findEvent(ctx, user, evJson.optString("i"));
        boolean isUpdate = currentJSON != null;
        JSONArray uEvs = loadEvents(ctx, user);
        if(isUpdate) {

            JSONArray newVal = new JSONArray();
            for(int q = 0;q < uEvs.length();q++){
                JSONObject qev = uEvs.optJSONObject(q);
                String qevId = qev.optString("i");
                String evId = evJson.optString("i");
                if(qevId.equals(evId)) {
                    newVal.put(evJson);
                }else{
                    newVal.put(qev);
                }
            }
            edit.putString("userevents" + user, newVal.toString());
        }else {
            uEvs.put(evJson);
            edit.putString("userevents" + user, uEvs.toString());
        }
        edit.apply();

        // In silent mode the data is stored, but the save hook and the cache refresh are skipped.
        if(!silent) {
            ChangeTracker.enqueueRemoveTask(ctx, evJson);
            EventCacheTask ect = new EventCacheTask(ctx);
            ect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Removes an event with the given ID from the given user
     * @param ctx The application context
     * @param user The user token
     * @param evId Event ID
     * @param silent If true,  it wont attempt to recalculate notifications
     */
    public static void removeEvent(Context ctx, String user, String evId, boolean silent) {
        // A null evId, or entries without an "i", leave those entries out of the result, so a null
        // id clears every stored event for the user.
        JSONArray uEvs = loadEvents(ctx, user);
        JSONArray newArr = new JSONArray();
        if(evId != null){
            for(int x = 0;x < uEvs.length();x++){
                try {
                    JSONObject xev = uEvs.getJSONObject(x);
                    String xevId = xev.getString("i");
                    if (!evId.equals(xevId)) {
                        newArr.put(xev);
                    }
                }catch(JSONException jse){

                }
            }
        }
        SharedPreferences pref = ctx.getSharedPreferences("userevents" + user, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("userevents" + user, newArr.toString());
        edit.apply();
        if(!silent) {
            ChangeTracker.enqueueDeleteId(ctx, evId);
            EventCacheTask ect = new EventCacheTask(ctx);
            ect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns a list of no school with notification items for the given day.
     * @param ctx The application context
     * @param user The user token
     * @param dateString Date to get items for, in compact form without dashes
     * @return List of events
     */
    public static JSONArray getNotifiedEventsForDay(Context ctx, String user, String dateString) {
        return getEventsForDay(ctx, user, dateString, true);
    }

    public static JSONObject findEvent(Context ctx, String user, String eventId){
        JSONArray uEvs = loadEvents(ctx, user);
        JSONObject rVal = null;
        for(int x = 0;x < uEvs.length();x++){
            JSONObject evo = uEvs.optJSONObject(x);
            // The first event with a matching id wins. A null eventId never matches, because
            // equals(null) is false.
            if(evo.optString("i","").equals(eventId)){
                rVal = evo;
                break;
            }
        }
        return rVal;
    }

    /**
     * Retrieves the current user's event from the given identifier
     * @param ctx The application context
     * @param eventId Event ID
     * @return The User's event from Id
     */
    public static JSONObject getCurrentEvent(Context ctx, String eventId) {
        final String user = UserStore.getAuthToken(ctx);
        return findEvent(ctx, user, eventId);
    }


    /**
     * Returns events whose "hp" is true. When overrideOnly is set, "spg" must also be true.
     */
    public static JSONArray getHighPriorityEvents(Context ctx, String user, boolean overrideOnly) {

        JSONArray rVal = new JSONArray();
        // get the current list of user events
        SharedPreferences uPref = ctx.getSharedPreferences("userevents"+ user, Context.MODE_PRIVATE);

        try {
            JSONArray uNotify = new JSONArray(uPref.getString("userevents" + user, "[]"));
            if (uNotify.length() > 0) {
                // go through the items and see if anything is high priority
                for (int x = 0; x < uNotify.length(); x++) {
                    JSONObject uo = uNotify.getJSONObject(x);
                    if (uo.has("hp")) {
                        if (uo.optBoolean("hp")) {
                           if(overrideOnly){
                               if(uo.has("spg") && uo.optBoolean("spg")){
                                   rVal.put(uo);
                               }
                           } else {
                               rVal.put(uo);
                           }
                        }
                    }
                }
            }
        } catch(JSONException jse){
            jse.printStackTrace();
        }

        return rVal;
    }



    /**
     * Returns a list of no school events for the given day.
     * @param ctx The application context
     * @param user The user token
     * @param datestring Date to get items for, in compact form without dashes
     * @return List of items
     */
    public static JSONArray getEventsForDay(Context ctx, String user, String datestring, boolean notifiesOnly) {
        JSONArray uEvs = loadEvents(ctx, user);
        JSONArray rVal = new JSONArray();
        if(App.debugLogging){
            Log.d("EventsStore", "Entering getUserEventsForDay:"+datestring);
        }
        for(int x = 0; x < uEvs.length(); x++){
            JSONObject uEv = uEvs.optJSONObject(x);
            if(!notifiesOnly || (uEv.optBoolean("ns"))) {
                String[] rptDates;
                if (HomeworkUtils.isRepeating(uEv)) {
                    rptDates = HomeworkUtils.getRepeatDates(uEv);
                } else {
                    // When "p" is 2, "d" holds a UTC timestamp and is converted to the device's
                    // local calendar date before comparing. Otherwise "d" is used as a date
                    // string.
                    if (uEv.optInt("p") == 2) {
                        Date utcDate = AppUtils.parseUtcDate(uEv.optString("d"));
                        Calendar locCal = Calendar.getInstance();
                        locCal.setTime(utcDate);
                        rptDates = new String[]{AppUtils.formatDateCompact(locCal)};
                    } else {
                        rptDates = new String[]{uEv.optString("d")};
                    }
                }
                for(int q = 0 ; q < rptDates.length;q++){
                    if(rptDates[q].replaceAll("-","").equals(datestring)){
                        rVal.put(uEv);
                    }
                }
            }
        }
        if(App.debugLogging) {
            Log.d("EventsStore", "Exiting getUserEventsForDay:" + datestring);
        }
        if(App.debugLogging) {
            Log.d("EventsStore", "Exiting getUserEventsForDay:" + rVal);
        }
        return rVal;
    }

    /**
     * !Note is a JSON object list
     * @param ctx The application context
     * @param user The user token
     * @return Upcoming events
     */
    public static JSONArray getUpcomingEvents(Context ctx, String user) {

        JSONArray rVal = new JSONArray();
        Calendar curCal = Calendar.getInstance();
        Set<String> accItems = new HashSet<>();
        for(int x = 0; x < 4; x++){
            JSONArray dArr = getEventsForDay(ctx, user,
                    AppUtils.formatDateCompact(curCal), false);
            if(dArr.length() > 0){
                for(int y = 0; y < dArr.length(); y++){
                    try {
                        JSONObject d1 = dArr.getJSONObject(y);
                        if (!accItems.contains(d1.getString("i"))) {
                            rVal.put(d1);
                            accItems.add(d1.getString("i"));
                        }
                    } catch(JSONException jse){

                    }
                }
            }
            curCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return rVal;
    }

    /**
     * Returns an empty array when nothing is stored or the stored text is not valid JSON.
     */
    public static JSONArray loadEvents(Context ctx, String user){
        JSONArray uEvs = new JSONArray();
        final SharedPreferences uPref = ctx.getSharedPreferences("userevents" + user, Context.MODE_PRIVATE);
        try {
            String evtString = uPref.getString("userevents" + user, "[]");
            uEvs = new JSONArray(evtString);
        }catch(JSONException jse){
            jse.printStackTrace();
        }
        return uEvs;
    }

    /**
     * Checks if the given day is in the list of off days configured by the user.
     * Takes precedence over schedule.
     * @param ctx The application context
     * @param dateCompact Date in compact form
     * @return True if the day is in the list, false if not
     */
    public static boolean isOffDay(Context ctx, String dateCompact) {
        boolean rVal = false;
        SharedPreferences us = ctx.getSharedPreferences("userevents" + UserStore.getAuthToken(ctx), Context.MODE_PRIVATE);
        String ofList = us.getString("offdays","");
        // This is a plain substring test on the stored off-day text, so a date matches wherever it
        // appears in that text.
        if(ofList.contains(dateCompact.replaceAll("-",""))){
            rVal = true;
        }
        return rVal;
    }


    /**
     * The date is stored in dashed form. A date that is already excluded changes nothing and
     * causes no save. An event without "rpt" throws here.
     */
    public static void addExcludedDate(Context ctx, String itemId, String dateStr) {
        JSONObject hwi = getCurrentEvent(ctx, itemId);
        if(hwi != null){
            if(!dateStr.contains("-")){
                dateStr = AppUtils.compactToDashedDate(dateStr);
            }

            JSONObject rptJson = hwi.optJSONObject("rpt");
            JSONArray alreadyExcluded = rptJson.optJSONArray("ed");
            if(alreadyExcluded == null){
                alreadyExcluded = new JSONArray();
            }
            if(!HomeworkUtils.containsDate(dateStr, alreadyExcluded)){
                alreadyExcluded.put(dateStr);
                try {
                    rptJson.put("ed", alreadyExcluded);
                    saveCurrentUserEvent(ctx, hwi);
                } catch(JSONException jse){
                    jse.printStackTrace();
                }
            }
        }
    }

    public static JSONArray getSpgEvents(Context ctx, String user) {
        return getHighPriorityEvents(ctx, user, true);
    }

    public static void removeUserEvent(Context ctx, String uid, String itemId) {
        removeEvent(ctx, uid, itemId, false);
    }

    public static void removeUserEventSilently(Context ctx, String uid, String itemId) {
        removeEvent(ctx, uid, itemId, true);
    }

    public static void removeCurrentEvent(Context ctx, String itemId) {
        removeEvent(ctx, UserStore.getAuthToken(ctx), itemId, false);
    }
}
