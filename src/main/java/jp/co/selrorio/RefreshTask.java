/*
 * Timer callback that posts a RefreshRunnable to the Handler created when the request was
 * scheduled, unless the spot has gone idle since.
 */
package jp.co.selrorio;

import android.os.Handler;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  final AdSpot spot;

  private final Handler handler;

  RefreshTask(AdSpot spot, Handler handler) {
    super();
    this.spot = spot;
    this.handler = handler;
  }

  @Override
  public void run() {
    if (spot.idle == false) {
      handler.post(new RefreshRunnable(this));
    }
  }
}
