/*
 * Returns a new LinkedHashMap holding the input's entries sorted by ascending value, so iteration
 * order follows the values. The input map is left unchanged.
 */
package app.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class MapUtils {
    /**
     * For example, {a=3, b=1, c=2} comes back as {b=1, c=2, a=3}. Values must be mutually
     * Comparable, and a null value makes the sort throw. Equal values keep the input's iteration
     * order because Collections.sort is stable.
     */
    public static Map sortByValue(Map map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compareEntries(Map.Entry entry, Map.Entry entry2) {
                return ((Comparable) entry.getValue()).compareTo(entry2.getValue());
            }

            @Override // java.util.Comparator
            public int compare(Object obj, Object other) {
                return compareEntries((Map.Entry) obj, (Map.Entry) other);
            }
        });
        Map linkedHashMap = new LinkedHashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            linkedHashMap.put(entry.getKey(), (Comparable) entry.getValue());
        }
        return linkedHashMap;
    }
}
