/*
 * Holds the refresh state of one ad location: its AdViews, the chain it belongs to, and a timer
 * that fires the next config fetch. request sends an HTTP GET, and when that fetch completes it
 * schedules the following request. The fields idle, paused, pausedAt and nextRequestTime together
 * decide whether pause/resume or a chain-level timer adjustment may restart the timer. Subclasses
 * supply the URL and the User-Agent.
 */
package jp.co.selrorio;

import android.os.Handler;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public abstract class AdSpot {
  protected RequestChain parent = null;

  protected ArrayList views = new ArrayList();

  protected long nextRequestTime = 0;

  protected boolean idle = true;

  protected ConfigFetchTask fetchTask = null;

  protected Timer timer = null;

  protected String locationId = null;
  
  protected boolean paused = false;
  
  private long pausedAt = 0;
  
  protected String tag;

  protected AdSpot(String locationId, String tag) {
    this.locationId = locationId;
    this.tag = tag;
  }

  protected abstract String getUserAgent();

  protected abstract String getUrl();

  // Protected methods
  protected void adjustTimer(long diff) {
    // A chain-level resume only restarts spots that are idle, were not paused one by one, and
    // whose next request is not disabled by the value -1.
    if (idle == true && nextRequestTime >= 0 && parent.isEnabled() == true && paused == false) {
      idle = false;
      pausedAt = 0;
      // The delay moves the scheduled time later by the time the chain spent paused. Example: the
      // next request was due at 1500, the chain paused at 1000 and resumed at 4000, so diff is
      // 3000 and 500 ms remain. A nextRequestTime of 0 gives a negative delay, which becomes an
      // immediate request.
      scheduleRequest(nextRequestTime + diff - System.currentTimeMillis());
    }
  }

  protected void setUserAgent(HttpRequestBase httpRequest) {
    httpRequest.setHeader("User-Agent", getUserAgent());
  }

  protected boolean attachTo(RequestChain parent) {
    if (this.parent != null) return false;

    this.parent = parent;
    return true;
  }

  protected boolean addView(AdView view, WebViewClient client) {
    if (view.isInEditMode() || view.attachSpot(this) == false) return false;
    if (client != null) {
      view.setWebViewClient(client);
    }
    views.add(view);
    return true;
  }

  public boolean add(AdView view) {
    return this.addView(view, null);
  }

  protected void scheduleRequest(long interval) {
    // Callers must clear idle first. A spot whose timer was cancelled while a fetch was running
    // therefore ignores the reschedule from that fetch.
    if (idle || paused) return;
    if (interval < 0) interval = 0;

    Handler hnd = new Handler();
    timer = new Timer(true);
    timer.schedule(new RefreshTask(this, hnd), interval);
  }

  protected void resume() {
    if (idle == false || nextRequestTime < 0 || parent.isEnabled() == false) return;

    // A pausedAt of 0 means the spot was never paused, so the schedule is not shifted.
    long diff = (pausedAt == 0 ? 0 : (System.currentTimeMillis() - pausedAt));
    pausedAt = 0;
    idle = false;
    paused = false;
    
    scheduleRequest(diff + nextRequestTime - System.currentTimeMillis());
  }

  protected void cancelTimer() {
    idle = true;

    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
  
  protected void pause() {
    if (pausedAt != 0) return;
    pausedAt = System.currentTimeMillis();
    
    idle = true;
    paused = true;
    
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }
  
  // Public methods
  public String getLocationId() {
    return locationId;
  }

  public RequestChain getParent() {
    return parent;
  }

  public void request() {
    if (fetchTask != null) return;

    HttpGet httpGet = new HttpGet(getUrl());
    setUserAgent(httpGet);

    fetchTask = new ConfigFetchTask(this, httpGet);
    fetchTask.execute(new Void[0]);
  }
}
