/*
 * Handles the finished request of one location. It loads each of the location's views from the
 * reply, clears the pending request and sets the next request time. A reply that is not a String,
 * does not parse, lacks "interval" or has fewer ads than views counts as a failure. A failure uses
 * the default interval and dismisses the dialog through the location's parent.
 */
package jp.co.syriza.admage;

import android.util.Log;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the ad JSON: each view gets its entry of "ad" ("data" as HTML with "domain" as base URL,
 * or "url"), then the location is rescheduled after "interval" and the controller told the
 * status.
 */
class AdRequestTask extends AdLocation.AsyncHttpRequest {
    AdRequestTask(AdLocation location, HttpRequestBase base) {
        super(location, base);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        boolean ok = true;
        // The default holds unless a parsed "interval" replaces it.
        long interval = AdLocation.DEFAULT_INTERVAL;
        if (result instanceof String) {
            try {
                JSONObject json = new JSONObject((String) result);
                // Read first and required: a missing key throws into the catch below.
                interval = json.getLong("interval");
                if (json.has("ad")) {
                    JSONArray ads = json.getJSONArray("ad");
                    // Ads are matched to views by index, and ads beyond the view count are
                    // ignored. With no "ad" key no view changes and ok stays true.
                    for (int i = 0; i < this.parent.list.size(); i++) {
                        AdView view = (AdView) this.parent.list.get(i);
                        if (ads.length() > i) {
                            JSONObject source = ads.getJSONObject(i);
                            if (source.has("data")) {
                                // The base URL is the reply's top-level "domain", the same for
                                // every ad; without it null is passed.
                                String domain = json.has("domain") ? json.getString("domain") : null;
                                view.loadData(source.getString("data"), domain);
                            } else {
                                view.loadUrl(source.getString("url"));
                            }
                        } else {
                            // Fewer ads than views
                            ok = false;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("HttpRequest" + this.parent.params, "Entity", ex);
                // Reset because the error may come after a good "interval" was read: a reply whose
                // interval parses but whose ads do not still waits the default, not the parsed
                // value.
                interval = AdLocation.DEFAULT_INTERVAL;
                ok = false;
            }
        } else {
            ok = false;
        }
        // The location may request again
        this.parent.adRequest = null;
        // Example: "interval": 200 sets nextTime to now + 200 ms and schedules a request in 200
        // ms. A value of 0 or less schedules nothing and marks nextTime -1.
        if (interval > 0) {
            this.parent.nextTime = System.currentTimeMillis() + interval;
            this.parent.addSchedule(interval);
        } else {
            this.parent.nextTime = -1;
        }
        // Status depends on the interval, not on ok, so only a negative interval reports false.
        this.parent.parent.setStatus(interval >= 0);
        if (!ok) {
            // This runs after scheduling, so a failure with a positive interval still leaves the
            // next request scheduled.
            this.parent.parent.dismissDialog();
        }
    }
}
