/*
 * Represents one ad slot: it holds AdViews, fetches ad content over HTTP and uses a Timer to
 * schedule the next fetch. nextTime is the wall-clock target of the next fetch, and start and
 * optionStart turn it into a delay, moved later by the length of the pause. stopFlg is set by both
 * kinds of stop, while optionStopFlg is set only by optionStop and blocks the controller's start
 * until optionStart clears it. Subclasses supply the URL and the user agent.
 */
package jp.co.syriza.admage;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AdLocation {
    /**
     * 60000 ms, one minute.
     */
    protected static final long DEFAULT_INTERVAL = 60000;
    protected ArrayList list = new ArrayList();
    /**
     * A negative value blocks both start and optionStart.
     */
    protected long nextTime = 0;
    /**
     * True at first, so a location stays idle until it is started.
     */
    protected boolean stopFlg = true;
    /**
     * While this is non-null, request starts no new fetch.
     */
    protected AdRequestTask adRequest = null;
    protected Timer timer = null;
    protected String locationId = null;
    protected String params = null;
    protected boolean optionStopFlg = false;
    /**
     * Set by optionStop and cleared by either start path; zero means no option pause is running.
     */
    private long pausedTime = 0;
    protected AdController parent = null;

    protected abstract String getUrl();

    protected abstract String getUserAgent();

    protected AdLocation(String locationId, String params) {
        this.locationId = locationId;
        this.params = params;
    }

    public boolean add(AdView adView) {
        return add(adView, null);
    }

    protected boolean add(AdView view, WebViewClient webViewClient) {
        // Rejects views in edit mode and views that are already bound to a location.
        if (view.isInEditMode() || !view.setLocation(this)) {
            return false;
        }
        if (webViewClient != null) {
            view.setWebViewClient(webViewClient);
        }
        this.list.add(view);
        return true;
    }

    protected void addSchedule(long time) {
        if (!this.stopFlg && !this.optionStopFlg) {
            // An overdue target gives a negative delay, which becomes 0 so the fetch runs at once.
            if (time < 0) {
                time = 0;
            }
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            Handler handler = new Handler();
            // A daemon Timer does not keep the process alive.
            this.timer = new Timer(true);
            this.timer.schedule(new ScheduledRequestTask(this, handler), time);
        }
    }

    public String getLocationId() {
        return this.locationId;
    }

    public AdController getParent() {
        return this.parent;
    }

    protected void optionStart() {
        // Needs a parent controller. Example: nextTime 10000, paused at 4000 and resumed at 7000
        // gives time 3000 and a delay of 3000+10000-7000=6000, the same 6000 that was left at the
        // pause.
        if (this.stopFlg && this.nextTime >= 0 && this.parent.getStatus()) {
            // Shift the schedule by the time spent paused
            long time = 0;
            if (this.pausedTime != 0) {
                time = System.currentTimeMillis() - this.pausedTime;
            }
            this.pausedTime = 0L;
            this.stopFlg = false;
            this.optionStopFlg = false;
            addSchedule((time + this.nextTime) - System.currentTimeMillis());
        }
    }

    protected void optionStop() {
        // Repeated calls keep the first pause time.
        if (this.pausedTime == 0) {
            this.pausedTime = System.currentTimeMillis();
            this.stopFlg = true;
            this.optionStopFlg = true;
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
    }

    public void request() {
        if (this.adRequest == null) {
            // Builds a GET for the subclass URL, adds headers through setRequest, then runs
            // AdRequestTask.
            HttpGet httpGet = new HttpGet(getUrl());
            setRequest(httpGet);
            this.adRequest = new AdRequestTask(this, httpGet);
            this.adRequest.execute(new Void[0]);
        }
    }

    protected boolean setParent(AdController adController) {
        if (this.parent != null) {
            return false;
        }
        this.parent = adController;
        return true;
    }

    protected void setRequest(HttpRequestBase httpRequestBase) {
        httpRequestBase.setHeader("User-Agent", getUserAgent());
    }

    protected void start(long time) {
        // Unlike optionStart, this does nothing while option-stopped, so a controller resume
        // cannot undo optionStop.
        if (this.stopFlg && this.nextTime >= 0 && this.parent.getStatus() && !this.optionStopFlg) {
            this.stopFlg = false;
            this.pausedTime = 0L;
            addSchedule((this.nextTime + time) - System.currentTimeMillis());
        }
    }

    protected void stop() {
        // Leaves optionStopFlg and pausedTime as they are, so an option pause survives a
        // controller stop and start.
        this.stopFlg = true;
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Runs the request on AsyncTask's background thread and returns the body as a string only for
     * status 200, or null for any other status or an IOException.
     */
    public static class AsyncHttpRequest extends AsyncTask {
        final AdLocation parent;
        private HttpRequestBase request;

        AsyncHttpRequest(AdLocation location, HttpRequestBase request) {
            super();
            this.parent = location;
            this.request = request;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges AsyncTask's raw Object[] signature to the varargs overload.
            return doInBackground((Void[]) params);
        }

        protected Object doInBackground(Void... voids) {
            String tag = "HttpRequest" + voids;
            Log.d(tag, "Url=" + this.request.getURI().toString());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(this.request);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(httpResponse.getEntity());
                }
                Log.d(tag, "StatusCode=" + httpResponse.getStatusLine().getStatusCode());
                return null;
            } catch (IOException ioe) {
                return null;
            } finally {
                // Runs on every path; the body has already been read into a string before the
                // return completes.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
