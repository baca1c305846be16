/*
 * Turns a list's group prefix and group id into the header text for that group. Each known prefix
 * has its own id table, and any prefix not matched, such as "_cg", returns an empty string. The
 * prefix must not be null, since equals is called on it.
 */
package com.renlavel.homework;

import java.util.Calendar;

public class HomeworkGroupTitleHelper {

	public static String get(long groupId, String prefix) {
		String groupTitle = "";

		// Upcoming groups: id 1 is today; any other id is the next due day, which depends on
		// today's weekday.
		if (prefix.equals("_ug")) {
			if (groupId == 1) {
				groupTitle = "Due Today";
			} else {
				// will show on Friday - Sunday
				Calendar cal = Calendar.getInstance();
				// The weekday comes from the default time zone. For example, id 2 on a Saturday
				// gives "Due by end of Monday", and on a Wednesday gives "Due Tomorrow".
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
						|| cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					groupTitle = "Due by end of Monday";
				} else {
					groupTitle = "Due Tomorrow";
				}
			}

		} else if (prefix.equals("_ag")) {
			if (groupId == 1) {
				groupTitle = "Completed";
			} else {
				groupTitle = "All";
			}
		} else if (prefix.equals("_tg")) {
			// Type groups use ids 1 to 14; any other id, including 0 or a negative one, falls to
			// "Not Categorized".
			if (groupId == 1) {
				groupTitle = "Homework";
			} else if (groupId == 2) {
				groupTitle = "Test";
			} else if (groupId == 3) {
				groupTitle = "Study";
			} else if (groupId == 4) {
				groupTitle = "Read";
			} else if (groupId == 5) {
				groupTitle = "Paper";
			} else if (groupId == 6) {
				groupTitle = "Presentation";
			} else if (groupId == 7) {
				groupTitle = "Lab";
			} else if (groupId == 8) {
				groupTitle = "Final";
			} else if (groupId == 9) {
				groupTitle = "Midterm";
			} else if (groupId == 10) {
				groupTitle = "Quiz";
			} else if (groupId == 11) {
				groupTitle = "Project";
			} else if (groupId == 12) {
				groupTitle = "Workbook";
			} else if (groupId == 13) {
				groupTitle = "Other";
			} else if (groupId == 14) {
				groupTitle = "Lesson";
			} else {
				groupTitle = "Not Categorized";
			}
		} else if (prefix.equals("_pg")) {
			// Priority ids 1 to 3 run high to low, and every other id reads "Not Prioritized".
			if (groupId == 1) {
				groupTitle = "High";
			} else if (groupId == 2) {
				groupTitle = "Medium";
			} else if (groupId == 3) {
				groupTitle = "Low";
			} else {
				groupTitle = "Not Prioritized";
			}
		} else if (prefix.equals("_scg")) {
			if (groupId == 1) {
				groupTitle = "Schedule";
			} else {
				groupTitle = "Completed";
			}
		}

		return groupTitle;
	}
}
