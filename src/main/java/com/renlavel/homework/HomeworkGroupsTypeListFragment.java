/*
 * Supplies the type grouping to the base list: type "type", prefix "_tg".
 */
package com.renlavel.homework;

public class HomeworkGroupsTypeListFragment extends HomeworkGroupsListFragment {
    @Override
    public String getGroupType() {
        return "type";
    }

    @Override
    public String getGroupPrefix() {
        return "_tg";
    }
}
