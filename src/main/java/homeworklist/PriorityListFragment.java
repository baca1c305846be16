/*
 * Homework list fragment whose records come from the store's "priority" grouping.
 */
package homeworklist;

public class PriorityListFragment extends HomeworkActions {

    @Override
    public String getListType() {
        return "priority";
    }
}
