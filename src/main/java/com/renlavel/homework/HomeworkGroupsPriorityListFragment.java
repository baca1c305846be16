/*
 * Supplies the priority grouping to the base list: type "priority", prefix "_pg".
 */
package com.renlavel.homework;

public class HomeworkGroupsPriorityListFragment extends HomeworkGroupsListFragment {

    @Override
    public String getGroupType() {
        return "priority";
    }

    @Override
    public String getGroupPrefix() {
        return "_pg";
    }
}
