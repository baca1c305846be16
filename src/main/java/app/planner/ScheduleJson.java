/*
 * Builds schedule JSON objects that carry a type code "t": 1 for weekday ranges, 2 for blocks, 3
 * for a weekly period rotation and 4 for free text. buildWeekly uses filterWeek, sameIntSets and
 * containsInt to group flat per-week entries by their period sets before wrapping them.
 * JSONExceptions are logged, and whatever was built up to that point is returned.
 */
package app.planner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScheduleJson {


    public static JSONObject blockJson(JSONArray bArr) {
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("t", 2);
            jsonObject1.put("b", bArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject1;
    }

    public static JSONObject freeTextJson(String ft) {
        JSONObject jsb = new JSONObject();
        try {
            jsb.put("t", 4);
            jsb.put("ft", ft);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsb;
    }

    /**
     * Example with weeks 2: week 1 has p [1,2] on days [1] and [3], and week 2 has p [4] on day
     * [2]. filterWeek merges week 1 into one entry, d [1,3] p [1,2]. The flattening step then
     * yields one object {t:3, w:2, w1:[{d:[1,3],p:[1,2]}], w2:[{d:[2],p:[4]}]}. A weeks value of
     * zero or less returns an empty array.
     */
    public static JSONArray buildWeekly(JSONArray jsonArray, int weeks) {
        JSONArray np = new JSONArray();
        try {
            for (int i = 1; i <= weeks; i++) {
                JSONArray ja1 = filterWeek(jsonArray, i);
                for (int w = 0; w < ja1.length(); w++) {
                    JSONObject jI = null;
                        jI = ja1.getJSONObject(w);
                        // Entries from filterWeek already match this week. A missing "_weeknum"
                        // makes getInt throw, which ends the whole build through the outer catch
                        // and returns np as built so far.
                        if (jI.getInt("_weeknum") == i) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("t", 3);
                            JSONObject jw = new JSONObject();
                            jw.put("d", jI.get("d"));
                            jw.put("p", jI.get("p"));
                            JSONArray jaw = new JSONArray();
                            jaw.put(jw);
                            jo1.put("w" + i, jaw);
                            jo1.put("w", weeks);
                            np.put(jo1);
                        }
                }
            }
            // With more than one week, the per-week objects are merged into a single type-3 object
            // holding every "w<n>" list. With exactly one week, np keeps one object per merged
            // entry.
            if (weeks > 1) {
                JSONObject joFlat = new JSONObject();
                joFlat.put("t", 3);
                joFlat.put("w", weeks);
                for (int y = 0; y < np.length(); y++) {
                    JSONObject jj = np.getJSONObject(y);
                    for (int wn = 1; wn <= weeks; wn++) {
                        if (jj.has("w" + wn)) {
                            JSONArray wa = joFlat.optJSONArray("w" + wn);
                            if (wa == null) {
                                wa = new JSONArray();
                            }
                            JSONArray waSub = jj.getJSONArray("w" + wn);
                            for (int sz = 0; sz < waSub.length(); sz++) {
                                wa.put(waSub.getJSONObject(sz));
                            }
                            joFlat.put("w" + wn, wa);
                        }
                    }
                }
                np = new JSONArray();
                np.put(joFlat);
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return np;
    }

    /**
     * The second week is added, and "w" is raised to 2, only when weekdays2 is non-null; begin2
     * and end2 are otherwise ignored.
     */
    public static JSONObject buildDays(int[] weekdays1, String begin1, String end1, int[] weekdays2, String begin2, String end2) {
        JSONObject jo1 = new JSONObject();
        try {
            jo1.put("t", 1);
            jo1.put("w", 1);
            JSONArray w1 = buildDayArray(weekdays1, begin1, end1);
            jo1.put("w1", w1);
            if (weekdays2 != null) {
                jo1.put("w", 2);
                JSONArray w2 = buildDayArray(weekdays2, begin2, end2);
                jo1.put("w2", w2);
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return jo1;
    }

    /**
     * Keeps this week's entries, merging any whose "p" sets match regardless of order. The days of
     * a later match are appended to the "d" array of the entry already kept.
     */
    private static JSONArray filterWeek(JSONArray pInput, int weekNo){
        JSONArray rVal = new JSONArray();
        for(int x=0;x < pInput.length();x++){
            try {
                JSONObject jo = pInput.getJSONObject(x);
                if(jo.getInt("_weeknum") == weekNo){
                    if(x == 0){
                        rVal.put(jo);
                    } else {
                        JSONArray js = jo.optJSONArray("p");
                        boolean foundFlag = false;
                        for (int k = 0; k < rVal.length(); k++) {
                            JSONObject jk = rVal.getJSONObject(k);
                            if (sameIntSets(js, jk.optJSONArray("p"))) {
                                foundFlag = true;
                                JSONArray daySet = jk.optJSONArray("d");
                                JSONArray jda = jo.optJSONArray("d");
                                for (int i = 0; i < jda.length(); i++) {
                                    daySet.put(jda.get(i));
                                }
                                jk.put("d", daySet);
                                // Setting k to the length ends the search after the first matching
                                // entry, so days are merged into one entry only.
                                k = rVal.length();
                            }
                        }
                        if(!foundFlag){
                            rVal.put(jo);
                        }
                    }
                }
            }catch (JSONException jse){
                jse.printStackTrace();
            }
        }
        return rVal;
    }

    /**
     * Yields a one-element array, e.g. {1,3,5}, "08:00", "15:00" gives
     * [{"d":[1,3,5],"b":"08:00","e":"15:00"}]. A null weekdays1 throws NullPointerException.
     */
    private static JSONArray buildDayArray(int[] weekdays1, String begin1, String end1) {
        JSONArray w1 = new JSONArray();
        JSONObject jsw1 = new JSONObject();
        try {
            JSONArray weekDays1 = new JSONArray();
            for (int i1 = 0; i1 < weekdays1.length; i1++) {
                weekDays1.put(weekdays1[i1]);
            }
            jsw1.put("d", weekDays1);
            jsw1.put("b", begin1);
            jsw1.put("e", end1);
            w1.put(jsw1);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return w1;
    }


    /**
     * Checks equal length and that each a1 value occurs in a2. For example, [1,2] and [2,1] match,
     * and [1,1] against [1,2] also matches because only containment is tested.
     */
    private static boolean sameIntSets(JSONArray a1, JSONArray a2) {
        boolean rVal = true;
        if (a1.length() == a2.length()) {
            for (int i = 0; i < a1.length(); i++) {
                try {
                    int p1 = a1.getInt(i);
                    if (!containsInt(a2, p1)) {
                        return false;
                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }
        } else {
            rVal = false;
        }
        return rVal;
    }

    /**
     * Elements that are not integers are logged and skipped rather than ending the search.
     */
    private static boolean containsInt(JSONArray a1, int value) {
        boolean rVal = false;
        for(int i = 0;i<a1.length();i++){
            try {
                int i1 = a1.getInt(i);
                if(value == i1){
                    rVal = true;
                    return rVal;
                }
            } catch(JSONException jse){
                jse.printStackTrace();
            }
        }
        return rVal;
    }
}
