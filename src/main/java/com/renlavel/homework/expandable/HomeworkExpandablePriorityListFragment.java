/*
 * Homework list fragment that buckets items by "priority", reporting "_pg" as its group prefix.
 */
package com.renlavel.homework.expandable;

public class HomeworkExpandablePriorityListFragment extends HomeworkExpandableListFragment
{

	@Override
	public String getGroupType()
	{
		return "priority";
	}

	@Override
	public String getGroupPrefix()
	{
		return "_pg";
	}
	
}
