/*
 * Homework list fragment that groups items by "classes", reporting "_cg" as its group prefix.
 */
package com.renlavel.homework.expandable;

public class HomeworkExpandableClassListFragment extends HomeworkExpandableListFragment
{

	@Override
	public String getGroupType()
	{
		return "classes";
	}

	@Override
	public String getGroupPrefix()
	{
		return "_cg";
	}
	
	

}
