/*
 * Orders due-item JSON objects for sorting. An item with status "due" goes before one that is
 * "upcoming". Within the same "_java_dd_key", a "p" of 2 goes after the other value. Remaining
 * ties are broken by ascending "_java_dd_tm", then "q" with a default of 3, then "t" compared
 * without case.
 */
package app.planner;

import java.util.Comparator;

import org.json.JSONObject;

public class DueItemComparator implements Comparator {
    private String dueKey;
    public DueItemComparator(String pKey){
        this.dueKey = pKey;
    }

    public int compareDueItems(JSONObject d1, JSONObject d2) {
        try {
            // Only a mixed "due"/"upcoming" pair is settled here; any other pair of statuses falls
            // through to the later tests.
            if (d1.optString("_due_status", "").equals("upcoming")) {
                if (d2.optString("_due_status", "").equals("due")) {
                    return 1;
                }
            }
            if (d1.optString("_due_status", "").equals("due")) {
                if (d2.optString("_due_status", "").equals("upcoming")) {
                    return -1;
                }
            }
            // The defaults -1 and -2 differ, so two items that both lack the key never count as
            // sharing it.
            if (d1.optString("_java_dd_key", "-1").equals(d2.optString("_java_dd_key", "-2"))) {
                if ((d1.optInt("p") != d2.optInt("p"))) {
                    if (d1.optInt("p") == 2) {
                        return 1;
                    }
                    if (d2.optInt("p") == 2) {
                        return -1;
                    }
                }
            }
            if (d1.optLong("_java_dd_tm") == d2.optLong("_java_dd_tm")) {
                // A missing "q" counts as 3. For example, with equal times, q 1 against a missing
                // q gives numDiff < 0 and returns -1.
                int numDiff = Integer.compare(d1.optInt("q", 3), d2.optInt("q", 3));
                if (numDiff < 0) {
                    return -1;
                }else if (numDiff > 0) {
                    return 1;
                }
                String name1 = d1.optString("t", "");
                String name2 = d2.optString("t", "");
                return name1.compareToIgnoreCase(name2);
            } else if (d1.optLong("_java_dd_tm") > d2.optLong("_java_dd_tm")) {
                return 1;
            }

        }catch(ClassCastException cce){
            cce.printStackTrace();
            return 0;
        }
        // Reached only when d1's time is the smaller one, since equal times and a larger time both
        // return above, so the earlier item sorts first.
        return -1;
    }


    @Override
    public int compare(Object o1, Object o2){
        // Elements must be JSONObject; any other type throws ClassCastException here, before the
        // try in compareDueItems.
        return compareDueItems((JSONObject)o1, (JSONObject) o2);
    }

}
