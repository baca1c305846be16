/*
 * Checks that DueItemComparator, built with the "dd" key, sorts five shuffled items into the order
 * the class comment states.
 */
package app.planner;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.renlavel.PlannerTestRunner;

/** The due-list order: due before upcoming, then time, then "q", then title. */
@RunWith(PlannerTestRunner.class)
public class DueItemComparatorTest {
    /**
     * Builds an item from just the four fields this test varies: status, time under "_java_dd_tm",
     * "q" and title "t".
     */
    private static JSONObject item(String status, long time, int q, String title) throws Exception {
        return new JSONObject().put("_due_status", status).put("_java_dd_tm", time).put("q", q).put("t", title);
    }

    @Test
    public void ordersDueThenTimeThenQThenTitle() throws Exception {
        JSONObject upcoming = item("upcoming", 1, 1, "a");
        JSONObject late = item("due", 5, 3, "b");
        JSONObject sameTimeLowQ = item("due", 9, 1, "z");
        JSONObject sameTimeHighQ = item("due", 9, 3, "a");
        JSONObject sameTimeTitle = item("due", 9, 3, "B");
        List<JSONObject> items = new ArrayList<>(List.of(upcoming, sameTimeTitle, sameTimeHighQ, late, sameTimeLowQ));
        Collections.sort(items, new DueItemComparator("dd"));
        // Trace: "late" (due, time 5) comes first. The three time-9 items follow, with q 1 before
        // q 3, and among the q 3 pair "a" before "B", the reverse of plain String.compareTo.
        // "upcoming" comes last despite its time of 1.
        assertEquals(List.of(late, sameTimeLowQ, sameTimeHighQ, sameTimeTitle, upcoming), items);
    }
}
