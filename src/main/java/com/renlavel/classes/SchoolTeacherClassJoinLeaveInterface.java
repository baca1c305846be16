package com.renlavel.classes;

import android.content.Context;

/**
 * Callback to join or leave a teacher's class
 */
public interface SchoolTeacherClassJoinLeaveInterface {
	/**
	 * Called with the tapped class id and the teacher the list belongs to.
	 */
	public void joinClass(Context context, String classid, String teacherid);
	public void leaveClass(Context context, String classid, String teacherid);
}
