/*
 * Receives bundles that listeners and network code send from other threads and reads their
 * messageType. On the UI thread it then builds a JavaScript call and passes it to
 * app.sendJavascript, or for type 8 starts an activity. String values pass through jsString before
 * being placed inside single quotes, so a value such as O'Neil arrives intact as a JavaScript
 * string. Picker results are combined with selectors the App stored when the picker was opened.
 */
package com.renlavel;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This class defines a handler used to handle messages sent by app threads to the main UI thread
 * where JavaScript is to be invoked.
 *
 */
public class AppHandler extends Handler {
	/**
	 * The app object that instantiated this handler.  Needed for sendJavascript method.
	 */
	private App app;
	
	/**
	 * Constructor for this class.
	 * 
	 * @param app - The app object used by this class to execute JavaScript.  
	 */
	public AppHandler(App app) {
		this.app = app;
	}
	
	/**
	 * Handles messages sent by app threads.  It handles messages of various types by identifying the 
	 * message type and gathering the data passed with this message, invoking the app.sendJavascript
	 * to execute the JavaScript loaded with this message. 
	 * 
	 * @param msg - The message received from app threads.
	 */
	public void handleMessage(final Message msg) {
		// runOnUiThread runs the block at once when already on the UI thread and otherwise posts
		// it there; msg is final so the Runnable can read its bundle.
		app.runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				// Bundle.getInt returns 0 for a missing key, so a bundle without messageType is
				// handled as a time-picker result; a type with no case is ignored.
				int cod = msg.getData().getInt("messageType");
				String js_txt;
				
				switch(cod) {
					case 0:
						String hourTP = msg.getData().getString("hour");
						String minuteTP = msg.getData().getString("minute");
						String ampmTP = msg.getData().getString("ampm");
						LayoutInflater inflater = LayoutInflater.from(app);
			        	View view = inflater.inflate(R.layout.time_picker_dialog, null);
			        	final android.widget.TimePicker mTimePicker = (android.widget.TimePicker)view.findViewById(R.id.cust_timePicker);
		            	mTimePicker.clearFocus();
		            	// Hour and minute go in as bare numeric literals, not through jsString;
		            	// TimePickerSetListener fills them with digit strings, giving e.g.
		            	// update_due_time(3,5,'pm', followed by the selector stored by
		            	// TimePicker.showTimePicker.
		            	js_txt = "update_due_time(" + hourTP + "," + minuteTP + ",'" + jsString(ampmTP) +"','" + jsString(app.getViewTpSelector()) + "');";
		            	app.sendJavascript(js_txt);
		            	break;
		            case 1:
		            	String html_color = msg.getData().getString("html_color");
		            	// The selector comes from ColorPicker.show, which stores it before opening
		            	// the dialog, so the color reaches the element that asked for it.
		            	js_txt = "update_color('" + jsString(html_color) + "','" + jsString(app.getViewCpSelector()) + "');";
		        		app.sendJavascript(js_txt);
		        		break;
		            case 2:
		            	String which = msg.getData().getString("which");
		            	// which holds the digits sent by ListPickedListener and is inserted
		            	// unquoted, so the script receives a number, e.g. listItemPicked( 2);.
		            	js_txt = "listItemPicked( "+which+");";
		        		app.sendJavascript(js_txt);
		            	break;
		            case 3:
		            	inflater = LayoutInflater.from(app);
		            	view = inflater.inflate(R.layout.date_picker_dialog, null);
		            	final android.widget.DatePicker mDatePicker = (android.widget.DatePicker)view.findViewById(R.id.cust_date_picker_view);
		            	mDatePicker.clearFocus();
		            	String month = msg.getData().getString("month");
		            	String day = msg.getData().getString("day");
		            	String year =  msg.getData().getString("year");
		            	// The three fields arrive already zero-padded by DatePickerSetListener,
		            	// e.g. "01" and "07", and are joined into one month/day/year string.
		            	js_txt = "setDueDate('"+jsString(month)+"/"+jsString(day)+"/"+jsString(year)+"');";
		            	app.sendJavascript(js_txt);
		            	break;
		            case 5:
		            	String resp = msg.getData().getString("resp");
		            	js_txt = "setDeviceToken('" + jsString(resp)+"');";
		            	app.sendJavascript(js_txt);
		            	break;
		            case 6:
		            	String sync_resp = msg.getData().getString("resp");
		            	String sync_started_at = msg.getData().getString("sync_started_at");
		            	js_txt = "sync_callback('" + jsString(sync_resp) + "','" + jsString(sync_started_at) + "');";
		            	app.sendJavascript(js_txt);
		            	break;
		            case 7: 
			        	// Queued by AndroidClient when the host refuses the connection; it sets
			        	// hasNetwork before showing the alert.
			        	js_txt = "hasNetwork=true; alert('Failed to contact study-planner.example! Is the internet available?');";
			        	app.sendJavascript(js_txt);
		            	break;
		            case 8:
		            	String url = msg.getData().getString("url");
		            	// Opens the url with whatever activity handles ACTION_VIEW for it, leaving
		            	// the WebView untouched.
		            	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		            	app.startActivity(intent);
		            	break;
		            case 9:
		            	js_txt = "alert('We are experiencing issues.  Please try again later.');";
		            	app.sendJavascript(js_txt);
		            	break;
			        case 10:
			            // resp is the String declared in case 5; switch cases share one scope, so
			            // later cases reuse it without declaring it again.
			            resp = msg.getData().getString("resp");
			            js_txt = "sponsorsCallback('" + jsString(resp) + "');";
			            app.sendJavascript(js_txt);
			            break;
			        case 11:
			            resp = msg.getData().getString("resp");
			            js_txt = "Account.created('" + jsString(resp) + "');";
			            app.sendJavascript(js_txt);
			            break;
			        case 12:
			            resp = msg.getData().getString("resp");
			            js_txt = "Account.creation_error('" + jsString(resp) + "');";
			            app.sendJavascript(js_txt);
			            break;
			        case 13:
			            app.sendJavascript("updatePlace('"+jsString(msg.getData().getString("place"))+"','"+jsString(msg.getData().getString("id"))+"');");
			            break;
			        case 14: // market:// purchases
		                app.sendJavascript("Market.purchased('"+jsString(msg.getData().getString("tm"))+"');");
			            break;
			        case 15: // market:// cancellations
		                app.sendJavascript("Market.cancelled('"+jsString(msg.getData().getString("tm"))+"');");
			            break;
			        case 16:
			            app.sendJavascript("updateEmail('"+jsString(msg.getData().getString("email"))+"');");
			            break;
                            case 17:
                                app.sendJavascript("FB.needPayment('"+jsString(msg.getData().getString("access_token"))+"');");
                                    break;
                            case 18: //FB Error
                                app.sendJavascript("FB.error();");
                                    break;
				}
			} 
		});
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript string literal.
	 */
	private static String jsString(String s) {
		// A null value becomes the text null, which the callers' quotes turn into the string
		// 'null', not a JavaScript null.
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
