package app.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import c2.s_2;
import n2.p_2;
import z2.q_2;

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
     * Reads the whole stream as text, always closing it; a read error returns whatever was read so
     * far.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            try {
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    // Every line, including the last, gains a trailing newline, so the result
                    // differs from the raw body.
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

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void fetch(ApiResponse apiResponse, h2.l_2 request) throws NoConnectionException, ApiException, p_2 {
        doFetch(apiResponse, request, false);
    }

    public void doFetch(ApiResponse apiResponse, h2.l_2 request, boolean retry) throws NoConnectionException, ApiException, p_2 {
        e2.i_2 client = q_2.b().a();
        try {
            if (!isNetworkAvailable(this.context)) {
                throw new NoConnectionException();
            }
            s_2 response = client.b(request);
            apiResponse.setStatusCode(response.P().a());
            // A 403 is thrown before the token and body are stored, so the response keeps only the
            // status code.
            if (apiResponse.getStatusCode() == 403) {
                throw new ApiException("Access Token No Good");
            }
            apiResponse.setAccessToken(response.P().d());
            c2.k_2 entity = response.e();
            if (entity != null) {
                InputStream content = entity.n();
                apiResponse.setResponseBody(readStream(content));
                // The stream is already closed by readStream; closing again is harmless for this
                // call.
                content.close();
            }
        } catch (p_2 e) {
            e.printStackTrace();
            throw e;
        } catch (e2.e_2 e) {
            // Transport failures shut down the shared client's connection manager, so later
            // requests depend on it being rebuilt.
            client.d().shutdown();
            e.printStackTrace();
            throw new ApiException(e);
        } catch (IOException e) {
            client.d().shutdown();
            e.printStackTrace();
            Log.d("myHw:DroidClient", "Is your phone connected to the right WIFI?");
            throw new ApiException(e);
        }
    }
}
