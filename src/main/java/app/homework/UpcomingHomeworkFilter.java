/*
 * Configures the inherited grouped list with group key "_ug" and filter key "upcoming".
 */
package app.homework;

public class UpcomingHomeworkFilter extends HomeworkGroupsListFragment
{
    @Override
    public String getGroupKey()
    {
        return "_ug";
    }

    @Override
    public String getFilterKey()
    {
        return "upcoming";
    }

}
