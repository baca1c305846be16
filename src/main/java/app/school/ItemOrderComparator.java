/*
 * Orders JSONObject items so that those with an sq field come first, compared numerically, and the
 * rest follow by their title t, ignoring case.
 */
package app.school;

import app.common.AppUtils;

import java.util.Comparator;

import org.json.JSONObject;

public class ItemOrderComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareItems((JSONObject)lhs, (JSONObject)rhs);
    }

    public int compareItems(JSONObject lhs, JSONObject rhs) {
        if (! AppUtils.isEmptyField(lhs,"sq")) {
            if (! AppUtils.isEmptyField(rhs, "sq")) {
                // Parsing to integers puts sq "2" before "10"; a non-numeric sq throws
                // NumberFormatException.
                Integer i1 = Integer.valueOf(lhs.optString("sq"));
                Integer i2 = Integer.valueOf(rhs.optString("sq"));
                return i1.compareTo(i2);
            } else {
                return -1;
            }
        } else if (! AppUtils.isEmptyField(rhs, "sq")) {
            return 1;
        } else {
            // A missing title counts as an empty string.
            String title1 = lhs.optString("t","");
            String title2 = rhs.optString("t","");
            return title1.compareToIgnoreCase(title2);
        }
    }
}
