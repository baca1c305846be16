/*
 * Orders homework items held as JSONObjects for display: unfinished items come before finished
 * ones, and a chain of tie-breakers decides the rest. Among unfinished items, positive "npsq"
 * values go first in ascending order, "due" comes before "upcoming", and earlier "_java_dd_tm"
 * times come first. Finished items are ordered by that time in reverse. Equal times fall back to
 * "q" ascending, then to a case-insensitive compare of "t".
 */
package app.planner;

import java.util.Comparator;

import app.homework.HomeworkUtils;

import org.json.JSONObject;

public class TaskComparator implements Comparator
{

    public int compareItems(JSONObject obj1, JSONObject obj2)
    {
        // -1 -- obj1 less than obj2
        // 1 -- obj1 greater than obj2
        try
        {
            boolean obj1IsDone = HomeworkUtils.isComplete(obj1);
            boolean obj2IsDone = HomeworkUtils.isComplete(obj2);
            //show complete ones later
            if (obj1IsDone != obj2IsDone)
            {
                if (obj1IsDone)
                {
                    return 1;
                }
                else
                {
                    return -1;
                }
            }

            boolean bothCompleted = obj1IsDone && obj2IsDone;
            //pending hwks
            if (!bothCompleted)
            {
                // Example: npsq 2 against 5 returns -1, and a 3 against a missing or zero value
                // also puts the 3 first.
                if (obj1.optInt("npsq", 0) > 0 && obj2.optInt("npsq", 0) > 0 && obj1.optInt("npsq", 0) != obj2.optInt("npsq", 0))
                {
                    if (obj1.optInt("npsq", 0) < obj2.optInt("npsq", 0))
                    {
                        return -1;
                    }
                    else
                    {
                        return 1;
                    }
                }
                if (obj1.optInt("npsq", 0) > 0 && obj2.optInt("npsq", 0) <= 0)
                {
                    return -1;
                }
                if (obj1.optInt("npsq", 0) <= 0 && obj2.optInt("npsq", 0) > 0)
                {
                    return 1;
                }
            }

            //pending items: due ones before upcoming ones
            if (!bothCompleted)
            {
                if (obj1.optString("_due_status", "").equals("upcoming") && obj2.optString("_due_status", "").equals("due"))
                {
                    return 1;
                }
                if (obj1.optString("_due_status", "").equals("due") && obj2.optString("_due_status", "").equals("upcoming"))
                {
                    return -1;
                }
            }

            // Different defaults keep two items that both lack the key from being treated as
            // sharing it.
            String obj1DueDateKey = obj1.optString("_java_dd_key", "-1");
            String obj2DueDateKey = obj2.optString("_java_dd_key", "-2");
            //same due date key but different "p" value
            if (obj1DueDateKey.equals(obj2DueDateKey) && obj1.optInt("p") != obj2.optInt("p"))
            {
                // Within a shared key, a pending item whose p equals 2 sorts after the other one,
                // while in a completed pair it sorts first.
                if (obj1.optInt("p") == 2)
                {
                    return (bothCompleted) ? -1 : 1;
                }
                else
                {
                    return (bothCompleted) ? 1 : -1;
                }

            }


            long obj1DueMillis = obj1.optLong("_java_dd_tm");
            long obj2DueMillis = obj2.optLong("_java_dd_tm");

            //same due time: sort by priority, then by name
            if (obj1DueMillis == obj2DueMillis)
            {
                // A missing "q" counts as 3.
                int obj1Priority = obj1.optInt("q", 3);
                int obj2Priority = obj2.optInt("q", 3);

                if (obj1Priority < obj2Priority)
                {
                    return -1;
                }
                else if (obj2Priority < obj1Priority)
                {
                    return 1;
                }
                //sort it by name
                else
                {
                    return obj1.optString("t", "").compareToIgnoreCase(obj2.optString("t", ""));
                }

            }
            else
            {
                //completed items are ordered by due time in reverse
                if (obj1DueMillis > obj2DueMillis)
                {
                    // Example: for completed items at 200 and 100, the 200 item returns -1 and
                    // comes first; for pending items it returns 1 instead.
                    return (bothCompleted) ? -1 : 1;
                }
                else
                {
                    return (bothCompleted) ? 1 : -1;
                }
            }
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }

        // Reached only after a ClassCastException, which makes the pair compare equal.
        return 0;
    }

    @Override
    public int compare(Object obj1, Object obj2)
    {
        // Every element must be a JSONObject; this cast runs before the catch in compareItems.
        return compareItems((JSONObject) obj1, (JSONObject) obj2);
    }


}
