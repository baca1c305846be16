/*
 * Handles the submit button of the login dialog. It reads the two fields from the stored view,
 * posts them as JSON to the sync server, queues the reply to the app's handler as messageType 4
 * and closes the dialog. The server address and the Authorization token come from the App, where
 * Login.show stored them. Any failure in building or sending the request is only printed, leaving
 * the dialog open and sending no message.
 */
package com.renlavel;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.phonegap.DroidGap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the login submission.  It is the onClick listener for the button shown 
 * in the login dialog.  It makes a post request to the sync server with the user name and 
 * password entered by user and passes the response to the app.   
 * 
 * 
 */
public class LoginSubmitListener implements View.OnClickListener {
	/**
	 * The app object that instantiated this class.
	 */
	private App mGap;
    /**
     * The dialog box being displayed to the user.
     */
	private Dialog dialog;
	/**
	 * The view being displayed in the login UI.
	 */
	private View view;
	
	/**
	 * Constructor for this class.  It takes a DroidGap object, the login dialog and its view and creates a
	 * LoginSubmitListener object.
	 * 
	 * @param gap - DroidGap object that is in charge of apps.
	 * @param dialog - The login dialog.
	 * @param view - The view of the login dialog.
	 */
	public LoginSubmitListener(DroidGap gap, Dialog dialog, View view){
		this.dialog = dialog;
		this.view = view;
		mGap = (App) gap;
	}

	/**
	 * When user clicks the button, this callback function gathers the values for user name and password
	 * provided by user, attempts to connect to the sync server using POST method, passes the response 
     * to the app, and closes dialog.
	 */
	@Override
	public void onClick(View v) {
	    EditText username = (EditText) view.findViewById(R.id.username_edit);
	    EditText password = (EditText) view.findViewById(R.id.password_edit);
	    String user_txt = username.getText().toString();
	    String pwd_txt = password.getText().toString();
	    String error_str = "";
	    
	    // A username under 2 characters or a password under 6 sets error_str. The request is still
	    // sent; error_str only decides what the message carries.
	    if(user_txt.length() < 2 || pwd_txt.length() < 6) {
	    	error_str = "Did you type them both right?";
	    }
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The path is appended directly, so the stored sync URI must end with a slash.
		HttpPost httpost = new HttpPost(mGap.getSyncUri() + "oauth/device_token");
		httpost.setHeader("Authorization", "OAuth " + mGap.getDevice_token());
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("u", user_txt);
			jsonobj.put("p", pwd_txt);
			// The body is {"u": username, "p": password}; JSONObject escapes the values.
			StringEntity se = new StringEntity(jsonobj.toString());
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
			ResponseHandler<?> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for a 2xx status and otherwise throws
			// HttpResponseException, an IOException, which lands in the catches below. Appending
			// "" turns the wildcard result into a String.
			String response = httpclient.execute(httpost, responseHandler) + "";
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("messageType", 4);
			// With error_str set, the message carries it under "m" and the server reply is
			// discarded; otherwise the reply goes under "token".
			if(error_str != "") {
			    b.putString("m", error_str);
			    msg.setData(b);
			    mGap.getHandler().sendMessage(msg);
			    dialog.dismiss();
			} else {
			    b.putString("token", response);
			    msg.setData(b);
			    mGap.getHandler().sendMessage(msg);
			    dialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replacing the view changes which layout onClick reads the username and password fields from.
	 */
	public void setView(View view) {
		this.view = view;
	}
	
	public View getView() {
		return view;
	}

}
