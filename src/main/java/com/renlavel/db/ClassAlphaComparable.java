/*
 * Sorts class objects by their "t" title, ignoring case; a missing title counts as empty and sorts
 * first.
 */
package com.renlavel.db;

import java.util.Comparator;

import org.json.JSONObject;

public class ClassAlphaComparable implements Comparator<JSONObject> {

	public int compare(JSONObject class1, JSONObject class2) {
		String title1 = class1.optString("t", "");
		String title2 = class2.optString("t", "");
		return title1.compareToIgnoreCase(title2);
	}
	

}
