package jp.co.syriza.admage;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs the GET off the main thread. The result is the response body as a String, or null.
 */
public class AdLocation$AsyncHttpRequest extends AsyncTask {
    final AdLocation parent;
    private HttpRequestBase request;

    AdLocation$AsyncHttpRequest(AdLocation location, HttpRequestBase base) {
        super();
        this.parent = location;
        this.request = base;
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected Object doInBackground(Void... voids) {
        // voids is an array, so the tag carries the array's identity string.
        String str2 = "HttpRequest" + voids;
        Log.d(str2, "Url=" + this.request.getURI().toString());
        HttpResponse httpResponse = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpResponse = httpClient.execute(this.request);
            // Any status other than 200 is logged and yields null. An IOException also yields
            // null, without logging.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                return EntityUtils.toString(httpEntity);
            }
            Log.d(str2, "StatusCode=" + httpResponse.getStatusLine().getStatusCode());
            return null;
        } catch (IOException ioe) {
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
