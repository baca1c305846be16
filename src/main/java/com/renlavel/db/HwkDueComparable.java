/*
 * Sorts homework JSON so incomplete items come before complete ones, and "due" comes before
 * "upcoming" when the two are not both complete. Next they are ordered by "_java_dd_tm": earlier
 * first for incomplete pairs, later first when both are complete. Equal times fall back to
 * priority "q" (lower first, default 3) and then to a case-insensitive comparison of title "t".
 */
package com.renlavel.db;

import java.util.Comparator;

import org.json.JSONObject;

public class HwkDueComparable implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		int ret = 0;
		try {
			boolean o1comp = MyHwStore.isHomeworkComplete(o1);
			boolean o2comp = MyHwStore.isHomeworkComplete(o2);
			if (o1comp && !o2comp) {
				return 1;
			}
			if (!o1comp && o2comp) {
				return -1;
			}

			boolean bothcomplete = (o1comp && o2comp);

			// Other or missing status values fall through to the time comparison.
			if (!bothcomplete && o1.optString("_due_status", "").equals("upcoming")
					&& o2.optString("_due_status", "").equals("due")) {
				return 1;
			}
			if (!bothcomplete && o1.optString("_due_status", "").equals("due")
					&& o2.optString("_due_status", "").equals("upcoming")) {
				return -1;
			}

			long d1 = o1.optLong("_java_dd_tm");
			long d2 = o2.optLong("_java_dd_tm");
			if (d1 == d2) {
				int o1priority = o1.optInt("q", 3);
				int o2priority = o2.optInt("q", 3);
				if (o1priority < o2priority) {
					return -1;
				}
				if (o2priority < o1priority) {
					return 1;
				}
				String o1title = o1.optString("t", "");
				String o2title = o2.optString("t", "");
				return o1title.compareToIgnoreCase(o2title);

			}

			// Here both items share the same completion state, e.g. both incomplete with d1 100
			// and d2 200 returns -1, while both complete with the same values returns 1, putting
			// the later item first.
			ret = (d1 > d2) ? ((bothcomplete) ? -1 : 1) : ((bothcomplete) ? 1 : -1);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
