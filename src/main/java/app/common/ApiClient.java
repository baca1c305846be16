/*
 * Runs one Apache HttpClient request per call and copies the status code, reason phrase and body
 * text into an ApiResponse supplied by the caller. doFetch checks connectivity before sending. It
 * turns a 403 status and most I/O failures into ApiException, and it shuts down the client's
 * connection manager on every exit. readStream collects the body as text and closes the stream it
 * is given.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApiClient {
    Context context;

    public class ApiException extends Exception {
        public ApiException(String str) {
            super(str);
        }

        public ApiException(Throwable cause) {
            super(cause);
        }
    }

    public class NoConnectionException extends Exception {
    }

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after each
     * line, so "a\nb" comes back as "a\nb\n". If reading fails midway, the text read so far is
     * returned. The stream is closed in every case.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            try {
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void fetch(ApiResponse apiResponse, HttpUriRequest request) throws NoConnectionException, ApiException, HttpHostConnectException {
        doFetch(apiResponse, request, false);
    }

    public void doFetch(ApiResponse apiResponse, HttpUriRequest request, boolean retry) throws NoConnectionException, ApiException, HttpHostConnectException {
        // A fresh client is built for each call, so nothing is shared between requests.
        HttpClient client = HttpClientBuilder.create().build();
        try {
            // Checked before execute, so no request is sent while offline.
            if (!isNetworkAvailable(this.context)) {
                throw new NoConnectionException();
            }
            HttpResponse response = client.execute(request);
            apiResponse.setStatusCode(response.getStatusLine().getStatusCode());
            // A 403 stops here, before the body is read. The ApiException is not caught by the
            // handlers below and leaves through the finally block.
            if (apiResponse.getStatusCode() == 403) {
                throw new ApiException("Access Token No Good");
            }
            // The status line's reason phrase is what gets stored as the access token.
            apiResponse.setAccessToken(response.getStatusLine().getReasonPhrase());
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream content = entity.getContent();
                apiResponse.setResponseBody(readStream(content));
                content.close();
            }
        } catch (HttpHostConnectException e) {
            // HttpHostConnectException is itself an IOException, so its catch must stay ahead of
            // the IOException catch for it to be rethrown unchanged rather than wrapped.
            e.printStackTrace();
            throw e;
        } catch (ClientProtocolException e) {
            // ClientProtocolException is also an IOException; it is wrapped in ApiException here,
            // before the general handler that logs the WIFI hint can see it.
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            throw new ApiException(e);
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            Log.d("myHw:DroidClient", "Is your phone connected to the right WIFI?");
            throw new ApiException(e);
        } finally {
            // Runs on every path, including the 403 and offline throws.
            client.getConnectionManager().shutdown();
        }
    }
}
