/*
 * A public subclass whose protected constructor forwards every argument unchanged to AdDialog,
 * adding no behavior.
 */
package jp.co.selrorio.core;

import android.content.Context;

import jp.co.selrorio.AdDialog;
import jp.co.selrorio.AdSpot;

public class BaseAdDialog extends AdDialog {

  protected BaseAdDialog(Context context, AdSpot spot, int contentWidth, int contentHeight,
      int dialogWidth, int dialogHeight) {
    super(context, spot, contentWidth, contentHeight, dialogWidth, dialogHeight);
  }
}
