/*
 * Class-grouped homework list whose headers use the "_cg" prefix.
 */
package com.renlavel.homework;

public class HomeworkGroupsClassListFragment extends HomeworkGroupsListFragment {
	@Override
	public String getGroupType() {
		return "classes";
	}

	@Override
	public String getGroupPrefix() {
		return "_cg";
	}

}
