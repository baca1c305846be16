/*
 * Builds the schedule JSON objects kept for a class, each tagged by "t": 1 for weekly day-and-time
 * slots ("w1", "w2" holding "d", "b", "e"), 2 for a block-day list under "b", 3 for period
 * schedules, and 4 for free text under "ft". getPeriodSched takes per-day entries carrying
 * "_weeknum", "d" and "p" and merges the days of one week whose period sets match. It returns one
 * type 3 object per merged group, or a single combined object when there is more than one week.
 * JSON errors are logged and the partly built result is returned.
 */
package com.renlavel.db;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTimes {
	
	public static JSONObject getBlockSched(JSONArray days) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("t", 2);
			ret.put("b", days);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static JSONObject getOtherSched(String schedText) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("t", 4);
			ret.put("ft", schedText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}	
	
	/**
	 * Example with numweeks 1 and days {_weeknum 1, d [1], p [2,3]} and {_weeknum 1, d [3], p
	 * [3,2]}: the two merge, giving [{t 3, w1 [{d [1,3], p [2,3]}], w 1}].
	 */
	public static JSONArray getPeriodSched(JSONArray days, int numweeks) {
		JSONArray rets = new JSONArray();
		try {
			// One schedule per group of days sharing the same periods, for each week

			for (int weeknum = 1; weeknum <= numweeks; weeknum++) {

				JSONArray scheds = getWeekPeriodSched(days, weeknum);
				for (int i = 0; i < scheds.length(); i++) {
					JSONObject tsched = scheds.getJSONObject(i);
					if (tsched.getInt("_weeknum") == weeknum) {

						JSONObject ret = new JSONObject();
						ret.put("t", 3);
						JSONObject newsched = new JSONObject();
						newsched.put("d", tsched.get("d"));
						newsched.put("p", tsched.get("p"));
						JSONArray t = new JSONArray();
						t.put(newsched);
						// Each object names its week as "w1", "w2" and so on, and records the
						// total week count in "w".
						ret.put("w" +  weeknum, t);
						ret.put("w", numweeks);
						rets.put(ret);
					}
				}
			}

			// With several weeks, all per-week objects are folded into one by concatenating every
			// "wN" list, e.g. week 1 groups A and B and week 2 group C give {t 3, w 2, w1 [A, B],
			// w2 [C]}.
			if (numweeks > 1) {
				// Combine
				JSONObject ret = new JSONObject();
				ret.put("t", 3);
				ret.put("w", numweeks);
				for (int i = 0; i < rets.length(); i++) {
					JSONObject obj = rets.getJSONObject(i);
					for (int weeknum = 1; weeknum <= numweeks; weeknum++) {
						if (obj.has("w" + weeknum)) {
							// sched for that week
							JSONArray existing = ret.optJSONArray("w" + weeknum);
							if (existing == null) {
								existing = new JSONArray();
							}
							JSONArray weekobjs = obj.getJSONArray("w" + weeknum);
							for (int j = 0; j < weekobjs.length(); j++) {
								JSONObject tobj = weekobjs.getJSONObject(j);
								existing.put(tobj);
							}
							ret.put("w" + weeknum, existing);
						}
					}
				}
				JSONArray array = new JSONArray();
				array.put(ret);
				return array;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rets;
	}

	/**
	 * Only entries whose "_weeknum" equals weeknum count. The list holds the caller's own day
	 * objects, so a merged day's "d" values are appended to the "d" array of the first matching
	 * day in the input.
	 */
	private static JSONArray getWeekPeriodSched(JSONArray days, int weeknum) {
		
		// Compacts the days to match the period times
		JSONArray compactedObjs = new JSONArray();
		for (int i = 0; i < days.length(); i++) {
			try {
				JSONObject thisday = days.getJSONObject(i);
				if (thisday.getInt("_weeknum") == weeknum) {
					// If index 0 belongs to another week, the first entry of this week still
					// starts a new group, because compactedObjs is empty and no match is found.
					if (i != 0) {
						// Go through existing days set. if we have a match for
						// this one,
						// add this day's days to the compactedObj whose periods
						// match this.
						boolean match = false;
						JSONArray thisdayperiods = thisday.optJSONArray("p");
						for (int j = 0; j < compactedObjs.length(); j++) {
							JSONObject compactedObj = compactedObjs
									.getJSONObject(j);
							JSONArray compactedobjperiods = compactedObj
									.optJSONArray("p");
							if (intArraysAreEqual(thisdayperiods,
									compactedobjperiods)) {
								match = true;
								JSONArray compactedobjdays = compactedObj
										.optJSONArray("d");
								JSONArray thisdaydays = thisday
										.optJSONArray("d");
								for (int k = 0; k < thisdaydays.length(); k++) {
									compactedobjdays.put(thisdaydays.get(k));
								}
								compactedObj.put("d", compactedobjdays);
								// Setting j to the length ends the scan after the first match, so
								// a day joins at most one group.
								j = compactedObjs.length();
							}
						}
						if (!match) {
							compactedObjs.put(thisday);
						}
					} else {
						compactedObjs.put(thisday);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return compactedObjs;
	}

	/**
	 * Equal means the same length with every element of the first found somewhere in the second,
	 * so order is ignored and [1,2] equals [2,1]; with repeats, [1,1] also counts as equal to
	 * [1,2]. An element that fails getInt is logged and does not block a match.
	 */
	private static boolean intArraysAreEqual(JSONArray thisdayperiods, JSONArray compactedobjperiods) {
		boolean ret = false;
		if (thisdayperiods.length() == compactedobjperiods.length()) {
			// they are the same size...
			for (int i = 0; i < thisdayperiods.length(); i++) {
				try {
					if (!numberInIntArray(compactedobjperiods, thisdayperiods.getInt(i))) {
						return ret;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// if we get here, we found all of this one's numbers in the
			// other one.
			ret = true;
		} else {
			// different sizes, no match.
			ret = false;
		}
		return ret;
	}

	private static boolean numberInIntArray(JSONArray intarr, int int1) {
		for (int i = 0; i < intarr.length(); i++) {
			try {
				if (int1 == intarr.getInt(i)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * A null week2days gives a one-week object with "w" 1; otherwise "w" becomes 2 and "w2" is
	 * added. Begin and end times are stored as given in "b" and "e".
	 */
	public static JSONObject getTimeSched(int[] week1days, String week1bt, String week1et, int[] week2days,
			String week2bt, String week2et) {

		JSONObject ret = new JSONObject();
		try {
			ret.put("t", 1);

			ret.put("w", 1);
			ret.put("w1", getWeekTimeSched(week1days, week1bt, week1et));

			if (week2days != null) {
				ret.put("w", 2);
				ret.put("w2", getWeekTimeSched(week2days, week2bt, week2et));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Wraps the days and times in a one-element array, the list form that getTimeSchedForDay scans
	 * for a matching "d".
	 */
	private static JSONArray getWeekTimeSched(int[] days, String bt, String et) {
		JSONArray retarr = new JSONArray();
		JSONObject ret = new JSONObject();
		try {
			JSONArray arr = new JSONArray();
			for (int i = 0; i < days.length; i++) {
				arr.put(days[i]);
			}
			ret.put("d", arr);
			ret.put("b", bt);
			ret.put("e", et);
			retarr.put(ret);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retarr;
	}
}
