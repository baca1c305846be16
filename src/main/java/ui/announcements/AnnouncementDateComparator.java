/*
 * Comparator that sorts announcement JSON objects newest first, by the date parsed from their "c"
 * field.
 */
package ui.announcements;

import app.common.AppUtils;

import java.util.Comparator;

import org.json.JSONObject;

public class AnnouncementDateComparator implements Comparator {
    public AnnouncementDateComparator() {
    }


    public int compareByDateDesc(JSONObject a1, JSONObject a2) {
        // Negating compareTo reverses the natural order: if a1 has the later date, Date.compareTo
        // gives 1, this returns -1, and a1 sorts first.
        return -AppUtils.parseUtcDate(a1.optString("c")).compareTo(AppUtils.parseUtcDate(a2.optString("c")));

    }


    @Override
    public int compare(Object o1, Object o2) {
        // Each element must be a JSONObject, or the cast throws ClassCastException.
        return compareByDateDesc((JSONObject) o1, (JSONObject) o2);
    }
}
