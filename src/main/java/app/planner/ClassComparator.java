/*
 * Orders class JSON objects by their t string, ignoring case; an object with no t counts as the
 * empty string, so it sorts ahead of titled ones.
 */
package app.planner;

import java.util.Comparator;

import org.json.JSONObject;

public class ClassComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject first, JSONObject second) {
        return compareTitles(first, second);
    }

    public int compareTitles(JSONObject first, JSONObject second) {
        String firsttitle = first.optString("t", "");
        String secondtitle = second.optString("t", "");

        return firsttitle.compareToIgnoreCase(secondtitle);
    }
}
