/*
 * Holds three collections handed in together: header strings, a map from each header to its child
 * objects, and a flat object list, with each getter returning the same reference it was given.
 */
package com.renlavel.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExpandableListGroupedItems {
	
	ArrayList<JSONObject> oldWayList;
	List<String> listHeaders;
	HashMap<String, List<JSONObject>> listChildren;
	
	public ExpandableListGroupedItems(List<String> listHeaders,
			HashMap<String, List<JSONObject>> listChildren, ArrayList<JSONObject> oldway) {
		this.listHeaders = listHeaders;
		this.listChildren = listChildren;
		this.oldWayList = oldway;
	}
	
	public List<String> getListHeaders() {
		return this.listHeaders;
	}
	
	public ArrayList<JSONObject> getOldWayList() {
		return this.oldWayList;
	}
	
	public HashMap<String, List<JSONObject>> getListChildren() {
		return this.listChildren;
	}

}
