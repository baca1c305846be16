/*
 * Lets the user pick a file through a chooser or take a photo with the camera, builds a JSON
 * description of it, shows a preview, and uploads its encoded contents to the "private-files"
 * endpoint. The upload runs in a background AsyncTask, and the returned JSON is attached to a
 * class, a homework list or an event list, chosen by the "type" extra read in onCreate. Calls must
 * come in a set order: onCreate sets the target flags, onActivityResult fills fileInfo and enables
 * the upload menu item, and uploadSelectedFile adds "_disp" before starting the task. The shared
 * fields decide which source the task reads: mCurrentPhotoPath for a camera photo, selectedUri
 * when selectedFile is null, otherwise selectedFile.
 */
package com.renlavel.files;

import app.common.AppUtils;
import app.common.ApiClient;
import app.common.ApiResponse;
import app.common.ColoredTitleBuilder;
import app.dialog.AlertDialogFragment;
import app.dialog.IndeterminateProgressDialogFragment;
import app.planner.HomeworkStore;
import app.planner.UserStore;
import classes.ui.ClassResourceAdapter;
import fileutils.FileUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.renlavel.AdsActivity;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.events.EnsureEventActivity;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.ScaledBitmapLoader;
import com.renlavel.ui.ThemeColors;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ImageButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current selection and upload target as instance fields that onActivityResult writes
 * and UploadTask reads.
 */
public class UploadFileActivity extends AdsActivity {
	private static final String logTag = UploadFileActivity.class.getName();
	/**
	 * The two request codes must differ, since onActivityResult branches on them to tell a chooser
	 * result from a camera result.
	 */
	private static final int FILE_SELECT_CODE = 6384;
	private static final int IMAGE_CAPTURE_CODE = 6385;
	/**
	 * Compared against the "s" size in bytes, so a 6,000,001-byte file shows the too-big dialog
	 * and a 6,000,000-byte file is accepted.
	 */
	int maxFileBytes = 6000000;
	/**
	 * Read by onCreateOptionsMenu, so the upload action only appears after a selection calls
	 * invalidateOptionsMenu.
	 */
	boolean hasSelectedFile = false;
	Uri selectedUri;
	/**
	 * Set only when a selection of 1 to maxFileBytes bytes is accepted; UploadTask reads its "c",
	 * "_name" and "_disp" keys.
	 */
	JSONObject fileInfo;
	ApiClient httpClient;
	/**
	 * Target flags taken from the "type" extra; UploadTask checks classId first, then isHomework,
	 * then isEvent.
	 */
	boolean isHomework = false;
	boolean isEvent = false;
	String classId = null;
	boolean isSyllabus = false;
	IndeterminateProgressDialogFragment progressDialog;
	/**
	 * When non-null, the camera photo is the selection and the upload sends a reduced copy of it
	 * instead of selectedFile or selectedUri; it is saved in the instance state so it survives
	 * recreation while the camera app runs.
	 */
	String mCurrentPhotoPath;
	/**
	 * Null when the chooser returned a content URI, in which case the upload streams from
	 * selectedUri.
	 */
	File selectedFile;

	/**
	 * Creates an empty ".jpg" in the public Pictures directory for the camera to write into and
	 * records its path in mCurrentPhotoPath, so onActivityResult can find the photo without
	 * reading the result intent.
	 */
	private File createImageFile() throws IOException {
		// create a file to save the image

		// allow file:// URIs to be handed to the camera app
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				// Invoked as a static method (null receiver); any failure is only printed and file
				// creation carries on.
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile adds a generated number between the "JPEG_yyyyMMdd_HHmmss_" prefix and
		// the suffix, so two shots in the same second still get distinct names; it throws
		// IOException if the directory can't be written, which the caller logs.
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Name, size, UTC modified time and MIME type go under the short keys that bindItemView reads.
	 * The underscored keys are local only.
	 */
	private JSONObject buildFileInfo(File aFile) {
		JSONObject info = new JSONObject();
		try {
			info.put("t",aFile.getName());
			// File.length gives 0 for a missing file, and onActivityResult treats a size of 0 as
			// no selection.
			info.put("s",aFile.length());
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(aFile.lastModified()));
			// The last-modified millis go through a Calendar because formatCalendarUtc takes one.
			info.put("d", AppUtils.formatCalendarUtc(c));
			String ctype =FileUtils.getMimeType(aFile);
			info.put("c",ctype);
			info.put("_path", aFile.getPath());
			info.put("_name", aFile.getName());
			// Same group value that the content-URI branch of onActivityResult sets.
			info.put("_groupId", 1);

		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
				
		return info;
	}

	/**
	 * Encodes an image file, scaling it down and rotating it upright when it is
	 * larger than 2000x3500.
	 */
	public static String encodeReducedImage(String filePath) {
		if (App.debugLogging)
			Log.d(logTag, "Reducing file (if necessary):" + filePath);
		String filestring = null;

		BitmapFactory.Options o = null;
		File file = new File(filePath);

		try {
			o = new BitmapFactory.Options();
			// With inJustDecodeBounds only the dimensions are read and no pixels are allocated; if
			// decoding fails the sizes stay negative, so the original-file branch is taken.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(file.getPath(), o);
			int imageHeight = o.outHeight;
			int imageWidth = o.outWidth;

			int maxSize = 2000;
			int maxHeight = 3500;
			// Example: a 4000x3000 photo has width 4000 > 2000 and is reduced; a 1800x3000 image
			// passes both limits and is encoded unchanged.
			if (imageWidth > maxSize || imageHeight > maxHeight) {
				int orientation = 0;
				// check to see if we need to rotate the image
				ExifInterface exif = new ExifInterface(file.getPath());
				String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				// EXIF orientation values 6, 3 and 8 map to clockwise turns of 90, 180 and 270;
				// any other value, or a missing tag, leaves 0 and no rotation.
				if ("6".equals(orientString)) {
					orientation = 90;
				} else if ("3".equals(orientString)) {
					orientation = 180;
				} else if ("8".equals(orientString)) {
					orientation = 270;
				}

				// a rotated image is limited by the max height instead
				if (orientation == 90 || orientation == 270) {
					// For a sideways image the stored width becomes the height once rotated, so
					// the loader gets the 3500 limit; a 4000x3000 photo tagged 6 is loaded with
					// limit 3500 and then turned 90 degrees.
					maxSize = maxHeight;
				}

				ScaledBitmapLoader training = new ScaledBitmapLoader(file, maxSize);
				Bitmap trainingBitmap = training.getBitmap();
				if (orientation > 0) {
					Matrix matrix = new Matrix();
					matrix.preRotate(orientation);
					// createBitmap with the matrix returns a new rotated bitmap; the filter flag
					// smooths the resampling.
					trainingBitmap = Bitmap.createBitmap(trainingBitmap, 0, 0, trainingBitmap.getWidth(), trainingBitmap.getHeight(), matrix, true);

				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Always re-encoded as JPEG at quality 90, whatever the source format.
				trainingBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

				byte[] databytes = bos.toByteArray();
				// The compressed bytes are wrapped in a stream because encodeStream takes a
				// stream.
				ByteArrayInputStream bis = new ByteArrayInputStream(databytes);

				filestring = MyhwFileUtils.encodeStream(bis);
				if (App.debugLogging)
					Log.d(logTag, "Returning reduced image size = " + filestring.length() * 2);

			} else {
				// Small enough images are sent as their original file bytes, with no rotation or
				// recompression.
				FileInputStream fis = new FileInputStream(file);

				BitmapFactory.decodeFile(file.getPath());
				filestring = MyhwFileUtils.encodeStream(fis);
				if (App.debugLogging)
					Log.d(logTag, "Returning original image size = " + filestring.length() * 2);

			}
		} catch (IOException ex) {
			// An IOException, for example from reading EXIF or opening the file, makes the method
			// return null, which UploadTask turns into a "Could not read the photo" error.
			ex.printStackTrace();
			Log.e(logTag, "Failed to decode", ex);
		}

		return filestring;

	}

	private void openFileChooser() {
		// Wraps the get-content intent in a system chooser; if no app can handle it, the exception
		// is swallowed and nothing happens.
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "Choose a File");
		try {
			startActivityForResult(intent, FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			// no app can pick a file
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Starts empty, so a cancelled or unknown result has "s" 0 and falls through below without
		// changing the current selection.
		JSONObject info = new JSONObject();
		switch (requestCode) {
		case IMAGE_CAPTURE_CODE:
			if (resultCode != RESULT_OK) {
				// Cleared on cancel so the upload no longer treats the photo as the selection.
				mCurrentPhotoPath = null;
				break;
			}
			if (App.debugLogging)
				Log.d(logTag, "Got a picture at:" + mCurrentPhotoPath);
			// Broadcasts the new file to the media scanner so the photo shows up in gallery apps.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mCurrentPhotoPath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
			// If the camera wrote nothing, the file length is 0 and the photo is not accepted
			// below.
			info = buildFileInfo(f);
			selectedFile = f;

			break;
		case FILE_SELECT_CODE:
			if (resultCode == RESULT_OK) {
				// A chooser result replaces any photo; clearing the path makes the upload read
				// selectedFile or selectedUri.
				mCurrentPhotoPath = null;
				if (data != null) {
					if (App.debugLogging)
						Log.d(logTag, "Data not null returning from filechooser!");
					selectedUri = data.getData();
					File aFile = FileUtils.getFile(this, selectedUri);
					try {
						info.put("_groupId", 1);
					} catch (JSONException ex) {
					}

					// A content URI always goes through the resolver even when a File could be
					// resolved; the File branch is used only for other schemes.
					if (aFile == null || selectedUri.getScheme().equals("content")) {
						selectedFile = null;
						// Name and size come from the first row of the provider's OpenableColumns.
						Cursor returnCursor = getContentResolver().query(selectedUri, null, null, null, null);
						/*
						 * Get the column indexes of the data in the Cursor and move to the first row in the Cursor.
						 */
						int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
						returnCursor.moveToFirst();

						if (App.debugLogging)
							Log.d(logTag, "Name:" + returnCursor.getString(nameIndex) + "  size:" + Long.toString(returnCursor.getLong(sizeIndex)));
						String ctype = null;
						if (App.debugLogging)
							Log.d(logTag, "ContentType:" + getContentResolver().getType(selectedUri));

						try {
							String fname = returnCursor.getString(nameIndex);
							ctype = getContentResolver().getType(selectedUri);
							// When the provider reports no type, it is guessed from the lowercased
							// name; for example "Notes.PDF" is looked up as "notes.pdf".
							if (ctype == null) {
								ctype = FileUtils.getMimeTypeForName(fname.toLowerCase());
								if (App.debugLogging)
									Log.d(logTag, "ContentType:" + ctype);
							}
							info.put("s",returnCursor.getLong(sizeIndex));
							info.put("t",fname);
							info.put("_name", fname);

							info.put("c",ctype);
							// Overwrites "_name" with the same value just stored under "t".
							info.put("_name", info.opt("t"));

						} catch (JSONException ex1) {
							ex1.printStackTrace();
						}
						returnCursor.close();

					} else {
						try {
							if (App.debugLogging)
								Log.d(logTag, "File is not null!");
							Toast.makeText(this, "File Selected: " + FileUtils.getPath(this, selectedUri), Toast.LENGTH_LONG).show();

							// Builds the same key set as a camera photo, read from the resolved
							// file on disk.
							info = buildFileInfo(aFile);
							selectedFile = aFile;
						} catch (Exception ex) {
							// A failure here leaves info without "s", so the selection is ignored
							// below.
							Log.e(logTag, "File select error", ex);

						}
					}
				}

			}
		}
		if (App.debugLogging)
			Log.d(logTag, "File size is " + info.optInt("s"));

		// optInt reads the byte size; over the limit a dialog is shown and the previous fileInfo
		// is kept, and a size of 0 changes nothing.
		if (info.optInt("s") > maxFileBytes) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			AlertDialogFragment alertDialog = AlertDialogFragment.newInstance("File Too Big", "Only files less than 6MB are allowed to be uploaded.");
			alertDialog.show(ft, "dialog");
		} else if (info.optInt("s") > 0) {
			fileInfo = info;
			View v = getLayoutInflater().inflate(R.layout.listitem_file, null);
			// The preview row is bound from the same short keys that buildFileInfo and the content
			// branch fill in.
			ClassResourceAdapter.bindItemView(v, info, false);
			((LinearLayout) findViewById(R.id.file_fields)).setVisibility(ViewGroup.VISIBLE);
			ViewGroup g = (LinearLayout) findViewById(R.id.file_preview);
			g.removeAllViews();
			g.addView(v);
			Button specifyButton = (Button) findViewById(R.id.buttonSelectFile);
			specifyButton.setText("Select a Different File");
			hasSelectedFile = true;
			// Rebuilds the options menu, so onCreateOptionsMenu now inflates the upload action.
			invalidateOptionsMenu();

			View v_1 = findViewById(11);
			if (v_1 != null) {
				v_1.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentPhotoPath = null;

		// "syllabus" and "class" both read the "id" extra into classId; a missing or unknown type
		// sets no target, and a later upload ends with the "don't know where to put it" error.
		String type = getIntent().getStringExtra("type");
		if ("syllabus".equals(type)) {
			classId = this.getIntent().getStringExtra("id");
			isSyllabus = true;
			App.getTracker(this).trackPageView(this, "files/classes/syllabus-upload");
		} else if ("class".equals(type)) {
			classId = this.getIntent().getStringExtra("id");
			isSyllabus = false;
			App.getTracker(this).trackPageView(this, "files/classes/upload");
		} else if ("homework".equals(type)) {
			isHomework = true;
			App.getTracker(this).trackPageView(this, "files/homework/upload");
		} else if ("event".equals(type)) {
			isEvent = true;
			App.getTracker(this).trackPageView(this, "files/event/upload");
		}
		if (App.debugLogging)
			Log.d(logTag, "UploadFileLaunched: classid=" + classId + "\nisyllabus=" + isSyllabus + "\nisHomework=" + isHomework);
		// Created before setupViews because UploadTask uses it for the request.
		httpClient = new ApiClient(this);
		setupViews(savedInstanceState);
		applyToolbarStyle();
		setToolbarTitle("Upload File");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// Runs again on each invalidateOptionsMenu; without a selection the upload item is absent.
		if (hasSelectedFile)
			inflater.inflate(R.menu.upload_file, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menuitem_add_class);
		if (item != null) {
			// A custom action view receives its own clicks, so the upload listener is attached
			// here on each menu preparation.
			View view = MenuItemCompat.getActionView(item);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					uploadSelectedFile();
				}
			});
			BaseActivity.themifyMenuItem(view);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		if (savedInstanceState.getString("mCurrentPhotoPath") != null) {
			// Only the photo path is carried across recreation; the shown code saves no other
			// selection state.
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
			if (App.debugLogging)
				Log.d(logTag, "Restoring mCurrentPhotoPath state:" + mCurrentPhotoPath);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (mCurrentPhotoPath != null) {
			if (App.debugLogging)
				Log.d(logTag, "Saving mCurrentPhotoPath state");
			savedInstanceState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		}
	}

	void uploadSelectedFile() {
		// uploadSelectedFile needs fileInfo to be set; the menu item that calls it only exists
		// after a selection has been accepted.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Dismissed in showResult whatever the outcome.
		progressDialog = IndeterminateProgressDialogFragment.newInstance(null, "Uploading file");
		progressDialog.show(ft, "dialog");

		try {
			if (App.debugLogging)
				Log.d(logTag, "File Description:" + ((EditText) findViewById(R.id.editFileName)).getText().toString());
			// A blank description falls back to the file name already in fileInfo.
			if (!AppUtils.isBlank(((EditText) findViewById(R.id.editFileName)).getText().toString()))
				fileInfo.put("_disp", ((EditText) findViewById(R.id.editFileName)).getText().toString());
			else
				fileInfo.put("_disp", fileInfo.opt("_name"));
		} catch (JSONException ex) {
			ex.printStackTrace();

		}

		UploadTask task = new UploadTask();
		// Runs on the thread pool executor rather than AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void setupViews(Bundle savedInstanceState) {
		// When offline, only the dialog is shown: the layout is not inflated and no buttons are
		// wired.
		if (!ApiClient.isNetworkAvailable(this)) {
			new ColoredTitleBuilder(this).setTitle("Check Network").setMessage("To upload files, a strong network connection is required.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		} else {
			App.getTracker(this).trackPageView(this, "/files/upload");
			setContentView(R.layout.activity_upload_file);
			final Button specifyButton = (Button) findViewById(R.id.buttonSelectFile);
			ThemeColors.styleButton(specifyButton);
			specifyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without storage permission it requests the permission instead of opening the
					// chooser.
					if (hasPermission(Build.VERSION_CODES.M, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						openFileChooser();
					} else {
						ActivityCompat.requestPermissions((Activity) v.getContext(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 7382);
					}
				}
			});

			// Check if this device can take us a photo
			PackageManager packageManager = this.getPackageManager();
			// The camera button stays hidden unless the device reports a back or front camera.
			if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
				ImageButton shootPhotoButton = (ImageButton) findViewById(R.id.shootPhoto);
				shootPhotoButton.setVisibility(View.VISIBLE);
				shootPhotoButton.setImageDrawable(AppUtils.tintDrawable(R.drawable.navigation_camera, ThemeColors.getPrimaryColor(this), this));
				shootPhotoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (hasPermission(Build.VERSION_CODES.M, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// create Intent to take a picture and return
							// control to the calling application
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// resolveActivity is null when no app handles image capture, and then
							// nothing happens.
							if (intent.resolveActivity(getPackageManager()) != null) {
								// Create the File where the photo should go
								File photoFile = null;
								try {
									photoFile = createImageFile();
								} catch (IOException ex) {
									// Error occurred while creating the File
									Log.e(logTag, "faile to create a file:", ex);
								}
								// Continue only if the File was successfully
								// created
								if (photoFile != null) {
									Uri photoURI = Uri.fromFile(photoFile);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
									startActivityForResult(intent, IMAGE_CAPTURE_CODE);
								}
							}
						} else {
							ActivityCompat.requestPermissions((Activity) v.getContext(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 7382);
						}
					}

				});
			}
		}
	}

	/**
	 * Builds and posts the upload request off the main thread, then returns a result token that
	 * showResult turns into finishing the activity or an alert dialog.
	 */
	private class UploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Shown for an ERROR result when no exception message replaces it.
		 */
		String errorMessage = "Please try again";

		protected String doInBackground(String... urls) {
			HttpPost post;
			ApiResponse response = new ApiResponse();
			// This value stays the result for any path that does not overwrite it.
			String atoken = "FILETOOBIG";
			post = new HttpPost(App.syncBaseUrl + "private-files");
			post.addHeader("Authorization", "OAuth " + UserStore.getUserToken(UploadFileActivity.this));

			// Payload keys: "av" app version, "c" MIME type, "n" file name, "t" display name, "p"
			// encoded contents.
			JSONObject payload = new JSONObject();
			try {
				payload.put("av", AppUtils.getAppVersion(UploadFileActivity.this));
				payload.put("c", fileInfo.opt("c"));
				payload.put("n", fileInfo.opt("_name"));
				payload.put("t", fileInfo.opt("_disp"));
				if (App.debugLogging)
					Log.d(logTag, "Passing file details:" + payload);

				// The source is chosen in priority order: the camera photo path, then the content
				// URI when selectedFile is null, then the file on disk.
				if (mCurrentPhotoPath != null) {
					String encoded = encodeReducedImage(mCurrentPhotoPath);
					if (encoded == null)
						throw new IOException("Could not read the photo");
					payload.put("p", encoded);
				} else if (selectedFile == null)
					payload.put("p", MyhwFileUtils.encodeStream(getContentResolver().openInputStream(selectedUri)));
				else
					payload.put("p", MyhwFileUtils.encodeStream(new FileInputStream(selectedFile)));
				// The whole encoded contents are held in one JSON string in memory before sending.
				post.setEntity(new StringEntity(payload.toString(), "UTF-8"));

				post.addHeader("Accept", "application/json");
				post.addHeader("Content-type", "application/json");
				if (App.debugLogging)
					Log.d(logTag, "sending request:" + post.getURI());

				if (App.debugLogging)
					Log.d(logTag, "payload=" + payload.toString());

				httpClient.fetch(response, post);
				try {
					// The body is parsed before the status is checked, so a non-JSON body skips
					// every branch below.
					JSONObject returnPayload = new JSONObject(response.getResponseBody());
					if (response.getStatusCode() == 200) {
						if (App.debugLogging)
							Log.d(logTag, "UploadedFile: classid=" + classId + "\nisyllabus=" + isSyllabus + "\nisHomework=" + isHomework);
						// A class upload replaces "syf" for a syllabus, or else appends to the
						// "fi" array, creating it if absent; for example, a class with 2 files
						// ends with 3, and the class is then saved with sync.
						if (classId != null) {
							JSONObject theClass = HomeworkStore.getClassById(UploadFileActivity.this, classId);
							if (isSyllabus) {
								theClass.put("syf", returnPayload);
							} else {
								JSONArray files = theClass.optJSONArray("fi");
								if (files == null) {
									files = new JSONArray();
								}
								files.put(returnPayload);
								theClass.put("fi", files);
							}
							App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "files/class/upload/success");
							HomeworkStore.saveClassWithSync(UploadFileActivity.this, theClass);
							atoken = "SUCCESS";
						} else if (isHomework) {
							// Goes into the homework screen's static list; when that list is null,
							// the result is kept in the single pendingFile field, which a later
							// upload overwrites.
							if (AddHomeworkFragment.filesList != null) {
								AddHomeworkFragment.filesList.put(returnPayload);
							} else {
								AddHomeworkFragment.pendingFile = returnPayload;
								if (App.debugLogging)
									Log.d(logTag, "homework files list is null...setting to tempfile file!");
								App.getTracker(UploadFileActivity.this).sendEvent(UploadFileActivity.this, "homework-fileslist", "isNull");
							}
							App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "files/homework/upload/success");

							atoken = "SUCCESS";

						} else if (isEvent) {
							// Same pattern as homework, using the event screen's static list and
							// pendingFile.
							if (EnsureEventActivity.files != null) {
								EnsureEventActivity.files.put(returnPayload);
							} else {
								EnsureEventActivity.pendingFile = returnPayload;
								if (App.debugLogging)
									Log.d(logTag, "event files list is null...setting to tempfile file!");
								App.getTracker(UploadFileActivity.this).sendEvent(UploadFileActivity.this, "event-fileslist", "isNull");
							}
							App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "files/event/upload/success");

							atoken = "SUCCESS";

						} else {
							atoken = "ERROR";
							errorMessage = "Uploaded file but don't know where to put it";
						}
					} else if (response.getStatusCode() == 413) {
						// A 413 status shows the too-large dialog.
						atoken = "FILETOOBIG";
					} else {
						if (App.debugLogging)
							Log.d(logTag, "response" + response.getResponseBody());
						// Any other status returns whatever getAccessToken gives, and showResult
						// shows any value other than SUCCESS, FILETOOBIG or nonetwork as an error
						// using errorMessage.
						atoken = response.getAccessToken();

					}
				} catch (JSONException e) {
					// a response that isn't JSON keeps the FILETOOBIG result
				}

			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				atoken = "ERROR";
				errorMessage = ex.getMessage();
				App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "/file/upload/failed");

			} catch (IOException ex) {
				ex.printStackTrace();
				atoken = "ERROR";
				errorMessage = ex.getMessage();
				App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "/file/upload/failed");

			} catch (JSONException ex) {
				ex.printStackTrace();
				atoken = "ERROR";
				errorMessage = ex.getMessage();
				App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "/file/upload/failed");

			} catch (ApiClient.ApiException ex) {
				ex.printStackTrace();
				atoken = "ERROR";
				errorMessage = ex.getMessage();
				App.getTracker(UploadFileActivity.this).trackPageView(UploadFileActivity.this, "/file/upload/failed");

			} catch (ApiClient.NoConnectionException ex) {
				ex.printStackTrace();
				// A missing connection returns "nonetwork", which showResult replaces with a
				// connection hint; unlike the other failures, it sends no failure page view.
				atoken = "nonetwork";
				errorMessage = ex.getMessage();
			}

			return atoken;

		}

		protected void showResult(String atoken) {
			// Dismissing with state loss allowed means the call does not fail if the activity
			// state has already been saved.
			if (progressDialog != null)
				progressDialog.dismissAllowingStateLoss();
			if ("SUCCESS".equals(atoken)) {
				// Success closes the activity, since the result has already been stored on its
				// target.
				UploadFileActivity.this.finish();
			} else if ("FILETOOBIG".equals(atoken)) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				AlertDialogFragment alertDialog = AlertDialogFragment.newInstance("File Too Large", "This file is too large to upload.  Try a smaller file.");
				alertDialog.show(ft, "dialog");
			} else {
				if ("nonetwork".equals(atoken))
					errorMessage = "Check your internet connection.";
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				AlertDialogFragment alertDialog = AlertDialogFragment.newInstance("Error Uploading File", errorMessage);
				alertDialog.show(ft, "dialog");
			}

		}

		@Override
		protected void onPostExecute(String atoken) {
			// onPostExecute runs on the main thread, where showResult works with dialogs and
			// finishes the activity.
			showResult(atoken);
		}
	}
}
