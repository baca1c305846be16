/*
 * Shows one attached file that is described by a JSON object passed in the launching intent. PDF
 * and ZIP content types get a download button, and every other type loads its URL in a WebView.
 * Downloads run in DownloadFileTask, which saves into external storage, reports percent progress
 * to downloadDialog and hands the saved path to AppUtils.openFile. The delete action checks which
 * fragment opened the screen. It then either drops the entry from AddHomeworkFragment.filesList in
 * memory, or runs a background task that rewrites the current class record and then finishes.
 * fileObject is parsed lazily and shared by all these paths.
 */
package com.renlavel.files;

import app.planner.HomeworkStore;

import app.classes.ui.ClassResourcesFragment;
import app.classes.ui.SyllabusFilesFragment;

import app.dialog.IndeterminateProgressDialogFragment;
import app.dialog.SpinnerDialogFragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brasato.widget.Button;
import com.brasato.widget.CustomToolbar;
import com.renlavel.App;
import com.renlavel.BaseActivity;
import com.renlavel.R;
import com.renlavel.classes.view.ClassDetailsActivity;
import com.renlavel.homework.AddHomeworkFragment;
import com.renlavel.ui.ThemeColors;

import app.common.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFileActivity extends BaseActivity {

	private static final String TAG = ViewFileActivity.class.getSimpleName();
	/**
	 * Created by startDownload and read by DownloadFileTask for progress updates and on
	 * completion; each new download replaces it.
	 */
	public SpinnerDialogFragment downloadDialog;
	private WebView webView;
	/**
	 * Keys read here are "u" (loaded or downloaded URL), "c" (content type), "t" (toolbar title)
	 * and "i" (id used to match entries on delete).
	 */
	JSONObject fileObject;
	private ProgressBar progressBar;

	/**
	 * Fully qualified class name of the opening fragment; the delete click compares it against
	 * three fragment class names to choose a removal path.
	 */
	String openingClass;

	/**
	 * Shown by the delete click; both delete tasks dismiss it when they complete.
	 */
	IndeterminateProgressDialogFragment deleteDialog;

	/**
	 * Parses only while fileObject is still null, so onCreate and the delete paths share one
	 * object; a malformed extra leaves it null and the next call tries again.
	 */
	void loadFileObject() {
		if (fileObject == null) {
			try {
				fileObject = new JSONObject(getIntent().getStringExtra("fileobj"));
			} catch (JSONException e) {
			}
		}

	}

	/**
	 * Passes the URL and the content type, in that order, as a String[]; downloadFile reads them
	 * as urls[0] and urls[1].
	 */
	void startDownload() {
		downloadDialog = SpinnerDialogFragment.newInstance(null, "Downloading");
		downloadDialog.show(getSupportFragmentManager().beginTransaction(), "dialog");
		try {
			new DownloadFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { fileObject.getString("u"), fileObject.getString("c") });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw AsyncTask whose overrides cast their Object arrays to String[] and Integer[]; this holds
	 * only because startDownload passes a String[] and downloadFile publishes an Integer[].
	 */
	public class DownloadFileTask extends AsyncTask {

		String path = null;
		String fileName = null;

		/**
		 * Saves the response body under external storage, named by the URL's last path segment,
		 * and returns that path. It returns null if the name resolves outside the folder or if any
		 * exception occurs. An existing file with the same name and the reported length is returned
		 * as is, without reading the stream; a shorter one, left by a broken download, is fetched
		 * again.
		 */
		protected String downloadFile(String... urls) {
			int count;
			try {
				URL url = new URL(urls[0]);
				fileName = urls[1];

				URLConnection conection = url.openConnection();
				conection.connect();

				int lenghtOfFile = conection.getContentLength();

				List<String> segs = Uri.parse(urls[0]).getPathSegments();

				// For a URL path /a/b/report.pdf the name is report.pdf.
				String name = segs.get(segs.size() - 1);

				File file = null;

				File baseDir = Environment.getExternalStorageDirectory();
				path = baseDir.getAbsolutePath() + File.separator + name;
				file = new File(path);
				if (!isInsideFolder(baseDir, file)) {
					return null;
				}
				// already downloaded
				if (file.exists() && file.length() == lenghtOfFile) {
					return path;
				}

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(path);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent of the reported content length, e.g. 512 of 2048 bytes gives 25,
					// delivered to onProgressUpdate on the UI thread.
					publishProgress(new Integer[] { (int) (total * 100 / lenghtOfFile) });
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				return path;

			} catch (Exception e) {
			}
			return null;

		}

		/**
		 * Compares canonical paths so that dot segments and links are resolved first. The trailing
		 * separator on the prefix stops a sibling such as /sdcard2/x from matching the base
		 * /sdcard.
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadFile((String[]) params);
		}

		/**
		 * Runs on the UI thread after downloadFile. The dialog is dismissed even when the path
		 * is null, and only a non-null path reaches AppUtils.openFile, together with the content
		 * type held in fileName.
		 */
		protected void openDownloadedFile(String path) {
			super.onPostExecute(path);

			if (downloadDialog != null) {
				try {
					downloadDialog.dismissAllowingStateLoss();
				} catch (Exception e) {
				}
			}

			if (path != null) {
				AppUtils.openFile(ViewFileActivity.this, path, fileName, getSupportFragmentManager());
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			openDownloadedFile((String) result);
		}

		/**
		 * Sets the ProgressDialog returned by downloadDialog.getDialog to the published percent; the null
		 * checks skip the update when there is no dialog.
		 */
		protected void updateProgress(Integer... val) {
			super.onProgressUpdate(val);

			if (downloadDialog != null) {
				ProgressDialog dialog = (ProgressDialog) downloadDialog.getDialog();
				if (dialog != null) {
					dialog.setProgress(val[0]);
				}
			}

		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			updateProgress((Integer[]) values);
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.view_file_layout);

		App.getTracker(this).trackPageView(this, "/files/view");

		loadFileObject();

		openingClass = getIntent().getStringExtra("openingClass");

		CustomToolbar actionBar = (CustomToolbar) findViewById(R.id.next_toolbar);
		actionBar.setNavigationIcon(AppUtils.getTintedDrawable(R.drawable.ic_action_close, this));

		applyToolbarStyle();

		actionBar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (App.debugLogging) Log.d(TAG, "Finishing activity in setNavigationOnClickListener");
				finish();
				overridePendingTransition(0, R.anim.slide_down_to_top_transition);
			}
		});

		setToolbarTitle(fileObject.optString("t"));

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Content types containing pdf or zip, in any letter case, go through the download button
		// and AppUtils.openFile instead of the WebView.
		final String cType = fileObject.optString("c", "");
		if (cType.toLowerCase().contains("pdf") || cType.toLowerCase().contains("zip")) {
			progressBar.setVisibility(View.GONE);
			LinearLayout downloadLayout = (LinearLayout) findViewById(R.id.download_file_layout);
			downloadLayout.setVisibility(View.VISIBLE);

			Button dowanloadButton = (Button) findViewById(R.id.download_file_button);

			ThemeColors.styleLightButton(dowanloadButton);

			dowanloadButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					startDownload();
				}
			});

		} else {
			webView = (WebView) findViewById(R.id.web_wiew);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.loadUrl(fileObject.optString("u"));
			// Progress bar visibility follows the page start and finish callbacks; load errors are
			// only logged, and only in debug builds.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (App.debugLogging) Log.d(TAG, "finished url:" + url);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
					if (App.debugLogging) Log.d(TAG, "starting url:" + url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (App.debugLogging) Log.d(TAG, "failingUrl url:" + failingUrl);
					if (App.debugLogging) Log.d(TAG, "errorCode:" + errorCode);
					if (App.debugLogging) Log.d(TAG, "description:" + description);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loads each followed link in this same WebView and returns true to mark the
					// navigation as handled here.
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	/**
	 * Adds submenu 10, whose icon is always shown in the toolbar; its only item, Open, starts the
	 * same download as the button.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.file_view_menu, menu);

		SubMenu moreMenu = menu.addSubMenu(0, 10, 0, "OVERFLOW_MENU");
		MenuItem mne;

		mne = moreMenu.add("Open");
		mne.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				startDownload();
				return true;
			}
		});

		mne = moreMenu.getItem();
		mne.setIcon(AppUtils.getTintedDrawable(R.drawable.ic_action_settings, this));
		MenuItemCompat.setShowAsAction(mne, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Returns false for submenu 10 and home, so they are not consumed here. Any other item
	 * finishes the screen with the slide-down animation, and this includes items inflated from
	 * file_view_menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == 10) {
			return false;
		}

		if (itemId == android.R.id.home) {
			return false;
		}

		if (App.debugLogging) Log.d(TAG, "Finishing activity");
		finish();

		overridePendingTransition(0, R.anim.slide_down_to_top_transition);

		return true;
	}

	/**
	 * Copies every entry whose "i" differs from the given entry's "i", so all duplicates of that
	 * id are dropped. Because optString yields an empty string for a missing key, an entry without
	 * "i" also removes every other entry that has no "i". Unreadable elements are skipped.
	 */
	protected JSONArray removeFileEntry(JSONArray inFiles, JSONObject entry) {
		JSONArray fileList = new JSONArray();
		for (int i = 0; i < inFiles.length(); i++) {
			JSONObject fileEntry;
			try {
				fileEntry = inFiles.getJSONObject(i);
				String fileId = fileEntry.optString("i");
				String entryId = entry.optString("i");
				if (!fileId.equals(entryId)) {
					fileList.put(fileEntry);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fileList;
	}

	private class DeleteFileTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return removeFileFromClass((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFileRemoved((String) result);
		}

		/**
		 * Filters the current class's "fi" array by fileObject's id and writes the result back, as
		 * an empty array if "fi" was missing. It then saves with sync and sets the edited object
		 * as the current class.
		 */
		protected String removeFileFromClass(String... params) {

			JSONObject currentClass = ClassDetailsActivity.loadCurrentClass(ViewFileActivity.this);

			loadFileObject();

			JSONArray fileArray = currentClass.optJSONArray("fi");

			JSONArray newfileArray = new JSONArray();

			if (fileArray != null) {
				for (int i = 0; i < fileArray.length(); i++) {
					try {
						JSONObject fileObj = fileArray.getJSONObject(i);
						String fileObjId = fileObj.optString("i");
						String objectId = fileObject.optString("i");
						if (!fileObjId.equals(objectId)) {
							newfileArray.put(fileObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				currentClass.put("fi", newfileArray);
				HomeworkStore.saveClassWithSync(ViewFileActivity.this, currentClass);
				ClassDetailsActivity.setCurrentClass(currentClass);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The empty string only signals completion to onFileRemoved.
			return "";
		}

		protected void onFileRemoved(String result) {
			if (deleteDialog != null) {
				deleteDialog.dismissAllowingStateLoss();
			}
			finish();
		}
	}

	private class DeleteSyllabusTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return removeSyllabusFromClass((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSyllabusRemoved((String) result);
		}

		protected String removeSyllabusFromClass(String... params) {

			JSONObject currentClass = ClassDetailsActivity.loadCurrentClass(ViewFileActivity.this);

			try {
				// putting null removes the syllabus file entry
				currentClass.put("syf", null);
				HomeworkStore.saveClassWithSync(ViewFileActivity.this, currentClass);
				// Reloads the current class after saving, unlike DeleteFileTask, which sets the
				// edited object directly.
				ClassDetailsActivity.reloadCurrentClass(ViewFileActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onSyllabusRemoved(String result) {
			if (deleteDialog != null) {
				deleteDialog.dismissAllowingStateLoss();
			}
			finish();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Re-attaches the click listener to the delete action view on every menu preparation; when
		// the item is absent, nothing is wired.
		MenuItem deleteMenuItem = menu.findItem(R.id.delete_file_menu_item);
		if (deleteMenuItem != null) {
			View delView = MenuItemCompat.getActionView(deleteMenuItem);
			delView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Re-reads the extra if the field is still null. The homework form is then
					// updated in memory and the screen closes at once, while class resources and
					// syllabus run a background task behind deleteDialog. Any other opener makes
					// the click do nothing.
					if (openingClass == null) {
						openingClass = getIntent().getStringExtra("openingClass");
					}
					loadFileObject();
					if (AddHomeworkFragment.class.getName().equals(openingClass)) {
						// Replaces the static list with a filtered copy, so the homework form sees
						// the removal through that shared field.
						AddHomeworkFragment.filesList = removeFileEntry(AddHomeworkFragment.filesList, fileObject);
						App.getTracker(v.getContext()).trackPageView(v.getContext(), "/files/delete-homework-file");
						ViewFileActivity.this.finish();
					} else if (ClassResourcesFragment.class.getName().equals(openingClass)) {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						deleteDialog = IndeterminateProgressDialogFragment.newInstance(null, "Deleting file");
						deleteDialog.show(ft, "dialog");
						new DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else if (SyllabusFilesFragment.class.getName().equals(openingClass)) {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						deleteDialog = IndeterminateProgressDialogFragment.newInstance(null, "Deleting syllabus file");
						deleteDialog.show(ft, "dialog");
						new DeleteSyllabusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				}

			});
			themifyMenuItem(delView);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
