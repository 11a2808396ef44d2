/*
 * Hosts one AdView for an AdLocation inside a Dialog that owns its own AdController, so another
 * controller can stack it through AdController.show. Every constructor zeroes the frame size and
 * then calls init. init builds the view, converts the frame size to pixels and binds location,
 * view and controller together. onCreate places the view in the frame, and onStop hands control
 * back through the controller.
 */
package jp.co.syriza.admage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class AdDialog extends Dialog {
    /**
     * Package-private so AdController.show can link this dialog's controller as its child.
     */
    AdController controller;
    protected AdView adView;
    protected int fWidth;
    protected int fHeight;

    /**
     * width and height size the AdView. showWidth and showHeight are the frame size in dp,
     * converted to pixels. For example, 300 dp at density 2.0 gives an fWidth of 600.
     */
    protected void init(AdLocation adLocation, int width, int height, int showWidth, int showHeight) {
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        // The controller keeps a reference to this dialog so that setStatus can show it and
        // dismissDialog can close it.
        this.controller = new AdController(this);
        this.adView = new AdView(getContext(), width, height);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        this.fWidth = (int) (showWidth * dm.density);
        this.fHeight = (int) (showHeight * dm.density);
        // If the view or the location is already bound elsewhere, these add calls return false and
        // leave the earlier binding in place.
        adLocation.add(this.adView);
        this.controller.add(adLocation);
    }

    protected AdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, AdLocation location, int width, int height) {
        super(context, cancelable, cancelListener);
        this.fWidth = 0;
        this.fHeight = 0;
        // With no separate show size, the frame uses the content size, so the ad fills the frame.
        init(location, width, height, width, height);
    }

    protected AdDialog(Context context, int theme, AdLocation location, int width, int height, int showWidth, int showHeight) {
        super(context, theme);
        this.fWidth = 0;
        this.fHeight = 0;
        init(location, width, height, showWidth, showHeight);
    }

    protected AdDialog(Context context, AdLocation location, int width, int height) {
        super(context);
        this.fWidth = 0;
        this.fHeight = 0;
        init(location, width, height, width, height);
    }

    protected AdDialog(Context context, AdLocation location, int width, int height, int showWidth, int showHeight) {
        super(context);
        this.fWidth = 0;
        this.fHeight = 0;
        init(location, width, height, showWidth, showHeight);
    }

    protected void loadData(String data, String baseUrl) {
        this.adView.loadData(data, baseUrl);
    }

    protected void loadUrl(String url) {
        this.adView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The ad sits centered in a frame of fWidth by fHeight.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(this.fWidth, this.fHeight, Gravity.CENTER);
        setContentView(this.adView, layout);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This controller normally has no child, so stop pauses the ad and restarts the parent
        // controller.
        this.controller.stop();
    }

    public void setScale(double zoom) {
        this.adView.setScale(zoom);
    }

    protected void setVisibility(int visibility) {
        this.adView.setVisibility(visibility);
    }

    protected void setWebViewClient(WebViewClient webViewClient) {
        this.adView.setWebViewClient(webViewClient);
    }
}
