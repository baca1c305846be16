/*
 * Lets the user pick a file or take a photo, shows a preview of it, and posts it as JSON to the
 * private-files endpoint, then stores the server's reply against a class or a homework list.
 * onCreate reads the "type" extra to set classid, isSyllabus and isHomework, and setupContent
 * wires the choose and camera buttons. onActivityResult turns the chosen file, content URI or
 * photo path into a metadata item held in file, and then shows the save action. saveFile adds the
 * description and starts AddPrivateFileTask, which reads the bytes from whichever of
 * mCurrentPhotoPath, uri or _file the last result left set.
 */
package com.renlavel.files;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brasato.util.DroidClient;
import com.brasato.util.BrasatoUtils;
import com.brasato.util.RestClient;
import com.brasato.widget.AlertDialog;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.CheckableFrameLayout;
import com.renlavel.NavDialogUtils;
import com.renlavel.R;
import com.renlavel.classes.TeacherClassResourceListItemAdapter;
import com.renlavel.db.MyHwStore;
import com.renlavel.db.UsersStore;
import com.renlavel.frags.AlertDialogFragment;
import com.renlavel.frags.SpinnerDialogFragment;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.BitmapScaler;
import com.renlavel.ui.ThemeHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setupContent is not called from onCreate, so it must run before any result arrives, because
 * onActivityResult looks up views that exist only once setupContent has set the
 * file_upload_fragment layout.
 */
public class UploadFileAbstractActivity extends AdsActivity {
	
	private static final String LOG_TAG = UploadFileAbstractActivity.class.getName();
	
	/* held from an onactivitylresult to be sent to the server on submission */
	JSONObject file;
	
	/**
	 * Used by AddPrivateFileTask to execute the POST; its NoNetworkException and
	 * ServiceIssuesException are mapped to results there.
	 */
	DroidClient client;
	
	/**
	 * Kept as a field so onPostExecute can dismiss the spinner that saveFile showed.
	 */
	SpinnerDialogFragment frag;
	
	/**
	 * Compared against the item's "s" value, which is a byte count from File.length or the
	 * OpenableColumns.SIZE column.
	 */
	int MAX_FILE_SIZE = 6000000;
	
	/**
	 * Set only after a file passes the size check; onCreateOptionsMenu inflates the save menu only
	 * while this is true.
	 */
	boolean haveFile = false;
	
	/**
	 * Each request code selects its own branch in onActivityResult.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 6385;
	
	private static final int FILECHOOSER_REQUEST_CODE = 6384;
	
	/**
	 * Set for type "homework"; classid stays null then, which is what lets the upload task reach
	 * its homework branch.
	 */
	boolean isHomework = false;
	
	/**
	 * Non-null for types "syllabus" and "class"; the upload task checks it before isHomework.
	 */
	String classid = null;
	
	boolean isSyllabus = false;
	
	/**
	 * Holds the chooser's URI; the upload reads from it only when _file is null and there is no
	 * photo path.
	 */
	Uri uri;
	
	/**
	 * Set when the choice is a readable local file or camera photo, and cleared for content URIs
	 * so the upload falls back to uri.
	 */
	File _file;
	
	/**
	 * Used both as a menu constant and as a view id passed to findViewById after a file is
	 * accepted.
	 */
	public static final int SAVE_MENU = 11;   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An unknown or absent type sets none of the flags, so an upload later ends in the "don't
		// know where to put it" error.
		String typ = getIntent().getStringExtra("type");
		if("syllabus".equals(typ)){
			classid = getIntent().getStringExtra("id");
			isSyllabus = true;
			App.getTracker(this).trackPageView(this,"files/classes/syllabus-upload");
		}else if("class".equals(typ)){
			classid = getIntent().getStringExtra("id");
			isSyllabus = false;
			App.getTracker(this).trackPageView(this,"files/classes/upload");
		}else if("homework".equals(typ)){
			isHomework = true;
			App.getTracker(this).trackPageView(this,"files/homework/upload");
		}
		if(App.isDebug)
			Log.d(LOG_TAG,"UploadFileLaunched: classid="+classid+"\nisyllabus="+isSyllabus+"\nisHomework="+isHomework);
		
		client = new DroidClient(this);
	}
	
	protected void setupContent(Bundle savedInstanceState) {
		// Offline, only a dialog is shown and no layout is set, so the buttons below never exist.
		if(!DroidClient.isOnline(this)){
			
			Dialog d = new AlertDialog.Builder(this).
					   setTitle("Check Network").
					   setMessage("To upload files, a strong network connection is required.")
					   .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		dialog.dismiss();
		                	}})
					   .create();
			d.show();
			
		}else{
		
			App.getTracker(this).trackPageView(this,"/files/upload-syllabus");
			
			NavDialogUtils.setContentView(this, R.layout.file_upload_fragment);
			
			Button uploadfilebtn = (Button) findViewById(R.id.uploadfile);
			ThemeHelper.themeBlueButton(uploadfilebtn);
			
			uploadfilebtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					showChooser();
				}				
			});
			
			//determine whether a clickable camera option should be shown if there is a camera
			PackageManager pm = getPackageManager();
			// The camera row stays hidden unless a back or front camera is reported, and
			// onActivityResult recolors it only when visible.
			if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				LinearLayout b = (LinearLayout) findViewById(R.id.takePic);
				b.setVisibility(View.VISIBLE);
				b.setBackgroundDrawable(ThemeHelper.getPrimaryThemeHexTouchable(this));
				ImageView picIco = (ImageView)findViewById(R.id.picIco);
				picIco.setImageDrawable(BrasatoUtils.colorDrawable(R.drawable.ic_action_camera, Color.WHITE,this));
				b.setOnClickListener(new View.OnClickListener(){
					  @Override
					  public void onClick(View v) {
					      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					      // Skips the capture when no app can handle ACTION_IMAGE_CAPTURE, and
					      // skips it when the target file could not be created.
					      if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
					          File photoFile = null;
					          try {
					              photoFile = createImageFile();
					          } catch (IOException ex) {
					        	  Log.e(LOG_TAG,"faile to create a file:",ex);
					          }
					          if (photoFile != null) {
					              // With EXTRA_OUTPUT the camera writes into this file, so the
					              // path kept in mCurrentPhotoPath is how the result is found
					              // later.
					              takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					                      Uri.fromFile(photoFile));
					              startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
					          }
					      }
					  }
					});
			}	
		}
	}
	
	/**
	 * Non-null means the current selection is a camera photo; the upload then reduces and sends
	 * this file instead of uri or _file.
	 */
	String mCurrentPhotoPath;
	
	/**
	 * Builds a unique temp JPEG in the public pictures directory, e.g.
	 * JPEG_<timestamp>_<random>.jpg, and records its path.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    @SuppressWarnings("deprecation")
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // remember where the camera will write the picture
	    mCurrentPhotoPath = image.getAbsolutePath();
	    return image;
	}
	
	
	//file uri stuff
	
	private void showChooser() {
		// Use the GET_CONTENT intent from the utility class
		Intent target = FileUtils.createGetContentIntent();
		// Create the chooser Intent
		Intent intent = Intent.createChooser(
				target, "Choose a File");
		// With no app to handle the chooser, the exception is swallowed and nothing happens.
		try {
			startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);		
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Builds a JSON item for the selection; an empty item means nothing was selected and the
	 * method returns early.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// we have a file in either a file: or content: uri
		JSONObject item = new JSONObject();
		
		switch (requestCode) {
		// A cancelled capture, or a photo path lost with the activity, builds no item.
		case REQUEST_IMAGE_CAPTURE: {
			if(resultCode != RESULT_OK || mCurrentPhotoPath == null){
				mCurrentPhotoPath = null;
				break;
			}
			if(App.isDebug)Log.d(LOG_TAG,"Got a picture at:"+this.mCurrentPhotoPath);
			
			// Asks the media scanner to index the new photo so it becomes visible to other apps.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			
			item = getItemFromFile(f);
			_file = f;
			
			break;
		}
				
		case FILECHOOSER_REQUEST_CODE:
			// If the file selection was successful
			if (resultCode == RESULT_OK) {
				// Clears any earlier photo path so the upload reads from uri or _file instead of
				// the old picture.
				mCurrentPhotoPath = null;
				if (data != null) {
					if(App.isDebug)Log.d(LOG_TAG,"Data not null returning from filechooser!");
					// Get the URI from aFileChooser
					uri = data.getData();
					// f is used only for a non-content scheme; for content URIs metadata comes
					// from the resolver query instead.
					File f = FileUtils.getFile(this,uri);
					try {
						item.put("_groupId",1);						
					} catch (JSONException e2) {
					}
					// A file: URI with a resolvable File is read directly, so _file is kept and
					// getItemFromFile fills t, s, d, c and _path.
					if(f != null && !uri.getScheme().equals("content")){
						// Get the File path from the Uri
						try {
							if(App.isDebug)Log.d(LOG_TAG,"File is not null!");							
							String path = FileUtils.getPath(this, uri);
							Toast.makeText(this, "File Selected: " + path, Toast.LENGTH_LONG).show();
							item = getItemFromFile(f);
							_file = f;
						} catch (Exception e) {
							Log.e(LOG_TAG, "File select error", e);
						}	
					}else{
						// Content URIs get name and size from the provider's OpenableColumns, and
						// the bytes are later streamed from uri.
						_file = null;
						// now get more metadata
						Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
						/*
						* Get the column indexes of the data in the Cursor,
						* move to the first row in the Cursor, get the data,
						* and display it.
						*/
						int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
						returnCursor.moveToFirst();
						if(App.isDebug)Log.d(LOG_TAG, "Name:" + returnCursor.getString(nameIndex) + "  size:"+ Long.toString(returnCursor.getLong(sizeIndex)));
						if(App.isDebug)Log.d(LOG_TAG, "ContentType:"+getContentResolver().getType(uri));
						try {
							String name = returnCursor.getString(nameIndex);
							String contentType = getContentResolver().getType(uri);
							// When the provider reports no MIME type, it is guessed from the
							// lower-cased display name.
							if(contentType == null){
								contentType = FileUtils.getMimeType(name.toLowerCase());
								if(App.isDebug)Log.d(LOG_TAG, "ContentType:"+contentType);
							}
							// "s" holds the provider's size, so the size check below works the
							// same as for local files.
							item.put("s", returnCursor.getLong(sizeIndex));	
							item.put("t", name);
							item.put("_name", name);
							item.put("c", contentType);
							item.put("_name", item.opt("t"));
							returnCursor.close();
							} catch (JSONException e) {
								e.printStackTrace();
								returnCursor.close();
							}						
						}						
					}
				}
			break;
		default:
            break;
		}
		// A cancelled capture or chooser, or an unknown request code, leaves the item empty, so
		// the current selection and screen stay as they are.
		if(item.length() == 0) return;
		if(App.isDebug)Log.d(LOG_TAG,"File size is "+item.optInt("s"));
		// For example, a 7,000,000-byte file exceeds 6,000,000, so only the dialog shows and file
		// and haveFile are not changed.
		if(item.optInt("s") > MAX_FILE_SIZE){ 
			FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
			AlertDialogFragment.newInstance("File Too Big", "Only files less than 6MB are allowed to be uploaded.").show(ftm, "dialog");
		}
		else{
			// The accepted item becomes the one that saveFile and the upload task read.
			file = item;
			// The preview reuses the class resource row layout, filled from the same item keys.
			View v = (CheckableFrameLayout) getLayoutInflater().inflate(R.layout.teacher_class_resource_list_item, null);
			TeacherClassResourceListItemAdapter.drawResourceView(v, item, false);
			
			//show the file we chose on the screen
			LinearLayout imgprevhldr = (LinearLayout) findViewById(R.id.file_preview);
			imgprevhldr.removeAllViews();
			imgprevhldr.addView(v);
			imgprevhldr.setVisibility(View.VISIBLE);
		
			Button uploadfilebtn = (Button) findViewById(R.id.uploadfile);
			//turn the choose button from blue to gray
			ThemeHelper.themeGrayButton(uploadfilebtn);
			uploadfilebtn.setText("Select a Different File");
			
			LinearLayout b =(LinearLayout) findViewById(R.id.takePic);
			if(b.getVisibility() == View.VISIBLE){
				b.setBackgroundDrawable(ThemeHelper.getGrayThemedHexTouchable(this));
				ImageView picIco = (ImageView)findViewById(R.id.picIco);
				picIco.setImageDrawable(BrasatoUtils.colorDrawable(R.drawable.ic_action_camera, ThemeHelper.getPrimaryThemeHex(this),this));
			}
			// Must be set before invalidateOptionsMenu, because onCreateOptionsMenu checks it when
			// rebuilding the menu.
			haveFile = true;
			
			//invalidate the options menu to get the save action back.
			invalidateOptionsMenu();
			View addhwk = findViewById(SAVE_MENU);
			if(addhwk != null)
				addhwk.setVisibility(View.VISIBLE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the item for a local file: "t" and "_name" are the file name, "s" its length, "d" its
	 * last-modified time in UTC, "c" its MIME type and "_path" its path.
	 */
	private JSONObject getItemFromFile(File f) {
		JSONObject titem = new JSONObject();
		try {
			titem.put("t", f.getName());
			titem.put("s", f.length());
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(f.lastModified()));
			titem.put("d", BrasatoUtils.getUTCdate(cal));
			titem.put("c", FileUtils.getMimeType(f));
			//for verification of the file later...
			titem.put("_path", f.getPath());
			titem.put("_name", f.getName());
			titem.put("_groupId",1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return titem;
	}

	/**
	 * Before a file is accepted nothing is inflated, so no save action exists yet.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        if(haveFile)
        	inflater.inflate(R.menu.options_menu_save_only, menu);
        return super.onCreateOptionsMenu(menu);
        
	}
	
	@Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // findItem returns null while the save menu is not inflated, so the listener is attached
        // only after a file is chosen.
        MenuItem saveActionItem = menu.findItem(R.id.options_menu_save);
        if(saveActionItem != null) {
            View saveActionView = saveActionItem.getActionView();
            saveActionView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                    	saveFile();
                    }
            });
            themifyMenuItem(saveActionView);
        }
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Relies on file having been set by onActivityResult; it is reached only through the save
	 * action, which exists only then.
	 */
	void saveFile(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		frag = SpinnerDialogFragment.newInstance(null, "Uploading file");
		frag.show(ft, "dialog");
		
		//set description of file
		try {
			EditText filedescription = (EditText) findViewById(R.id.filedescription);
			if(App.isDebug) Log.d(LOG_TAG,"File Description:"+filedescription.getText().toString());
			if(!BrasatoUtils.isBlankString(filedescription.getText().toString())){
				// A blank description falls back to the "t" value of the chosen item.
				file.put("_disp", filedescription.getText().toString());
			}else
				file.put("_disp", file.opt("t"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//do the work asynchronously
		new AddPrivateFileTask().execute();
	}
	
	/**
	 * Returns "SUCCESS", "FILETOOBIG", "nonetwork", "ERROR" or the client's message, and
	 * onPostExecute picks the dialog or finish from that string.
	 */
	private class AddPrivateFileTask extends AsyncTask<String, Void, String> {
		/**
		 * Shown for "ERROR" and for any unrecognized result; the catch blocks replace it with the
		 * exception message.
		 */
		String error_msg = "Please try again";
		@Override
		protected String doInBackground(String... params) {
		
			RestClient httpclient = new RestClient();
			HttpPost httpost = new HttpPost(App.syncUri + "private-files");
			// The user token from UsersStore is sent in an OAuth Authorization header.
			httpost.setHeader("Authorization", "OAuth " + UsersStore.getUserToken(UploadFileAbstractActivity.this));
					
			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("av", BrasatoUtils.getVersion(UploadFileAbstractActivity.this));
				jsonobj.put("c",file.opt("c"));
				jsonobj.put("n",file.opt("_name"));
				jsonobj.put("t",file.opt("_disp"));
				
				if(App.isDebug)Log.d(LOG_TAG,"Passing file details:"+jsonobj);
				
				// The order matters: a photo path wins, then a content uri when _file is null,
				// then _file.
				if(mCurrentPhotoPath != null){
					String p = getReduceedImage(mCurrentPhotoPath);
					// getReduceedImage returns null when decoding fails with an IOException, so
					// the upload stops before any request.
					if(p == null) return "ERROR";
					jsonobj.put("p", p);
				}else if(_file == null){
					jsonobj.put("p",MyhwFileUtils.base64encode(UploadFileAbstractActivity.this.getContentResolver().openInputStream(uri)));
				}else
					jsonobj.put("p",MyhwFileUtils.base64encode(new FileInputStream(_file)));
				
				StringEntity se = new StringEntity(jsonobj.toString(),HTTP.UTF_8);
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				
				if(App.isDebug)
					Log.d(LOG_TAG, "sending request:"+httpost.getURI()+"-dt:"+UsersStore.getDeviceToken(UploadFileAbstractActivity.this));
				
				if(App.isDebug)Log.d(LOG_TAG, "payload="+jsonobj.toString());
				
				client.executeRequest(httpclient,httpost);
				
				// a response that can't be handled as JSON is reported as the file being too large
				try {
					// Parsed before the status check, so a non-JSON body with any status, for
					// example an HTML error page, returns "FILETOOBIG".
					JSONObject resp = new JSONObject(httpclient.getResponse());
					if (httpclient.getStatusCode() == 200)
					{
						
						//now we have the response, put it to the class we're adding it!
						if(App.isDebug)
							Log.d(LOG_TAG,"UploadedFile: classid="+classid+"\nisyllabus="+isSyllabus+"\nisHomework="+isHomework);
						// Class uploads are checked first; the reply goes to "syf" for a syllabus
						// or is appended to the "fi" array, which is created if absent.
						if(classid != null){
							JSONObject clz = MyHwStore.getClassById(UploadFileAbstractActivity.this, classid);
							if( isSyllabus){
								clz.put("syf",resp);
							}else{
								JSONArray filelist = clz.optJSONArray("fi");
								if(filelist == null) filelist = new JSONArray();
								filelist.put(resp);
								clz.put("fi",filelist);
							}
							App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"files/class/upload/success");
							MyHwStore.updateClass(UploadFileAbstractActivity.this, clz);	
							return "SUCCESS";
						}else if(isHomework){
							// The reply is added to AddHomeworkFragment's static list; when that
							// list is null the file is uploaded but dropped, and SUCCESS is still
							// returned.
							if(AddHomeworkFragment.filesList != null){
								AddHomeworkFragment.filesList.put(resp);
							}else{
								if(App.isDebug)Log.d(LOG_TAG,"homework files list is null...ignoring file!");
								App.getTracker(UploadFileAbstractActivity.this).trackEvent(UploadFileAbstractActivity.this,"homework-fileslist", "isNull");
							}
							
							App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"files/homework/upload/success");
							return "SUCCESS"; 
						}else{
							// Reached when the type extra set neither classid nor isHomework.
							error_msg = "Uploaded file but don't know where to put it";
							return "ERROR";
						}
					}else if (httpclient.getStatusCode() == 413){
						return "FILETOOBIG";
					}else{
						if(App.isDebug)Log.d(LOG_TAG, "response" + httpclient.getResponse());
						// Any other status returns the client's message, which onPostExecute does
						// not match, so error_msg is shown, still "Please try again" here.
						return httpclient.getMessage();
					}
				} catch (JSONException je) {
					return "FILETOOBIG";
				}
			
			} catch (UnsupportedEncodingException uee) {
				// Each caught failure keeps its message for the dialog; only the no-network case
				// skips tracking and gets its own result string.
				uee.printStackTrace();
				error_msg = uee.getMessage();
				App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"/file/upload/failed");
				return "ERROR";
			} catch (JSONException e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"/file/upload/failed");
				return "ERROR";
			} catch (FileNotFoundException fnf){
				fnf.printStackTrace();
				error_msg = fnf.getMessage();
				App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"/file/upload/failed");
				return "ERROR";
			} catch (HttpHostConnectException hhce) {
				hhce.printStackTrace();
				error_msg = hhce.getMessage();
				App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"/file/upload/failed");
				return "ERROR";
			} catch (DroidClient.ServiceIssuesException e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				App.getTracker(UploadFileAbstractActivity.this).trackPageView(UploadFileAbstractActivity.this,"/file/upload/failed");
				return "ERROR";
			} catch (DroidClient.NoNetworkException e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				return "nonetwork";
			}
		}
	
		
		@Override
		protected void onPostExecute(String result) {
			// dismissAllowingStateLoss avoids an exception when the activity state was already
			// saved while the task ran.
			if(frag!= null)
				frag.dismissAllowingStateLoss();
			
			// Only success closes the activity; every failure keeps the screen so the user can try
			// again.
			if("SUCCESS".equals(result)){
				finish();
			}else{
				if("FILETOOBIG".equals(result)){
					FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
					AlertDialogFragment.newInstance("File Too Large", "This file is too large to upload.  Try a smaller file.").show(ftm, "dialog");
				}else{
					// Replaces the exception message with a fixed hint before the generic error
					// dialog.
					if("nonetwork".equals(result)){
						error_msg = "Check your internet connection.";
					}
					FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
					AlertDialogFragment.newInstance("Error Uploading File", error_msg).show(ftm, "dialog");
				}
			}
			
		}
	}
	
	/**
	 * Returns the photo's bytes as passed through MyhwFileUtils.base64encode, reduced and rotated
	 * first when a side exceeds the limits, or null on an IOException.
	 */
	public static String getReduceedImage(String currentPhotoPath) {
		
		if(App.isDebug)Log.d(LOG_TAG,"Reducing file (if necessary):"+currentPhotoPath);
		
		File tfile = new File(currentPhotoPath);
		String ret = null;
		
		// For example, a 1600x1200 photo is within 2000x3500 and is sent unchanged; a 4000x3000
		// one goes through the scaler.
		int max_width = 2000, max_height = 3500;
		try
		{
			//read only the image bounds first
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

						
			//Returns null, sizes are in the options variable
			BitmapFactory.decodeFile(tfile.getPath(), options);
			int width = options.outWidth;
			int height = options.outHeight;
			if((width > max_width || height > max_height)){
				Bitmap bmp;
				ExifInterface exif = new ExifInterface(tfile.getPath());
				String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				
				// The EXIF orientation values 6, 3 and 8 map to 90, 180 and 270 degrees; any other
				// value leaves the image unrotated.
				int degreeToRotate = 0;
		        if("6".equals(orientation)) {degreeToRotate = 90;}
		        else if ("3".equals(orientation)) {degreeToRotate = 180;}
		        else if ("8".equals(orientation)) {degreeToRotate = 270;} // Tilt left
		        
		        // if we are rotated at a sideways angle, then scale for the height rather than width.
				int scaleWidth = max_width;
		        // For example, a 4000x3000 photo tagged "6" gets 3500 instead of 2000 as the
		        // scaler's width limit, because it is rotated by 90 degrees afterwards.
		        if(degreeToRotate == 90 || degreeToRotate == 270){
		        	scaleWidth = max_height;
		        }
				bmp = new BitmapScaler(tfile, scaleWidth).getScaled();
				// The rotation is applied to the pixels because the JPEG written below carries no
				// EXIF orientation of its own.
				if(degreeToRotate > 0){
					Matrix mat = new Matrix();
					mat.preRotate(degreeToRotate);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// Re-encoding at JPEG quality 90 means a reduced photo's bytes always differ from
				// the file on disk.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				byte[] b = baos.toByteArray(); 
				ret = MyhwFileUtils.base64encode(new ByteArrayInputStream(b));
				if(App.isDebug)Log.d(LOG_TAG,"Returning reduced image size = "+ret.length()*2);
				
			}else{
				Bitmap bmp;
				bmp = BitmapFactory.decodeFile(tfile.getPath());
				
				// just convert to base64 if smaller than max size.
				ret = MyhwFileUtils.base64encode(new FileInputStream(tfile));
				
				if(App.isDebug)Log.d(LOG_TAG,"Returning original image size = "+ret.length()*2);
				
			}
				
		}catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Failed to decode",e);
		}
		return ret;
		
	}
	
}
