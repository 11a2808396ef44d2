/*
 * A Runnable that asks the spot held by its RefreshTask to request an ad.
 */
package jp.co.selrorio;

class RefreshRunnable implements Runnable {
  final RefreshTask task;

  RefreshRunnable(RefreshTask task) {
    super();
    this.task = task;
  }

  @Override
  public void run() {
    task.spot.request();
  }
}
