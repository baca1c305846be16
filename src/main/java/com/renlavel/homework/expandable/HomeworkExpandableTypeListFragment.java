/*
 * Homework list fragment that buckets items by "type", reporting "_tg" as its group prefix.
 */
package com.renlavel.homework.expandable;

public class HomeworkExpandableTypeListFragment extends HomeworkExpandableListFragment
{

	@Override
	public String getGroupType()
	{
		return "type";
	}

	@Override
	public String getGroupPrefix()
	{
		return "_tg";
	}

}
