/*
 * Orders the JSON schedule entries of a day for sorting. compareEvents first ranks special event
 * types, "noschoolday" and "latestart" ahead and "earlyrelease" placed by whether either side is
 * time-scheduled. Ties are then decided by start time, then by the lowest block slot, then by the
 * lowest period slot. The constructor parses the day and slot codes into the day, week and weekday
 * fields.
 */
package app.planner;

import com.renlavel.events.EnsureNoSchoolActivity;

import app.common.AppUtils;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleComparator implements Comparator {
    String timeSlot;
    String periodSlot;
    String dayCode;
    int dayOfWeek;
    int weekNum;
    int dayNum;


    public ScheduleComparator(String timeSlot, String dayCode, String periodSlot) {
        this.timeSlot = timeSlot;
        this.dayCode = dayCode;
        this.periodSlot = periodSlot;
        if (dayCode != null) {
            // The text after the first "D" is parsed as the day number, e.g. "D3" gives 3. A
            // non-numeric remainder throws NumberFormatException.
            this.dayNum = Integer.parseInt(dayCode.split("D")[1]);
        }
        if(timeSlot != null){
            String[] tSlot = timeSlot.split("TW");
            // After "TW", the first character is the week number and the next three are a day
            // name. For example, "TW2MON" gives weekNum 2 and dayOfWeek 1.
            this.weekNum = Integer.parseInt(tSlot[1].substring(0,1));
            this.dayOfWeek = dayNameToNumber(tSlot[1].substring(1,4));
        }
        if (this.periodSlot != null) {
            // Parsed like the time slot but after "PW". When both slots are given, these values
            // replace the ones taken from timeSlot.
            String[] pSlot = this.periodSlot.split("PW");
            this.weekNum = Integer.parseInt(pSlot[1].substring(0, 1));
            this.dayOfWeek = dayNameToNumber(pSlot[1].substring(1, 4));
        }

    }

    private int compareSchedFlag(JSONObject e1, JSONObject e2, boolean isPeriod) {
        int rval = 0;
        if (e1 != null && e2 == null) {
            rval = -1;
        }
        if (e1 == null && e2 != null) {
            rval = 1;
        }

        // Both sides flagged compares their lowest slots. Only e1 flagged gives -1 and only e2
        // flagged gives 1, so flagged entries go first. Neither flagged leaves the result
        // unchanged.
        String schedKey = "_blockschedforday";
        if (isPeriod) {
            schedKey = "_periodschedforday";
        }

        if(e1.optBoolean(schedKey) && e2.optBoolean(schedKey)) {
            int sl1 = minSlot(e1, isPeriod);
            int sl2 = minSlot(e2, isPeriod);
            if (sl1 < sl2) {
                rval = -1;
            }
            if (sl1 > sl2) {
                rval = 1;
            }
            sl1 = minSlot(e1, isPeriod);
            sl2 = minSlot(e2, isPeriod);
            if (sl1 < sl2) {
                rval = -1;
            }
            if (sl1 > sl2) {
                rval = 1;
            }
        } else if (e1.optBoolean(schedKey) || !e2.optBoolean(schedKey)) {
            if (e1.optBoolean(schedKey) && !e2.optBoolean(schedKey)) {
                rval = -1;
            }
        } else {
            rval = 1;
        }
        return rval;
    }

    private int compareBlockSched(JSONObject e1, JSONObject e2) {
        return compareSchedFlag(e1, e2, false);
    }

    private int comparePeriodSched(JSONObject e1, JSONObject e2) {
        return compareSchedFlag(e1, e2, true);
    }

    /**
     * Same tiering as compareSchedFlag, but keyed on "_timeschedforday" and comparing start times
     * from parseTimeMinutes.
     */
    private int compareTimeSched(JSONObject e1, JSONObject e2) {
        int rval = 0;
        if (e1 != null && e2 == null) {
            rval = -1;
        }
        if (e1 == null && e2 != null) {
            rval = 1;
        }

        if(e1.optBoolean("_timeschedforday") && e2.optBoolean("_timeschedforday")) {
            int sl1 = parseTimeMinutes(e1);
            int sl2 = parseTimeMinutes(e2);
            if (sl1 < sl2) {
                rval = -1;
            }
            if (sl1 > sl2) {
                rval = 1;
            }
            sl1 = parseTimeMinutes(e1);
            sl2 = parseTimeMinutes(e2);
            if (sl1 < sl2) {
                rval = -1;
            }
            if (sl1 > sl2) {
                rval = 1;
            }
        } else if (e1.optBoolean("_timeschedforday") || !e2.optBoolean("_timeschedforday")) {
            if (e1.optBoolean("_timeschedforday") && !e2.optBoolean("_timeschedforday")) {
                rval = -1;
            }
        } else {
            rval = 1;
        }
        return rval;
    }


    /**
     * Matches upper-case three-letter names only, MON as 1 through SUN as 7; anything else gives
     * 0.
     */
    private int dayNameToNumber(String pDay){
        if(pDay.equals("MON")){
            return 1;
        } else
        if(pDay.equals("TUE")){
            return 2;
        } else
        if(pDay.equals("WED")){
            return 3;
        } else
        if(pDay.equals("THU")){
            return 4;
        } else
        if(pDay.equals("FRI")){
            return 5;
        } else
        if(pDay.equals("SAT")){
            return 6;
        } else
        if(pDay.equals("SUN")){
            return 7;
        }
        return 0;
    }


    /**
     * Strips colons and reads the rest as an integer, so "08:30" gives 830 and "10:05" gives 1005.
     * Zero-padded times therefore order correctly even though the value is not a minute count. A
     * blank "b" gives 0 and sorts first; non-digit text throws NumberFormatException.
     */
    private int parseTimeMinutes(JSONObject jsonObject){
        String bStr = jsonObject.optString("b");
        if(!AppUtils.isBlank(bStr)){
            String bReplaced = bStr.replace(":","");
            int minutes = Integer.parseInt(bReplaced);
            return minutes;
        } else {
            return 0;
        }
    }

    /**
     * Returns the smallest entry of the "p" (period) or "b" (block) array, capped at 20. For
     * example, [5,3,8] gives 3. A missing array or a non-integer entry counts as 20, so entries
     * without slots sort after those that have them.
     */
    private int minSlot(JSONObject jobj, boolean period) {
        String key = period ? "p" : "b";
        JSONArray garr = jobj.optJSONArray(key);
        int minValue = 20;
        if(garr != null){
            for(int x = 0;x < garr.length();x++){
                int curSlot = garr.optInt(x, 20);
                if(curSlot < minValue){
                    minValue = curSlot;
                }
            }
        }
        return minValue;
    }



    public int compareEvents(JSONObject e1, JSONObject e2) {
        String e1Status = null;
        if(e1.optBoolean("_isEvent")){
            e1Status = EnsureNoSchoolActivity.defaultType(e1);
        }
        String e2Status = null;
        if(e2.optBoolean("_isEvent")){
            e2Status = EnsureNoSchoolActivity.defaultType(e2);
        }
        int rval = 0;

        // When both sides fall in the same tier, rval is 0 so the later comparisons decide;
        // otherwise a later matching test overwrites rval.
        if (e1Status != null && ("noschoolday".equals(e1Status) || "latestart".equals(e1Status))) {
            rval = -1;
        }
        if (e2Status != null && ("noschoolday".equals(e2Status) || "latestart".equals(e2Status))) {
            rval = (rval == -1) ? 0 : 1;
        }

        // Example: e1 is an early release and e2 is time-scheduled, so rval becomes 1 and the
        // early release sorts after it. With neither side time-scheduled, the early release goes
        // first.
        if (e1Status != null && "earlyrelease".equals(e1Status)) {
            rval = -1;
            if(e1.optBoolean("_timeschedforday") || e2.optBoolean("_timeschedforday")) {
                rval = 1;
            }
        }
        if (e2Status != null && "earlyrelease".equals(e2Status)) {
            rval = 1;
            if(e1.optBoolean("_timeschedforday") || e2.optBoolean("_timeschedforday")) {
                rval = -1;
            }
            // Two early releases tie here and are then ordered by the schedule comparisons below.
            if ("earlyrelease".equals(e1Status)) {
                rval = 0;
            }
        }
        // Each later comparison runs only while every earlier one tied at 0.
        if (rval == 0) {
            rval = compareTimeSched(e1, e2);
        }

        if (rval == 0) {
            rval = compareBlockSched(e1, e2);
        }

        if (rval == 0) {
            rval = comparePeriodSched(e1, e2);
        }

        return rval;
    }


    @Override
    public int compare(Object o, Object o2) {
        return compareEvents((JSONObject)o, (JSONObject)o2);
    }
}
