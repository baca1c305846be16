/*
 * Homework list fragment whose records come from the store's "classes" grouping.
 */
package homeworklist;

public class ClassesListFragment extends HomeworkActions {

    @Override
    public String getListType() {
        return "classes";
    }
}
