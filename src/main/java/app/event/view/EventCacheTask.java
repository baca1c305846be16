/*
 * Works out the dates an event falls on, and, run in the background after events change, caches
 * the dates of the user's no-school days (not late starts or early releases, which keep their
 * classes) as the off days that UserEventsStore.isOffDay reads.
 */
package app.event.view;

import android.content.Context;
import android.os.AsyncTask;

import app.common.AppUtils;
import app.homework.HomeworkUtils;
import app.planner.UserEventsStore;
import app.planner.UserStore;

import com.renlavel.events.EnsureNoSchoolActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCacheTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public EventCacheTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Every date of a repeating event, or the one date of a single event; an event with "p" 2
     * holds a UTC timestamp, which is turned into the local calendar date.
     */
    public static String[] getDateKeys(JSONObject event) {
        if (HomeworkUtils.isRepeating(event)) {
            return HomeworkUtils.getRepeatDates(event);
        }
        if (event.optInt("p") == 2) {
            Calendar local = Calendar.getInstance();
            local.setTime(AppUtils.parseUtcDate(event.optString("d")));
            return new String[]{AppUtils.formatDateCompact(local)};
        }
        return new String[]{event.optString("d")};
    }

    @Override
    protected Void doInBackground(Void... params) {
        String user = UserStore.getAuthToken(context);
        JSONArray events = UserEventsStore.loadEvents(context, user);
        StringBuilder offDays = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || !event.optBoolean("ns") || !"noschoolday".equals(EnsureNoSchoolActivity.defaultType(event))) continue;
            for (String key : getDateKeys(event)) {
                if (offDays.length() > 0) offDays.append(',');
                offDays.append(key.replaceAll("-", ""));
            }
        }
        context.getSharedPreferences("userevents" + user, Context.MODE_PRIVATE).edit()
                .putString("offdays", offDays.toString()).apply();
        return null;
    }
}
