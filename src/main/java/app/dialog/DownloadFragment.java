/*
 * Downloads a file from a URL into the app's external files directory on a background thread. It
 * reports percent progress to a SpinnerDialogFragment's progress dialog and opens the file when
 * done. DownloadTask is an inner class that uses the enclosing fragment's activity, so the
 * fragment must stay attached while the task runs. Callers pass two strings, the URL and the MIME
 * type, and the MIME type is kept for opening the result.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadFragment extends Fragment {

  public class DownloadTask extends AsyncTask {
      String filePath = null;
      /**
       * Set from params[1] so that onDownloadComplete can pass it to AppUtils.openFile on the UI
       * thread.
       */
      String mimeType = null;
      SpinnerDialogFragment dialogFragment;
      

      public DownloadTask(
          SpinnerDialogFragment s
          ) {
        dialogFragment = s;
      }

    protected String downloadFile(java.lang.String... params) {
        InputStream bufferedInputStream = null;
        OutputStream fileOutputStream = null;
        File partialFile = null;
        try {
            URL url = new URL(params[0]);
            this.mimeType = params[1];
            URLConnection openConnection = url.openConnection();
            openConnection.connect();
            int contentLength = openConnection.getContentLength();
            List<String> pathSegments = Uri.parse(params[0]).getPathSegments();
            // The local name is the URL's last path segment, so two URLs ending in the same name
            // share one file. A URL with no path segments throws here, and the method returns
            // null.
            String str = pathSegments.get(pathSegments.size() - 1);
            String absolutePath = DownloadFragment.this.getActivity().getExternalFilesDir(null).getAbsolutePath();
            StringBuilder sb = new StringBuilder();
            sb.append(absolutePath);
            sb.append(File.separator);
            sb.append(str);
            this.filePath = sb.toString();
            // an already downloaded file of the reported length is reused; a shorter one, left by a
            // broken download, is fetched again
            if (new File(this.filePath).exists() && new File(this.filePath).length() == contentLength) {
                return this.filePath;
            }
            bufferedInputStream = new BufferedInputStream(url.openStream());
            StringBuilder sb2 = new StringBuilder();
            sb2.append(absolutePath);
            sb2.append(File.separator);
            sb2.append(str);
            partialFile = new File(sb2.toString());
            // Writes straight to the final path. On any exception the catch below deletes that
            // file, so no partial file stays behind.
            fileOutputStream = new FileOutputStream(partialFile);
            byte[] buffer = new byte[1024];
            long total = 0;
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                total += (long) read;
                // Percent done is total*100/length in long math; 512 of 2048 bytes gives 25. A
                // missing or zero length (-1 or 0) skips the progress update.
                if (contentLength > 0) {
                    // The product is taken in long because 100 times an int byte count overflows
                    // past about 21 MB.
                    publishProgress(new Integer[]{Integer.valueOf((int) ((100 * total) / ((long) contentLength)))});
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
            return this.filePath;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fileOutputStream);
            closeQuietly(bufferedInputStream);
            if (partialFile != null) {
                partialFile.delete();
            }
            // Null tells onDownloadComplete to skip opening a file.
            return null;
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

      protected void onDownloadComplete(String str) {
          super.onPostExecute(str);
          // The dialog is dismissed whether or not the download worked, and only a non-null path
          // is opened.
          if(!(dialogFragment==null) && !(dialogFragment.getDialog() == null)){
          dialogFragment.getDialog().dismiss();
          }
          if (str != null) {
              AppUtils.openFile(getActivity(), str, mimeType, getActivity().getSupportFragmentManager());
          }
      }

      protected void onDownloadProgress(Integer... numArr) {
         super.onProgressUpdate(numArr);
         if(dialogFragment != null){
             // Assumes the fragment's dialog is a ProgressDialog, as SpinnerDialogFragment
             // creates, whose max of 100 matches the percentages sent.
             ProgressDialog pd = (ProgressDialog)dialogFragment.getDialog();
             if(pd !=null) {
                pd.setProgress(numArr[0]);
             }
         }
         
      }

      @Override
      protected void onPreExecute() {
          super.onPreExecute();
      }

      @Override
      protected Object doInBackground(Object[] params) {
         // The varargs must arrive as a String[] for this cast to hold.
         return this.downloadFile((String[])params);
      }

      @Override
      protected void onPostExecute(Object result) {
         this.onDownloadComplete((String)result);
      }

      @Override
      protected void onProgressUpdate(Object[] values) {
         this.onDownloadProgress((Integer[])values);
      }
   }
}
