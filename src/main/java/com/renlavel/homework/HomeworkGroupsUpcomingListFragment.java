/*
 * Supplies the upcoming grouping to the base list: type "upcoming", prefix "_ug".
 */
package com.renlavel.homework;

public class HomeworkGroupsUpcomingListFragment extends HomeworkGroupsListFragment {

    @Override
    public String getGroupType() {
        return "upcoming";
    }

    @Override
    public String getGroupPrefix() {
        return "_ug";
    }
}
