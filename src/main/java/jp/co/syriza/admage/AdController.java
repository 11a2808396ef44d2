/*
 * Groups AdLocation schedules so they pause and resume together, and chains controllers as parent
 * and child so that starting a dialog's controller pauses the controller beneath it and stopping
 * it resumes that parent. stopTime records when _stop paused the group, and _start hands the
 * elapsed pause to each location so its next fetch moves later by the same amount. statusFlag is
 * shared down the chain: null counts as enabled, and the first setStatus call fixes it.
 */
package jp.co.syriza.admage;

import java.util.ArrayList;
import java.util.Iterator;

public class AdController {
    /**
     * Null means undecided and reads as enabled in getStatus; setStatus writes it only while it is
     * still null.
     */
    Boolean statusFlag = null;
    protected ArrayList list = new ArrayList();
    /**
     * Zero means not paused; otherwise it holds the wall-clock millis of the first _stop since the
     * last _start.
     */
    private long stopTime = 0;
    private AdController parentController = null;
    private AdController childController = null;
    private AdDialog dialog = null;

    protected AdController(AdDialog adDialog) {
        this.dialog = adDialog;
    }

    protected AdController() {
    }

    protected void _start() {
        // Shift every location's schedule by the time spent stopped
        long time = 0;
        // A controller that was never stopped passes a shift of 0; stopped at 1000 and started at
        // 4000, each location gets 3000.
        if (this.stopTime != 0) {
            time = System.currentTimeMillis() - this.stopTime;
        }
        this.stopTime = 0L;
        Iterator it = this.list.iterator();
        while (it.hasNext()) {
            AdLocation loc = (AdLocation) it.next();
            loc.start(time);
        }
    }

    protected void _stop() {
        // Repeated _stop calls keep the first pause time, so the later _start shift covers the
        // whole pause.
        if (this.stopTime == 0) {
            this.stopTime = System.currentTimeMillis();
            Iterator it = this.list.iterator();
            while (it.hasNext()) {
                AdLocation loc = (AdLocation) it.next();
                loc.stop();
            }
        }
    }

    public boolean add(AdLocation adLocation) {
        // Fails when the location already belongs to a controller, so each location has at most
        // one.
        if (!adLocation.setParent(this)) {
            return false;
        }
        this.list.add(adLocation);
        return true;
    }

    protected void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    protected boolean getStatus() {
        // Null or true gives true; only an explicit false disables.
        return this.statusFlag == null || this.statusFlag;
    }

    protected void setParent(AdController adController) {
        this.parentController = adController;
        if (this.parentController != null) {
            // A child takes its parent's current flag; passing null unlinks it but keeps the flag
            // it had.
            this.statusFlag = this.parentController.statusFlag;
        }
    }

    protected void setStatus(boolean status) {
        if (this.statusFlag == null) {
            this.statusFlag = status;
        }
        // Only a child controller that owns a dialog not yet on screen goes further: true shows
        // the dialog, false stops this controller, which hands control back to the parent.
        if (this.parentController != null && this.dialog != null && !this.dialog.isShowing()) {
            if (this.parentController.statusFlag == null) {
                this.parentController.statusFlag = status;
            }
            if (status) {
                this.dialog.show();
            } else {
                stop();
            }
        }
    }

    protected void show(AdDialog adDialog) {
        // Replaces any current child by unlinking and pausing it, then links the new dialog's
        // controller and starts it; that start pauses this controller's own locations.
        if (getStatus()) {
            if (this.childController != null) {
                this.childController.setParent(null);
                this.childController._stop();
            }
            this.childController = adDialog.controller;
            this.childController.setParent(this);
            this.childController.start();
        }
    }

    public void start() {
        // With no child, pauses the parent and resumes this controller's locations; with a child,
        // resumes the child's locations instead.
        if (this.childController == null) {
            if (this.parentController != null) {
                this.parentController._stop();
            }
            _start();
            return;
        }
        this.childController._start();
    }

    public void start(String locationId) {
        // A null or empty id does nothing; every location with a matching id is started, not only
        // the first.
        if (locationId != null && locationId.length() != 0) {
            Iterator it = this.list.iterator();
            while (it.hasNext()) {
                AdLocation loc = (AdLocation) it.next();
                if (locationId.equals(loc.getLocationId())) {
                    loc.optionStart();
                }
            }
        }
    }

    public void stop() {
        // With no child, pauses its own locations, clears the parent's child link, then starts the
        // parent, which now resumes its own locations because its child is null.
        if (this.childController == null) {
            _stop();
            if (this.parentController != null) {
                this.parentController.childController = null;
                this.parentController.start();
                return;
            }
            return;
        }
        this.childController._stop();
    }

    public void stop(String locationId) {
        // Same matching rule as start(String), but each match is paused through optionStop.
        if (locationId != null && locationId.length() != 0) {
            Iterator it = this.list.iterator();
            while (it.hasNext()) {
                AdLocation loc = (AdLocation) it.next();
                if (locationId.equals(loc.getLocationId())) {
                    loc.optionStop();
                }
            }
        }
    }
}
