/*
 * Groups AdSpots and links chains so that only one chain runs at a time. runChain makes a dialog's
 * chain the current child, start and stop go to that child when there is one, and a chain with no
 * child pauses its parent and resumes its own spots. pause records startedAt, so resume can shift
 * every spot's timer by the time spent paused. visible has three states, and null means not yet
 * known, which counts as enabled.
 */
package jp.co.selrorio;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestChain {
  protected ArrayList items = new ArrayList();
  private long startedAt = 0;
  private RequestChain parent = null;
  private RequestChain current = null;
  private AdDialog dialog = null;
  Boolean visible = null;
  
  protected RequestChain() {
  }

  protected RequestChain(AdDialog dialog) {
    this.dialog = dialog;
  }
  
  
  protected void dismissDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
  
  protected void setParent(RequestChain parent) {
    this.parent = parent;
    
    if (this.parent != null) {
      this.visible = this.parent.visible;
    }
  }
  
  protected void runChain(AdDialog dialog) {
    if (isEnabled() == false) return;
    
    // The previous child is detached and paused before the new one takes over.
    if (this.current != null) {
      this.current.setParent(null);
      this.current.pause();
    }
    this.current = dialog.chain;
    this.current.setParent(this);
    this.current.start();
  }
  
  protected void applyVisibility(boolean b) {
    // The first reported result fixes visible, and later calls do not change it.
    if (this.visible == null) {
      this.visible = b;
    }
    
    // Only a child chain whose dialog is not yet showing reacts here: success shows the dialog,
    // and failure stops this chain and hands control back to the parent.
    if (parent != null && dialog != null && dialog.isShowing() == false) {
      if (parent.visible == null) {
        parent.visible = b;
      }
      
      if (b) {
        dialog.show();
      } else {
        stop();
      }
    }
  }

  public boolean add(AdSpot spot) {
    if (spot.attachTo(this) == false) return false;
    items.add(spot);
    return true;
  }
  
  protected boolean isEnabled() {
    return (visible == null ? true : visible);
  }
  
  protected void resume() {
    long diff = (startedAt == 0 ? 0 : (System.currentTimeMillis() - startedAt));
    startedAt = 0;
    
    for(Iterator i = items.iterator(); i.hasNext();) {
      AdSpot ad = (AdSpot) i.next();
      ad.adjustTimer(diff);
    }
  }
  
  protected void pause() {
    // Repeated pause calls keep the first timestamp, so the measured pause is not cut short.
    if (startedAt != 0) return;
    startedAt = System.currentTimeMillis();

    for(Iterator i = items.iterator(); i.hasNext();) {
      AdSpot ad = (AdSpot) i.next();
      ad.cancelTimer();
    }
  }
  
  // Public methods
  public void start() {
    if (current == null) {
      if (parent != null) {
        parent.pause();
      }
      resume();
    }
    else {
      current.resume();
    }
  }

  public void start(String locationId) {
    if (locationId == null || locationId.length() == 0) return;

    for(Iterator i = items.iterator(); i.hasNext();) {
      AdSpot ad = (AdSpot) i.next();
      if (locationId.equals(ad.getLocationId()) == false) continue;
          
      ad.resume();
    }
  }
  
  public void stop() {
    if (current == null) {
      pause();
      if (parent != null) {
        // Clearing the parent's current child before calling start makes the parent resume its own
        // spots instead of delegating back to this chain.
        parent.current = null;
        parent.start();
      }
    }
    else {
      current.pause();
    }
  }
  
  public void stop(String locationId) {
    if (locationId == null || locationId.length() == 0) return;

    for(Iterator i = items.iterator(); i.hasNext();) {
      AdSpot ad = (AdSpot) i.next();
      if (locationId.equals(ad.getLocationId()) == false) continue;
          
      ad.pause();
    }
  }
}
