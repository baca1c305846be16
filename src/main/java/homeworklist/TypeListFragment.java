/*
 * Homework list fragment whose records come from the store's "type" grouping.
 */
package homeworklist;

public class TypeListFragment extends HomeworkActions {

    @Override
    public String getListType() {
        return "type";
    }
}
