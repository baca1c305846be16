/*
 * Reports which list entry the user clicked by queuing its index, as a decimal string, to the
 * app's handler under messageType 2. AppHandler inserts it unquoted into a listItemPicked call, so
 * the script receives a number.
 */
package com.renlavel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.phonegap.DroidGap;

/**
 * This defines an event listener that is notified when the user clicks an option from a list and the 
 * DialogInterface.OnClickListener is invoked. 
 */
public class ListPickedListener implements DialogInterface.OnClickListener {
	/**
	 * The mAppView WebView that renders the app.
	 */
	private WebView mAppView;
	/**
	 * The mGap DroidGap object that is in charge of rendering apps.
	 */
	private App mGap;

	/**
	 * Constructor for this class.  It takes a DroidGap object and a WebView for the app and creates a
	 * ListPickedListener object.
	 * 
	 * @param gap - DroidGap object that is in charge of rendering apps.
	 * @param view - WebView that renders the app.
	 */
	public ListPickedListener(DroidGap gap, WebView view) {
		mAppView = (WebView) view;
		mGap = (App) gap;
	}
	
	/**
	 * This method is called whenever user selects an item from a list of options.  The function creates a bundle 
	 * with all of the items meant to be returned to the app, adds the bundle to a message, and passes the message 
	 * to the app to be executed in the main UI thread.
	 * 
	 * @param dialog - The interface for a dialog box that allows user to select an option from a list.
	 * @param which - The option selected from the list.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("messageType", 2);
		// For a list dialog, which is the zero-based clicked position, e.g. the third entry sends
		// "2". It is stored as a string because AppHandler reads it with getString, which would
		// find nothing under an int.
		b.putString("which", which+"");
		msg.setData(b); 
		mGap.getHandler().sendMessage(msg);
	}

}
