/*
 * Runs one HTTP request on an AsyncTask background thread with a new client each time. The result
 * is the response body as a String for status 200 and null for anything else. Subclasses handle
 * the result in onPostExecute.
 */
package jp.co.selrorio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpFetchTask extends AsyncTask {
  // Private fields
  private HttpRequestBase httpRequest;

  final AdSpot spot;

  HttpFetchTask(AdSpot spot, HttpRequestBase httpRequest) {
    super();
    this.spot = spot;
    this.httpRequest = httpRequest;

  }

  protected Object fetch(Void... param) {
    Log.d("HttpRequest" + spot.tag, "Url=" + this.httpRequest.getURI().toString());

    HttpClient httpClient = new DefaultHttpClient();
    try {
      HttpResponse response = httpClient.execute(httpRequest);
      if (response.getStatusLine().getStatusCode() == 200) {
        return EntityUtils.toString(response.getEntity());
      }

      Log.d("HttpRequest" + spot.tag, "StatusCode=" + response.getStatusLine().getStatusCode());
    } catch (IOException e) {
    } finally {
      // Each call owns its client, so its connections are released here on every path, including
      // an IOException, which leaves the result null.
      httpClient.getConnectionManager().shutdown();
    }

    return null;
  }

  // Protected methods
  @Override
  protected Object doInBackground(Object... params) {
    return this.fetch((Void[]) params);
  }
}
