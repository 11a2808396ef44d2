/*
 * Bridges a java.util.Timer to a Handler: the stop check happens on the Timer's thread when the
 * task fires, and request() then runs on the handler's thread.
 */
package jp.co.syriza.admage;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task of AdLocation.addSchedule: while the location is not stopped, it posts the location's
 * request() to the handler's thread.
 */
class ScheduledRequestTask extends TimerTask {
    final AdLocation location;
    private final Handler handler;

    ScheduledRequestTask(AdLocation location, Handler handler) {
        super();
        this.location = location;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Checked at fire time, so stopping the location before then drops this request; a request
        // already posted still runs.
        if (!this.location.stopFlg) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    location.request();
                }
            });
        }
    }
}
