/*
 * Collects a teacher's first name, last name and email for the school given by the launching
 * intent's "schoolSlug" extra, and posts them as JSON to the back end's teachers/let-em-know
 * endpoint. setupContent reads the intent extras and looks up the views that send and the
 * background task later read, so it has to run before either. send validates the form, shows a
 * spinner dialog and starts SendBuildReq. The task does the HTTP call off the main thread and
 * hands a status string to onPostExecute, which dismisses the spinner and shows either the success
 * handling or an error dialog.
 */
package com.renlavel.classes;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.ui.ThemeHelper;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to send a teacher request for a school to the back end
 */
public class SchoolBuildTeacherRequestAbstractActivity extends AdsActivity {

	private static final String LOG_TAG = "SchoolBuildRequestActivity";

	/**
	 * Created in setupContent and used by the background task to run the POST; its
	 * ServiceIssuesException and NoNetworkException both map to the "nonetwork" outcome.
	 */
	DroidClient client;
	
	EditText firstName;
	EditText lastName;
	EditText teacherEmail;
	
	TextView teacherEmailHelpTxt;
	/**
	 * Static so onPostExecute can reach the spinner shown by send; it is replaced on each send and
	 * never cleared.
	 */
	public static SpinnerDialogFragment frag;
	
	String schoolSlug;
	/**
	 * Allowed email domains from the "schoolEmailDomains" extra; null or empty means any address
	 * containing @ passes the domain check.
	 */
	String[] schoolEmailDomains;
	
	TextView errorText;
	
 	void setupContent(Bundle savedInstanceState) {
    	schoolSlug = getIntent().getStringExtra("schoolSlug");
    	schoolEmailDomains = getIntent().getStringArrayExtra("schoolEmailDomains");
    	NavDialogUtils.setContentView(this, R.layout.school_build_teacher_req);
    	
    	Button sendButton = (Button) findViewById(R.id.sendButton);
    	
    	ThemeHelper.themeBlueButton(sendButton);
    	
    	client = new DroidClient(this);
    	
    	firstName = (EditText) findViewById(R.id.firstName);
    	lastName = (EditText) findViewById(R.id.lastName);
    	teacherEmail = (EditText) findViewById(R.id.teacherEmail); 
    	
    	teacherEmailHelpTxt = (TextView) findViewById(R.id.teacherEmailHelp);
    	// One or two domains are named in full in the hint; with three or more only the first two
    	// appear, followed by "etc..". Without domains the layout's own hint text is left as is.
    	if (schoolEmailDomains!=null && schoolEmailDomains.length > 0) {
    		if (schoolEmailDomains.length==1) {
        		teacherEmailHelpTxt.setText("*An @"+schoolEmailDomains[0]+" address");
        	} else if (schoolEmailDomains.length==2) {
        		teacherEmailHelpTxt.setText("*An @"+schoolEmailDomains[0]+" or @"+schoolEmailDomains[1]+" address");
        	} else {
        		teacherEmailHelpTxt.setText("*e.g. An address @"+schoolEmailDomains[0]+", @"+schoolEmailDomains[1]+" etc..");
        	}
    	}
    	
    	
    	errorText = (TextView) findViewById(R.id.errorText);
       	
    }
 	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every item id falls to default, so any menu selection closes the screen with the same
    	// slide-right transition as the back key.
    	switch (item.getItemId()) {
        default:
        	finish();
    		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            return false;
        }

    }
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
	}
	
      
       
    public void send(View v) {
    	// Checks run in order and stop at the first failure, which setError shows; this stage only
    	// requires the email to contain an @.
    	if (BrasatoUtils.isBlankString(firstName.getText().toString())) {
    		setError("School name cannot be blank");
    	} else if (BrasatoUtils.isBlankString(lastName.getText().toString())) {
    		setError("School location cannot be blank");
    	} else if (BrasatoUtils.isBlankString(teacherEmail.getText().toString())) {
    		setError("You must enter a Teacher email");
    	} else if (!teacherEmail.getText().toString().contains("@")) {
    		setError("You must enter a valid email address");
    	} else {
    		if (schoolEmailDomains!=null && schoolEmailDomains.length > 0) {
    			// the email must belong to one of the school's domains
    			boolean validEmail=false;
    			for (int cnt=0;!validEmail&&cnt<schoolEmailDomains.length;cnt++) {
    				String[] temail = teacherEmail.getText().toString().toLowerCase().split("@");
    				if (temail.length==2 && temail[1].equals(schoolEmailDomains[cnt].toLowerCase())) {
    					validEmail=true;
    				}
    			}
    			
    			if (!validEmail) {
    				setError("You must enter an email address at the school domain");
    				// Returning here means a rejected address shows no spinner and sends nothing.
    				return;
    			}
    		}
    		
    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    		frag = SpinnerDialogFragment.newInstance(null, "Sending...");
    		
    		
    		frag.show(ft);
    		// The spinner is assigned before the task starts, so frag is set when onPostExecute
    		// dismisses it.
    		new SendBuildReq().execute();
        	
    	}
    		
    }
    
    /**
     * Nothing in this class hides errorText again, so an earlier message stays visible during and
     * after a later send.
     */
    void setError(String errmsg) {
    	errorText.setText(errmsg);
    	errorText.setVisibility(View.VISIBLE);
    }
    
    private class SendBuildReq extends AsyncTask<String, Void, String> {

    	/**
    	 * Default dialog text; a JSON or connect exception replaces it with the exception message,
    	 * and onPostExecute overwrites it when the result is "nonetwork".
    	 */
    	String error_msg="Please try again";
    	
    	protected String doInBackground(String... params) {

    		String result = null;
    		
    		String token = UsersStore.getDeviceToken(SchoolBuildTeacherRequestAbstractActivity.this);
    		// Without a device token no request is made and the outcome is reported as a network
    		// problem.
    		if (token==null) {
    			result="nonetwork";
    		} else {
    			try {

    				String url = App.syncUri+"teachers/let-em-know";
    				RestClient httpclient;

    				httpclient = new RestClient();

    				HttpPost httpost = new HttpPost(url);

    				httpost.setHeader("Authorization","OAuth "+UsersStore.getUserToken(SchoolBuildTeacherRequestAbstractActivity.this));

    				JSONObject jsonobj = new JSONObject();

    				// Payload keys: av is the app version, f first name, l last name, e email, ss
    				// the school slug.
    				jsonobj.put("av", BrasatoUtils.getVersion(SchoolBuildTeacherRequestAbstractActivity.this));
    				jsonobj.put("f", firstName.getText().toString());
    				jsonobj.put("l", lastName.getText().toString());
    				jsonobj.put("e", teacherEmail.getText().toString());
    				jsonobj.put("ss", schoolSlug);
    				
    				StringEntity se = new StringEntity(jsonobj.toString(), "UTF-8");
    				httpost.setEntity(se);
    				httpost.setHeader("Accept","application/json");
    				httpost.setHeader("Content-type","application/json");

    				if (App.isDebug) {
    					Log.d(LOG_TAG,"payload="+jsonobj.toString());
    				}

    				client.executeRequest(httpclient, httpost);

    				// Any status other than 200 gives the failure result, shown with the default
    				// "Please try again" message.
    				if (httpclient.getStatusCode()==200) {
    					result="success";
    				} else {
    					result="unavailabe";
    				}
    			} catch (JSONException e) {
    				
    				error_msg = e.getMessage();
    				
    				result="unavailabe";
    			}  catch (HttpHostConnectException e) {
    				// This message never reaches the user, because the "nonetwork" result makes
    				// onPostExecute replace it with the connection message.
    				error_msg = e.getMessage();
    				
    				result="nonetwork";
    			} catch (DroidClient.ServiceIssuesException e) {
    				e.printStackTrace();
    				result="nonetwork";
    			} catch (DroidClient.NoNetworkException e) {
    				e.printStackTrace();
    				result="nonetwork";
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    				result="unavailabe";
    			}
    		}
    		return result;
    	}



    	protected void onPostExecute(String result) {
    		// Dismissing with state loss allowed avoids an exception if the activity has already
    		// saved its state when the task finishes.
    		if (frag!=null) frag.dismissAllowingStateLoss();

    		if ("success".equals(result)) {
    			BrasatoUtils.showDefault(SchoolBuildTeacherRequestAbstractActivity.this);
    		} else if (!isFinishing()) {
    			if ("nonetwork".equals(result)) {
    				error_msg = "Check your internet connection.";
    			}
    			Dialog d = new AlertDialog.Builder(SchoolBuildTeacherRequestAbstractActivity.this).setTitle("Error").setMessage(error_msg)
    					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int whichButton) {
    							dialog.dismiss();
    						}
    					})
    					.create();
    			d.show();
    		}
    	}
    }
}
