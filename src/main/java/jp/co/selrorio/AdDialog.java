/*
 * Shows one ad in a dialog that a touch outside cannot cancel. setup builds an AdView, attaches it
 * to the given spot, and registers that spot in a RequestChain owned by the dialog, so the chain's
 * timers drive the spot's fetches. The dialog sizes are density-independent units converted to
 * pixels here, and onCreate lays the view out at those pixels.
 */
package jp.co.selrorio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AdDialog extends Dialog {

  protected int width = 0;

  protected int height = 0;

  protected AdView adView;

  RequestChain chain;

  // Protected methods
  protected AdDialog(Context context, AdSpot spot, int contentWidth, int contentHeight,
      int dialogWidth, int dialogHeight) {
    super(context);
    setup(spot, contentWidth, contentHeight, dialogWidth, dialogHeight);
  }

  protected void setAdVisibility(int visibility) {
    adView.setVisibility(visibility);
  }

  public void setScale(double scale) {
    adView.setScale(scale);
  }

  protected void setWebViewClient(WebViewClient client) {
    adView.setWebViewClient(client);
  }

  protected void setup(AdSpot spot, int contentWidth, int contentHeight, int dialogWidth,
      int dialogHeight) {
    setCanceledOnTouchOutside(false);

    this.chain = new RequestChain(this);

    adView = new AdView(getContext(), contentWidth, contentHeight);

    DisplayMetrics d = getContext().getResources().getDisplayMetrics();
    // Example: a dialogWidth of 300 at density 2.0 gives a width of 600 px, and the cast truncates
    // any fractional pixel.
    width = (int) (dialogWidth * d.density);
    height = (int) (dialogHeight * d.density);

    spot.add(adView);
    chain.add(spot);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(adView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stopping the chain pauses its spots' timers and, when this chain was run from another, hands
    // control back to that parent chain.
    chain.stop();
  }
}
