/*
 * Runs an HTTP request synchronously and copies the status code, reason phrase and body text into
 * a RestClient. Some outcomes are reported to the app's handler as message bundles. A forbidden
 * status queues messageType 9, and a refused connection queues messageType 7 unless the caller
 * asked to ignore network failures; AppHandler turns both into JavaScript alerts. Other I/O
 * failures are only logged, leaving the RestClient with whatever fields were set before the
 * failure.
 */
package com.brasato.util;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.renlavel.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class AndroidClient {
	private static final String LOG_TAG = "PhoneGapLog:AndroidClient";

	/**
	 * Same as the four-argument form with ignoreNetworkFailures false, so a refused connection is
	 * reported or rethrown.
	 */
	public static void executeRequest(RestClient rc, HttpUriRequest request, App mGap) throws HttpHostConnectException {
		executeRequest(rc, request, mGap, false);
	}

	public static void executeRequest(RestClient rc, HttpUriRequest request, App mGap, boolean ignoreNetworkFailures) throws HttpHostConnectException {
		HttpClient client = new DefaultHttpClient();
		
		try {
			HttpResponse httpResponse = client.execute(request);
			rc.setStatusCode(httpResponse.getStatusLine().getStatusCode());						
			// a forbidden response is reported to the user as a server issue
			if(rc.getStatusCode() == 403 && mGap != null) {
		    	Message msg = new Message();
			    Bundle b = new Bundle();
			    b.putInt("messageType", 9);
			    msg.setData(b); 
			    mGap.getHandler().sendMessage(msg);
			}
			rc.setMessage(httpResponse.getStatusLine().getReasonPhrase());
			HttpEntity entity = httpResponse.getEntity();
			
			if (entity != null) {
		
				InputStream instream = entity.getContent();
				String response = convertStreamToString(instream);
				rc.setResponse(response);
				
				instream.close();
			}
			client.getConnectionManager().shutdown();
		} catch (HttpHostConnectException e) {
			client.getConnectionManager().shutdown();
		    if(!ignoreNetworkFailures) {
		        if (mGap == null) throw e;
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("messageType", 7);
                msg.setData(b); 
                mGap.getHandler().sendMessage(msg);
		    }
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
			Log.d(LOG_TAG, "Is your phone connected to the right WIFI?");
		}
	}
	
	/**
	 * Reads line by line and ends every line with \n, so "a\r\nb" gives "a\nb\n" and an empty
	 * stream gives "". It decodes with the platform default charset, closes the stream itself, and
	 * on a read error returns the text read so far.
	 */
	public static String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
}
