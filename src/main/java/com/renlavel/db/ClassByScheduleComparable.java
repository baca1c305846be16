/*
 * Orders class JSON objects for one day. A class flagged as having a time slot today ranks ahead
 * of one without, and two such classes are ordered by their "b" times. Ties fall through to
 * block-day and then period-day comparisons, which put flagged classes first and order two flagged
 * ones by the lowest number in "b" or "p". The constructor parses the day keys into
 * todaysBlockNum, timeWeekNum and brasatoWeekDayNum, while compare reads only the per-class flags
 * "_timeschedforday", "_blockschedforday" and "_periodschedforday" and the class's own arrays, so
 * those flags must be on the objects before sorting.
 */
package com.renlavel.db;

import com.brasato.util.BrasatoUtils;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassByScheduleComparable implements Comparator<JSONObject> {

	String timeSchedKey, blockSchedKey, periodSchedKey;
	/**
	 * Set in the constructor from the keys; each stays 0 when its key is null. brasatoWeekDayNum
	 * runs from 1 for MON to 7 for SUN.
	 */
	int todaysBlockNum, timeWeekNum, brasatoWeekDayNum;
	
	/**
	 * The third parameter, periodBasedDayKey, is stored in the periodSchedKey field, which the
	 * "PW" check below reads.
	 */
	public ClassByScheduleComparable(String timeSchedKey, String blockSchedKey, String periodBasedDayKey) {
		this.timeSchedKey = timeSchedKey;
		this.blockSchedKey = blockSchedKey;
		this.periodSchedKey = periodBasedDayKey;
		
		// The text after the first "D" must be a whole integer, e.g. "D3" splits to ["", "3"] and
		// gives 3; a key without "D" throws ArrayIndexOutOfBoundsException, and non-digit text
		// throws NumberFormatException.
		if (blockSchedKey != null) {
			String[] blockKeySplit = blockSchedKey.split("D");
			todaysBlockNum = Integer.parseInt(blockKeySplit[1]);
		}
		
		if (timeSchedKey != null) {
			// After "TW" the key needs a one-digit week number followed by a three-letter day,
			// e.g. "TW2TUE" gives timeWeekNum 2 and brasatoWeekDayNum 2; shorter text throws
			// StringIndexOutOfBoundsException.
			String[] timeKeySplit = timeSchedKey.split("TW");
			timeWeekNum = Integer.parseInt(timeKeySplit[1].substring(0, 1));
			brasatoWeekDayNum = getBrasatoDaynum(timeKeySplit[1].substring(1, 4));
		}

		// Same layout with "PW"; because this block runs last, a non-null period key overwrites
		// the week and day values taken from a time key.
		if (periodSchedKey != null) {
			String[] periodSchedKeySplit = periodSchedKey.split("PW");
			timeWeekNum = Integer.parseInt(periodSchedKeySplit[1].substring(0, 1));;
			brasatoWeekDayNum = getBrasatoDaynum(periodSchedKeySplit[1].substring(1, 4));
		}
		
	}
	
	/**
	 * Exact, case-sensitive match on upper-case abbreviations; anything else, such as "mon", gives
	 * 0.
	 */
	private int getBrasatoDaynum(String weekdaystring) {
		return (weekdaystring.equals("MON")) ? 1 :
			(weekdaystring.equals("TUE")) ? 2 :
			(weekdaystring.equals("WED")) ? 3 :
			(weekdaystring.equals("THU")) ? 4 :
			(weekdaystring.equals("FRI")) ? 5 :
			(weekdaystring.equals("SAT")) ? 6 :
			(weekdaystring.equals("SUN")) ? 7 : 0;
	}

	@Override
	// Compares time schedules first, then block schedules, then period schedules.
	public int compare(JSONObject class1, JSONObject class2) {
		int ret = compareTimeSchedules(class1, class2);
		if (ret == 0) {
			// Reached only when neither class has a time slot today, or when both do and their
			// times tie.
			ret = compareBlockSchedules(class1, class2);
		}
		if (ret == 0) {
			ret = comparePeriodSchedules(class1, class2);
		}
		return ret;
	}

	private int compareBlockSchedules(JSONObject schedclass1, JSONObject schedclass2) {
		return this._compareSchedules(schedclass1, schedclass2, false);
	}
	
	private int comparePeriodSchedules(JSONObject schedclass1, JSONObject schedclass2) {
		return this._compareSchedules(schedclass1, schedclass2, true);
	}
	
	/**
	 * isPeriod picks both the flag and the array key: false uses "_blockschedforday" with "b",
	 * true uses "_periodschedforday" with "p". When neither class carries the flag, the result
	 * stays 0.
	 */
	private int _compareSchedules(JSONObject schedclass1, JSONObject schedclass2, boolean isPeriod) {
		int ret = 0;
		if (schedclass1 == null && schedclass2 == null) { ret = 0; }
		if (schedclass1 != null && schedclass2 == null) { ret = -1; }
		if (schedclass1 == null && schedclass2 != null) { ret = 1; }
		
		String key = "_blockschedforday";
		if (isPeriod) {
			key = "_periodschedforday";
		}
		// Both flagged: the smaller lowest number comes first, e.g. "b" [3,1] against [2] compares
		// 1 with 2 and returns -1; equal lowest numbers leave 0.
		if (schedclass1.optBoolean(key) && schedclass2.optBoolean(key)) {
			
			int lowestBlockNum1 = getLowestBlockNum(schedclass1, isPeriod);
			int lowestBlockNum2 = getLowestBlockNum(schedclass2, isPeriod);
			if (lowestBlockNum1 < lowestBlockNum2) { ret = -1; }
			if (lowestBlockNum1 > lowestBlockNum2) { ret = 1; }
				
		} else if (!schedclass1.optBoolean(key) && schedclass2.optBoolean(key)) {
			// Class with block schedule today comes before
			// class with no schedule. no block today = no schedule
			ret = 1;
			
		} else if (schedclass1.optBoolean(key) && !schedclass2.optBoolean(key)) {
			// Only the first class has the flag, so it sorts first.
			ret = -1;
			
		}
		return ret;
	}
	
	
	/**
	 * Starting from 20 means a missing array, an empty array, or only non-numeric entries (optInt
	 * falls back to 20) all give 20, placing such a class after any class with a number below 20.
	 */
	private int getLowestBlockNum(JSONObject blockschedclass1, boolean isPeriod) {
		int lowestBlockNum = 20;
		String key = "b";
		if (isPeriod) {
			key = "p";
		}
		JSONArray blocks = blockschedclass1.optJSONArray(key);
		if (blocks != null) {
			for (int i = 0; i < blocks.length(); i++) {
				int tempnum = blocks.optInt(i, 20);
				if (tempnum < lowestBlockNum) {
					lowestBlockNum = tempnum;
				}
			}
			return lowestBlockNum;
		}
		return lowestBlockNum;
	}
	
	private int compareTimeSchedules(JSONObject timeschedclass1, JSONObject timeschedclass2) {
		int ret = 0;
		if (timeschedclass1 == null && timeschedclass2 == null) { ret = 0; }
		if (timeschedclass1 != null && timeschedclass2 == null) { ret = -1; }
		if (timeschedclass1 == null && timeschedclass2 != null) { ret = 1; }
		
		// Times compare as integers built by getIntTime, e.g. "9:30" becomes 930 and "10:05"
		// becomes 1005, so 9:30 sorts first.
		if (timeschedclass1.optBoolean("_timeschedforday") && timeschedclass2.optBoolean("_timeschedforday")) {
			
			int class1begtime = getIntTime(timeschedclass1);
			int class2begtime = getIntTime(timeschedclass2);
			if (class1begtime < class2begtime) { ret = -1; }
			if (class1begtime > class2begtime) { ret = 1; }
			
			int class1endtime = getIntTime(timeschedclass1);
			int class2endtime = getIntTime(timeschedclass2);
			if (class1endtime < class2endtime) { ret = -1; }
			if (class1endtime > class2endtime) { ret = 1; }
				
		} else if (!timeschedclass1.optBoolean("_timeschedforday") && timeschedclass2.optBoolean("_timeschedforday")) {
			// Class with time schedule today comes before
			// class with no schedule
			ret = 1;
			
		} else if (timeschedclass1.optBoolean("_timeschedforday") && !timeschedclass2.optBoolean("_timeschedforday")) {
			ret = -1;
		}
		
		return ret;
	}
	
	/**
	 * Strips colons and parses the rest as an int; a blank or missing "b" gives 0, which sorts
	 * before any real time, and any other non-digit character throws NumberFormatException.
	 */
	private int getIntTime(JSONObject timeschedclass) {
		String timestr = timeschedclass.optString("b");
		return (!BrasatoUtils.isBlankString(timestr)) ? Integer.parseInt(timestr.replace(":", "")) : 00;
	}

	/**
	 * Walks the class's "w" schedules. For a type 1 entry it searches "w1" when timeWeekNum is 1,
	 * otherwise "w2", and returns the first slot whose "d" list holds brasatoWeekDayNum. Reaching
	 * an entry of any other type ends the search with null, and an entry that raises a JSON error
	 * is logged and skipped.
	 */
	private JSONObject getTimeSchedForDay(JSONObject class1) {
		JSONArray schedules = class1.optJSONArray("w");
		if (schedules != null) {
			for (int i = 0; i < schedules.length(); i++) {
				try {
					JSONObject sched = schedules.getJSONObject(i);
					if (sched.optInt("t") == 1) {

						JSONArray week;
						if (this.timeWeekNum == 1) {
							week = sched.getJSONArray("w1");
						} else {
							week = sched.getJSONArray("w2");
						}
						for (int j = 0; j < week.length(); j++) {
							JSONObject jsonObject = week.getJSONObject(j);
							JSONArray jdays = jsonObject.getJSONArray("d");
							for (int k = 0; k < jdays.length(); k++) {
								if (this.brasatoWeekDayNum == jdays.getInt(k)) {
									return jsonObject;
								}
							}
						}

					} else {
						// No other schedules take precedence over time
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the first day object in the "b" list of any type 2 schedule whose "d" equals
	 * todaysBlockNum; entries of other types are skipped rather than ending the search, and null
	 * means no match.
	 */
	private JSONObject getBlockSchedForDay(JSONObject class1) {
		JSONArray schedules = class1.optJSONArray("w");
		if (schedules != null) {
			for (int i = 0; i < schedules.length(); i++) {
				try {
					JSONObject sched = schedules.getJSONObject(i);
					if (sched.optInt("t") == 2) {
						JSONArray blockdays = sched.getJSONArray("b");
						for (int j = 0; j < blockdays.length(); j++) {
							JSONObject blockday = blockdays.getJSONObject(j);
							if (blockday.optInt("d") == todaysBlockNum) {
								return blockday;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
