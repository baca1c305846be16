/*
 * Works on homework records held as JSON objects: it expands a repeating record into its dated
 * instances, answers completion questions, stores skipped dates, builds reminder text and
 * schedules reminders. Repeat data sits in the "rpt" object as type "t", end "e", weekdays "dd",
 * completed dates "cd" and excluded dates "ed", and the start is the record's own "d".
 * computeRepeatDates walks from start to end and hands each candidate day to addReminderDate,
 * which filters it. scheduleReminder joins those dates with getReminderTime and dispatches only
 * the times that fall between the last and next poll of ScheduleRemindersAndNextPollService.
 */
package app.homework;

import app.planner.HomeworkStore;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.renlavel.App;
import com.renlavel.reminders.ScheduleRemindersAndNextPollService;

import app.common.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HomeworkUtils  {

    /**
     * Appends formattedDate unless excludeDates holds it. When includeDone is false the date must
     * also be absent from completedDates, and when incompleteAndLateOnly is true the record's
     * "_due_status" must be "due". For example, with includeDone false a date listed in "cd" is
     * dropped, while with includeDone true and incompleteAndLateOnly false it is kept.
     */
    private static void addReminderDate(JSONObject homework, ArrayList reminderDates,
                                        String formattedDate, JSONArray excludeDates,
                                        boolean includeDone, JSONArray completedDates, boolean incompleteAndLateOnly) {

        if ( !containsDate(formattedDate, excludeDates) ) {
            if ( !includeDone ) {
                if ( !containsDate(formattedDate,completedDates) ) {
                    //only include if it's NOT completed and is due
                    if ( incompleteAndLateOnly ) {
                        // The status is read only after updateRepeatingInfo has applied
                        // formattedDate to homework, so the check sees that date's instance.
                        HomeworkGroupAdapter.updateRepeatingInfo(homework, completedDates, formattedDate);
                        String status = homework.optString("_due_status");
                        if ("due".equals(status)) {
                            reminderDates.add(formattedDate);
                        }
                    }
                    //every incomplete date
                    else {
                        reminderDates.add(formattedDate);
                    }
                }
            }
            //include all dates, even complete ones
            else {
                //only include if it's due
                if ( incompleteAndLateOnly ) {
                    HomeworkGroupAdapter.updateRepeatingInfo(homework,completedDates, formattedDate);
                    String status = homework.optString("_due_status");
                    if ("due".equals(status)) {
                        reminderDates.add(formattedDate);

                    }
                }
                //everything due, incomplete as well as complete
                else {
                    reminderDates.add(formattedDate);
                }
            }
        }
	}

	/**
	 * Gives " in one day" for 1 and otherwise the number plus an "s", such as " in 3 days", so 0
	 * gives " in 0 days"; the leading space is dropped by the trim in getRelativeDueText.
	 */
	private static String inPhrase(String period, int number, String className)  {

		if ( number == 1 ) {
			return " in one " + period;
		}

		return " in " + number  + " " + period +"s";
	}

	/**
	 * Same plural rule with a "Homework Due" prefix: ("hour", 2) gives "Homework Due in 2 hours".
	 */
	private static String dueInPhrase(String period, int number) {
		if ( number == 1 ) {
			return "Homework Due in one " + period;
		}
		
		return "Homework Due in " + number  + " " + period +"s";
	}


    /**
     * Dashes are stripped from each stored date, but dateToCheck is compared as given, so callers
     * must pass the form without dashes. A stored value with dashes then matches the same digits
     * passed without them. A null array gives false.
     */
    public static boolean containsDate(String dateToCheck, JSONArray dates) {
        if ( dates != null ) {
            for ( int i=0;i<dates.length() ; i++ ) {
                String dateInRecord = dates.optString(i);
                if ( dateToCheck.equals(dateInRecord.replaceAll("-","") ) ) {
                   return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares counts only: the series counts as done when "cd" holds at least as many entries as
     * getRepeatDates returns, so a record with no repeat dates and no completed dates gives true.
     * The record must have an "rpt" object, or the chained call throws.
     */
    public static boolean isRepeatCompleted(JSONObject prevWithRepeat){
        JSONArray completedDates = prevWithRepeat.optJSONObject("rpt").optJSONArray("cd");
        if ( completedDates == null ) { completedDates = new JSONArray();}

        String[] repeatDates = getRepeatDates(prevWithRepeat);
        if ( completedDates.length() >= repeatDates.length ) {
            return true;
        }

        return false;
    }

    /**
     * Adds a date to the record's "ed" list so that computeRepeatDates skips it, then saves and
     * syncs the record. A null date means the next open instance from getNextInstanceKey, and a
     * date without dashes is converted, so "ed" holds dashed dates. Nothing happens for an unknown
     * id or for a date that is already excluded, and the record must carry "rpt".
     */
    public static void addExceptionDate(Context act, String id, String date ) {
        JSONObject rec = HomeworkStore.getHomeworkById(act,id);
        if ( rec != null ) {

            if ( date == null ) {
                date = HomeworkGroupAdapter.getNextInstanceKey(rec);
            }
            if ( !date.contains("-") ) {
                date = AppUtils.compactToDashedDate(date);
            }

            JSONObject rpt = rec.optJSONObject("rpt");
            JSONArray exceptions = rpt.optJSONArray("ed");
            // A missing list is created here and attached to "rpt" by the put below.
            if ( exceptions == null ) {exceptions = new JSONArray();}

            // stored dates are compared without dashes
            if ( !HomeworkUtils.containsDate(date.replaceAll("-",""),exceptions) ) {
                exceptions.put(date);

                try {
                    rpt.put("ed",exceptions);
                    // Runs only when a new date was added, so repeating the call does not save
                    // again.
                    HomeworkStore.saveHomeworkRecordWithSync(act, rec);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * A relative reminder is phrased from whichever of "a" hours, "d" days, "w" weeks or "n"
	 * night-before is present. Later keys override earlier ones, so a reminder with both "d" and
	 * "n" reads "Tomorrow". A reminder with a specific time "c" reads "Today", "Tomorrow" when
	 * AppUtils.isWithinLastDay holds for d, or "at" plus the formatted weekday and date. The
	 * result is empty for a null reminder or one with none of these keys.
	 */
	public static String getRelativeDueText(Context context, JSONObject reminder, Calendar d, String className) {
		
		String ret ="";
		if ( reminder != null ) {

			boolean isSpecificDate = reminder.has("c") && !reminder.isNull("c");
			if ( !isSpecificDate ) {
			 // -1 marks an absent key, so a stored -1 is treated as absent.
			 int hours = reminder.optInt("a", -1);
			 if ( hours != -1 ) {
				 ret = inPhrase("hour", hours, className);
			 }
			 
			 int days = reminder.optInt("d", -1);
			 if ( days != -1 ) {
				 ret = inPhrase("day", days, className);
			 }
			 
			 int weeks  = reminder.optInt("w", -1);
			 if ( weeks != -1 ) {
				 ret = inPhrase("week", weeks, className);			 
			 }
	
			 int nightBefore  = reminder.optInt("n", -1);
			 if ( nightBefore != -1 ) {
				 Calendar nightBeforeDate = Calendar.getInstance();
				 nightBeforeDate.setTime(d.getTime());
				 nightBeforeDate.set(Calendar.DAY_OF_YEAR,  nightBeforeDate.get(Calendar.DAY_OF_YEAR)-1);
				 nightBeforeDate.set(Calendar.HOUR_OF_DAY, 19);
				 nightBeforeDate.set(Calendar.MINUTE, 0);
				 ret = " Tomorrow";
			 }
			 				
			}
			else {
				if ( DateUtils.isToday(d.getTimeInMillis())) {
                    ret += " Today";
                }
				else if ( AppUtils.isWithinLastDay(d.getTimeInMillis() ) ){
					ret+= " Tomorrow";
                }
                else {
                    ret += " at " + AppUtils.formatWeekdayMonthDay(context, d.getTime());
                }
			}
			
		}		
		
		return ret.trim();
	}

    /**
     * Wraps millis in a Calendar in the default time zone and returns getDueStatusText for it.
     */
    public static String getDueTextForMillis(Context context, JSONObject reminder, long millis) {
        Calendar dueDate = Calendar.getInstance();
        dueDate.setTimeInMillis(millis);
        return getDueStatusText(context, reminder, dueDate);
    }



	/**
	 * Same key order and override rule as getRelativeDueText but in "Homework Due" sentences, so
	 * {"w":2} gives "Homework Due in 2 weeks"; a null reminder gives an empty string.
	 */
	public static String getDueStatusText(Context context, JSONObject reminder, Calendar d ) {
		
		String ret ="";
		if ( reminder != null ) {
			
			boolean isSpecificDate = reminder.has("c") && !reminder.isNull("c");
			if ( !isSpecificDate ) {

                int hours = reminder.optInt("a", -1);
                if ( hours != -1 ) {
                    ret = dueInPhrase("hour", hours);
                }

                int days = reminder.optInt("d", -1);
                if ( days != -1 ) {
                    ret = dueInPhrase("day", days);
                }

                int weeks  = reminder.optInt("w", -1);
                if ( weeks != -1 ) {
                    ret = dueInPhrase("week", weeks);
                }

                int nightBefore  = reminder.optInt("n", -1);
                if ( nightBefore != -1 ) {
                    Calendar nightBeforeDate = Calendar.getInstance();
                    nightBeforeDate.setTime(d.getTime());
                    nightBeforeDate.set(Calendar.DAY_OF_YEAR, nightBeforeDate.get(Calendar.DAY_OF_YEAR)-1);
                    nightBeforeDate.set(Calendar.HOUR_OF_DAY, 19);
                    nightBeforeDate.set(Calendar.MINUTE, 0);
                    ret = "Homework Due Tomorrow";
                }
			}
			else {
                if ( DateUtils.isToday(d.getTimeInMillis())) {
                    ret += "Homework Due Today";
                }
                else if ( AppUtils.isWithinLastDay(d.getTimeInMillis() ) ){
                    ret = "Homework Due Tomorrow";
                }
                else {
                    ret = "Homework Due on " + AppUtils.formatWeekdayMonthDay(context, d.getTime());
                }


			}
			
		}
		
		
		return ret;
	}

	
	/**
	 * Returns the epoch millis at which the reminder fires, or -1 for a null reminder or one with
	 * none of the keys. A "c" value is parsed as a UTC date and wins outright. Otherwise the
	 * offset is subtracted from d, so {"d":2} with d at noon gives noon two days earlier, and "n",
	 * checked last, means 19:00 on the day before d.
	 */
	private static Long getReminderTime(Context context, JSONObject reminder, Calendar d) {
		
		 long ret = -1;
		 if ( reminder != null ) {

			 boolean isSpecificDate = reminder.has("c") && !reminder.isNull("c");
			 
			 if ( isSpecificDate ) {
				 ret = AppUtils.parseUtcDate(reminder.optString("c")).getTime();
			 }
			 else {
			 
				 int hours = reminder.optInt("a", -1);			 
				 if ( hours != -1 ) {
					 // Multiplying by the long constants widens the int counts to long, so large
					 // counts do not overflow int.
					 ret = d.getTimeInMillis() - hours * DateUtils.HOUR_IN_MILLIS;
				 }
				 
				 int days = reminder.optInt("d", -1);
				 if ( days != -1 ) {
					 ret = d.getTimeInMillis() - days * DateUtils.DAY_IN_MILLIS;
				 }
				 
				 int weeks  = reminder.optInt("w", -1);
				 if ( weeks != -1 ) {
					 ret = d.getTimeInMillis() - weeks * DateUtils.WEEK_IN_MILLIS;
				 }

				 int nightBefore  = reminder.optInt("n", -1);
				 if ( nightBefore != -1 ) {
					 //get the due date
					 //subtract one day
					 //set 7pm
					 Calendar nightBeforeDate = Calendar.getInstance();
					 nightBeforeDate.setTime(d.getTime());
					 // On the default lenient Calendar, stepping DAY_OF_YEAR back from the first
					 // day of a year rolls to the last day of the previous year; seconds and
					 // milliseconds keep d's values.
					 nightBeforeDate.set(Calendar.DAY_OF_YEAR, d.get(Calendar.DAY_OF_YEAR)-1);
					 nightBeforeDate.set(Calendar.HOUR_OF_DAY, 19);
					 nightBeforeDate.set(Calendar.MINUTE, 0);
					 ret = nightBeforeDate.getTimeInMillis();				 
				 }
				 
			 }
		 }
			
		if ( App.debugLogging )
		Log.d("Homework", "reminder Date--" + new Date(ret).toLocaleString() );

		 return ret;		
	}


	
	/**
	 * Every repeat date, completed or not, sorted as strings.
	 */
	public static String[] getRepeatDates(JSONObject homework){
		  return getRepeatDatesWithFlag(homework, true);
	}

	//includeIncomplete true includes complete and incomplete repeat dates false only incomplete (assumes completed already done in the original record)
	 public static String[] getRepeatDatesWithFlag(JSONObject homeworkRecord, boolean includeIncomplete) {

         // lateOnly is false, so due status never filters these dates.
         return computeRepeatDates(homeworkRecord, includeIncomplete, false);

	}


    /**
     * Steps a Calendar from the record's "d" through the whole day of "e". Type 1 checks each day
     * against the weekdays in "dd", types 2 and 3 step one or two weeks from the start, and type 4
     * checks each day for the start's day of month. Any other type, or a record without "rpt",
     * gives an empty array. Each loop also stops at its cap of 366, 100, 100 or 20 kept dates;
     * excluded or filtered days do not count toward a cap.
     */
    private static String[] computeRepeatDates(JSONObject homework, boolean includeIncomplete, boolean lateOnly) {
        ArrayList repeatDates = new ArrayList();
        JSONObject repeatFlags = homework.optJSONObject("rpt");
        if ( repeatFlags !=null ) {

            int repeat = repeatFlags.optInt("t");

            Calendar cal = Calendar.getInstance();
            cal.setTime(AppUtils.parseUtcDate(homework.optString("d")));
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(AppUtils.parseUtcDate(repeatFlags.optString("e")));
            // Moving the bound one day past the end date keeps instances on the end date itself,
            // whatever their time of day, inside the before() test.
            endCal.set(Calendar.DATE, endCal.get(Calendar.DATE) + 1);

            JSONArray removalDates = repeatFlags.optJSONArray("ed");
            JSONArray completedDates = repeatFlags.optJSONArray("cd");

            if (repeat == 1) { // weekly on selected days
                //get MONDAY based days of week

                JSONArray daysNum = repeatFlags.optJSONArray("dd");
                ArrayList daysAsInts = new ArrayList();
                // "dd" must be present for type 1, because its length is read without a null
                // check.
                for (int i = 0; i < daysNum.length(); i++) {
                    int dayNum = daysNum.optInt(i);
                    dayNum = AppUtils.toMondayFirstDay(dayNum);
                    daysAsInts.add(dayNum);
                }

                while (cal.before(endCal) && repeatDates.size() < 366) {
                    String formattedDate = AppUtils.formatDateCompact(cal);

                    // contains compares boxed Integers, so the converted numbers must equal
                    // Calendar.DAY_OF_WEEK values to match.
                    if (daysAsInts.contains(cal.get(Calendar.DAY_OF_WEEK))) {
                        addReminderDate(homework, repeatDates, formattedDate, removalDates, includeIncomplete, completedDates, lateOnly);
                    }

                    cal.add(Calendar.DAY_OF_YEAR, 1); //get the next day
                }

            } else if (repeat == 2) { // weekly
                while (cal.before(endCal) && repeatDates.size() < 100) {
                    String formattedDate = AppUtils.formatDateCompact(cal);

                    addReminderDate(homework, repeatDates, formattedDate, removalDates, includeIncomplete, completedDates, lateOnly);

                    cal.add(Calendar.WEEK_OF_YEAR, 1); //get the next week
                }

            } else if (repeat == 3) { // bi WEEKLY
                while (cal.before(endCal) && repeatDates.size() < 100) {
                    String formattedDate = AppUtils.formatDateCompact(cal);

                    addReminderDate(homework, repeatDates, formattedDate, removalDates, includeIncomplete, completedDates, lateOnly);

                    cal.add(Calendar.WEEK_OF_YEAR, 2); //skip ahead two weeks
                }

            } else if (repeat == 4) { // monthly

                int dayNum = cal.get(Calendar.DAY_OF_MONTH);

                // Only exact day-of-month matches are kept, so a series starting on the 31st skips
                // months that lack that day.
                while (cal.before(endCal) && repeatDates.size() < 20) {
                    String formattedDate = AppUtils.formatDateCompact(cal);

                    int curDate = cal.get(Calendar.DAY_OF_MONTH);

                    if (curDate == dayNum) {
                        addReminderDate(homework, repeatDates, formattedDate, removalDates, includeIncomplete, completedDates, lateOnly);
                    }

                    cal.add(Calendar.DAY_OF_YEAR, 1); //get the next day
                }
            }

        }

        String[] ret = new String[repeatDates.size()];
        repeatDates.toArray(ret);
        // Sorting puts the kept dates in string order.
        Arrays.sort(ret);
        return ret;
    }

    public static String[] getRepeatingIncompleteAndLateDates(JSONObject rec) {
        // Keeps only dates that are neither excluded nor completed and whose status is "due".
        String[] ret = computeRepeatDates(rec, false, true);
        // The scan leaves the fields of the last date it checked on rec; they are set back to the
        // next open repeat, the one the lists and the details screen show and "This one" completes.
        HomeworkGroupAdapter.getNextInstanceKey(rec);
        if ( App.debugLogging )
        Log.d("Homework", "getRepeatingIncompleteAndLateDates returning:" + TextUtils.join(",",ret));
        return  ret;
    }

    public static boolean hasIncompleteOrLateRepeats(JSONObject rec) {
        // True when at least one open, due instance remains; like the call it makes, it also
        // resets rec to its next open instance.
        String[] dates = getRepeatingIncompleteAndLateDates(rec);
        return dates.length > 0;
    }


    /**
     * A repeating record reports the "_complete" field set on it, defaulting to false; any other
     * record is answered by HomeworkStore.isComplete.
     */
    public static boolean isComplete(JSONObject jsonObject) {
        if ( isRepeating(jsonObject) ) {
            return jsonObject.optBoolean("_complete", false);
        }
        else {
            return HomeworkStore.isComplete(jsonObject);
        }
    }

    /**
     * Gives false when the record has no "s" key. A repeating record is done for dateKey when the
     * whole record is complete or the instance at dateKey is complete. A single record is done
     * only when it is complete, whatever dateKey is.
     */
    public static boolean isDoneForDate(JSONObject rec, String dateKey) {
        boolean ret = false;

        if ( rec.has("s")) {

            if ( isRepeating(rec) ) {

            if ( HomeworkStore.isComplete(rec) ) {
                    ret = true;
                }

                else if ( HomeworkGroupAdapter.isRepeatInstanceComplete(rec, dateKey))
                {
                    ret=true;
                }
            }
            else {
                ret = HomeworkStore.isComplete(rec);
            }
        }


        return ret;
    }

    public static boolean isRepeating(JSONObject jsonObject) {
        if ( jsonObject == null ) return false;
        // A present but JSON-null "rpt" counts as not repeating.
        return jsonObject.has("rpt") && !jsonObject.isNull("rpt");
    }

    /**
     * The due date is parsed as a date when "p" is 1 and as a date-time otherwise; after a parse
     * failure the Calendar keeps the current time. For a repeating record the first computed time
     * only gates the loop. Each open repeat date then gets the record's time of day moved onto it
     * and its own reminder time. A time that falls strictly between the last and next poll is
     * applied to hw and dispatched, so hw ends up describing the last instance dispatched.
     */
    public static void scheduleReminder(Context context, JSONObject hw) {

        JSONObject reminder = hw.optJSONObject("rm");
        Calendar dueDate = Calendar.getInstance();
        if ( hw.optInt("p") == 1 ) {
            try {
                dueDate.setTime( HomeworkStore.parseDueDate(hw.optString("d")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                dueDate.setTime( HomeworkStore.parseDateTime(hw.optString("d")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        long time = getReminderTime(context,reminder, dueDate);
        if ( time != -1
                && isRepeating(hw) )  {

            String[] repeatDates = HomeworkUtils.getRepeatDatesWithFlag(hw, false);
             //get the date
            //tomorrow night is not between last poll and next, but when we check for each incomplete repeating homework below, only one of them
            //will be in between the dates
            Date d = AppUtils.parseDateOrTime(hw.optString("d"));
            for (int i = 0; i < repeatDates.length; i++) { //there will only be schedule for incomplete
                Calendar cur = Calendar.getInstance();
                cur.setTime(d);
                Calendar repeat = AppUtils.parseCompactDate(repeatDates[i]);
                cur.set(Calendar.YEAR, repeat.get(Calendar.YEAR));
                cur.set(Calendar.MONTH, repeat.get(Calendar.MONTH));
                // Copying year, month and day of year from the repeat date keeps the record's hour
                // and minute on that date.
                cur.set(Calendar.DAY_OF_YEAR, repeat.get(Calendar.DAY_OF_YEAR));
                cur.set(Calendar.SECOND, 1);
                Long t = getReminderTime(context, hw.optJSONObject("rm"), cur);

                // Both bounds are exclusive, the same test as for a single record below.
                if ( t != -1
                        && t > ScheduleRemindersAndNextPollService.getLastPolledTime(context)
                        && t < ScheduleRemindersAndNextPollService.getNextPollTime(context)
                        ) {


                    // Applies the repeat date to hw before dispatch, so the scheduled reminder
                    // carries that instance.
                    HomeworkGroupAdapter.setRepeatingInstance(hw, repeatDates[i]);
                    dispatchReminder(context, hw, t);

                }
                if (App.debugLogging)
                Log.d("Homework", "RptHwk: " + hw.optString("t") + "reminder Date--" + new Date(t).toLocaleString());


            }
        }
        else {

            if ( time != -1
                    && time > ScheduleRemindersAndNextPollService.getLastPolledTime(context)
                    && time < ScheduleRemindersAndNextPollService.getNextPollTime(context)
                    ) {
                dispatchReminder(context, hw, time);
            }
            if (App.debugLogging)
            Log.d("Homework", "Hwk: " + hw.optString("t") + " reminder Date--" + new Date(time).toLocaleString());
        }
    }

    /**
     * Records whose "_isEvent" flag is true go to the event scheduler and all others to the
     * homework scheduler; a JSONException from either is printed and that reminder is not
     * scheduled.
     */
    static void dispatchReminder(Context context, JSONObject item, long time) {
        if ( item.optBoolean("_isEvent")) {
            try {
                // keeps the JSONException catch reachable
                if (false) {
                    throw (JSONException) null;
                }
                ScheduleRemindersAndNextPollService.scheduleEventReminder(context, item, time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                ScheduleRemindersAndNextPollService.scheduleHomeworkReminder(context, item, time);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
