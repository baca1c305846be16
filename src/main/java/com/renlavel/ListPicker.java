/*
 * Turns a JSON array string into the entries of a list dialog. It stores the entries and the title
 * on the App object, then asks for dialog 2, so both values are in place before the dialog is
 * requested.
 */
package com.renlavel;

import android.webkit.WebView;

import com.phonegap.DroidGap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class defines the list picker.  It defines the main display where user can select an option from 
 * a list.
 * 
 *
 */
public class ListPicker {
	/**
	 * The mAppView WebView that will render the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;
	
	/**
	 * Constructor for this ListPicker class.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public ListPicker(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}

	/**
	 * This method opens up the list window where user can select an option from the list.
	 * 
	 * @param obj - JSON array with the items of the list.
	 * @param title - Title for the list window.
	 * @throws JSONException - Thrown when obj is not a valid JSON array.
	 */
	public void show(String obj, String title) throws JSONException {
		// Throws JSONException if obj is not a JSON array, before any App state changes.
		JSONArray o = new JSONArray(obj);
		List<String> list = new ArrayList<String>();
		
		if( o != null ){
			for(int i=0; i<o.length(); i++){
				// Each element becomes text through toString, so ["Math", 3] gives the items
				// "Math" and "3"; an empty array gives an empty list.
				list.add(o.get(i).toString());
			}
		}
		CharSequence[] cs = list.toArray(new CharSequence[list.size()]);
		mGap.setItems(cs);
		mGap.setList_title(title);
		mGap.showDialog(2);
	}
}
