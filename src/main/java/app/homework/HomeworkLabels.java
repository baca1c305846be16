/*
 * Turns a numeric value within a grouping, chosen by a group key such as "_ug", "_tg" or "_pg",
 * into a fixed English label; a group key none of the branches knows yields an empty string.
 */
package app.homework;

import java.util.Calendar;

public abstract class HomeworkLabels {

    /**
     * group must not be null, because equals is called on it.
     */
    public static String getFilterLabel(long value, String group) {
        if ( group.equals("_ug")) {
            if ( value == 1 ) {
                return "Due Today";
            }
            // For "_ug", every value other than 1 is labelled from today's weekday in the default
            // calendar: asked on a Friday, Saturday or Sunday, value 2 gives "Due by end of
            // Monday", and on other days "Due Tomorrow". The same value can therefore change label
            // at midnight.
            Calendar c = Calendar.getInstance();
            if ( c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY
                    || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                    || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                return "Due by end of Monday";
            }
            else {
                return "Due Tomorrow";
            }
        } else if ( group.equals("_ag")) {
            if ( value == 1 ) {
                return  "Completed";
            }
            // Every value other than 1 falls back to "All".
            return "All";
        } else if ( group.equals("_tg")) {
            if ( value == 1 ) {
                return "Homework";
            }
            else if ( value == 2 ) {
                return "Test";
            }
            else if ( value == 3 ) {
                return "Study";
            }
            else if ( value == 4 ) {
                return "Read";
            }
            else if ( value == 5 ) {
                return "Paper";
            }
            else if ( value == 6 ) {
                return "Presentation";
            }
            else if ( value == 7 ) {
                return "Lab";
            }
            else if ( value == 8 ) {
                return "Final";
            }
            else if ( value == 9 ) {
                return "Midterm";
            }
            else if ( value == 10 ) {
                return "Quiz";
            }
            else if ( value == 11 ) {
                return "Project";
            }
            else if ( value == 12 ) {
                return "Workbook";
            }
            else if ( value == 13 ) {
                return "Other";
            }
            else if ( value == 14 ) {
                return "Lesson";
            }
            else  {
                return "Not Categorized";
            }
        } else if ( group.equals("_pg")) {
            if ( value == 1 ) {
                return "High";
            }
            else if ( value == 2 ) {
                return "Medium";
            }
            else if ( value == 3 ) {
                return "Low";
            }
            else  {
                return "Not Prioritized";
            }
        } else if ( group.equals("_scg")) {
            if ( value == 1 ) {
                return "Schedule";
            }
            else  {
                return "Completed";
            }
        }

        // Reached only for a group key that no branch matches.
        return "";
    }

}
