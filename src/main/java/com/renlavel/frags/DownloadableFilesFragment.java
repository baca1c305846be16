/*
 * Downloads a file named by a URL to the external storage root, then opens it with a given content
 * type, reporting percent progress to an optional progress dialog fragment. DownloadFile runs with
 * the URL and the content type as its two arguments. The caller sets dlgfrag, which receives
 * progress and is dismissed when the task ends, whether or not the download worked.
 */
package com.renlavel.frags;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.brasato.util.BrasatoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;

public class DownloadableFilesFragment extends Fragment {

  public class DownloadFile extends AsyncTask<String, Integer, String> {
    String filePath = null;
    String contenttype = null;

    @Override
    protected String doInBackground(String... arg0) {
      try {
        URL url = new URL(arg0[0]);
        contenttype = arg0[1];
        URLConnection connection = url.openConnection();
        connection.connect();
        // this will be useful so that you can show a typical 0-100% progress bar
        int fileLength = connection.getContentLength();

        List<String> segs = Uri.parse(arg0[0]).getPathSegments();
        // The last path segment becomes the local file name; a URL with no path segments throws
        // here, and the task returns null.
        String fileName = segs.get(segs.size() - 1);

        filePath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;

        File f = new File(filePath);
        // An existing file of that name is returned as is, without checking its contents or size.
        if (!f.exists()) {

          // download the file
          InputStream input = new BufferedInputStream(url.openStream());
          OutputStream output = null;
          boolean complete = false;
          try {
            output =
                new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
              total += count;
              // publishing the progress....
              if (fileLength > 0) {
                // Content length is -1 when the server sends none, so no progress is published
                // then; 512 of 2048 bytes gives 25.
                publishProgress((int) (total * 100 / fileLength));
              }
              output.write(data, 0, count);
            }

            output.flush();
            output.close();
            complete = true;
          } finally {
            try {
              if (output != null) {
                output.close();
              }
            } finally {
              // A failed or interrupted copy deletes the partial file, so a later run will not
              // take it for a finished download.
              if (!complete) {
                f.delete();
              }
              input.close();
            }
          }
        } else {
          return filePath;
        }
      } catch (Exception e) {
        // Any failure yields null, which skips opening the file in onPostExecute.
        return null;
      }

      return filePath;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (dlgfrag != null) {
        dlgfrag.dismiss();
      }
      if (result != null) {
        BrasatoUtils.openFileSafely(getActivity(), result, contenttype);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      if (dlgfrag != null) {
        ProgressDialog p = (ProgressDialog) dlgfrag.getDialog();
        if (p != null) {
          p.setProgress(values[0]);
        }
      }
    }

  }

  public DownloadProgressDialogFragment dlgfrag;

}
