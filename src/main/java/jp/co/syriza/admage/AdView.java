/*
 * Wraps a WebView that shows ad HTML, with the content size converted from dp to pixels at
 * construction. loadData writes the zoom factor into the first zoom:1.0; in the HTML, and that
 * factor comes from setScale or calcScale. onSizeChanged shrinks one side of the WebView so it
 * keeps the content's aspect ratio. Each view binds to at most one AdLocation.
 */
package jp.co.syriza.admage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.math.BigDecimal;

public class AdView extends FrameLayout {
    protected int width;
    protected int height;
    protected WebView webView;
    protected static final String NO_DATA = "";
    protected AdLocation parent = null;
    /**
     * At 1.0, loadData leaves the HTML unchanged.
     */
    protected double contentZoom = 1.0d;
    private final String blankUrl = "about:blank";
    private final String defaultZoom = "zoom:1.0;";

    /**
     * Sets contentZoom to the smaller of viewWidth/baseWidth and viewHeight/baseHeight,
     * each rounded up to 2 decimals. For
     * example, 320x50 against 640x100 gives 0.5. When both pairs match, zoom is left unchanged.
     */
    protected void calcScale(int viewWidth, int viewHeight, int baseWidth, int baseHeight) {
        double scale = 0.0d;
        // ROUND_UP rounds away from zero, so 100/300 gives 0.34. A zero base side throws
        // ArithmeticException when the view side differs from it.
        double scaleWidth = viewWidth != baseWidth ? new BigDecimal(viewWidth).divide(new BigDecimal(baseWidth), 2, BigDecimal.ROUND_UP).doubleValue() : 1.0d;
        double scaleHeight = viewHeight != baseHeight ? new BigDecimal(viewHeight).divide(new BigDecimal(baseHeight), 2, BigDecimal.ROUND_UP).doubleValue() : 1.0d;
        if (viewWidth != baseWidth || viewHeight != baseHeight) {
            // The smaller factor lets both sides fit; 0.5 and 0.6 give 0.5.
            if (scaleWidth <= scaleHeight) {
                scale = scaleWidth;
            } else {
                scale = scaleHeight;
            }
            this.contentZoom = scale;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void init(Context context, int contentWidth, int contentHeight) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp to pixels, truncated; 320 dp at density 1.5 gives 480.
        this.width = (int) (contentWidth * dm.density);
        this.height = (int) (contentHeight * dm.density);
        this.webView = new WebView(context);
        // Color value 0 is fully transparent, so the layout behind the view shows through.
        this.webView.setBackgroundColor(0);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11.
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        WebSettings ws = this.webView.getSettings();
        // A wide viewport plus overview mode lays the page out at full width and zooms it out to
        // fit the view.
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        this.webView.setInitialScale(1);
        // JavaScript is turned on only at runtime, not in the layout editor.
        if (!isInEditMode()) {
            this.webView.getSettings().setJavaScriptEnabled(true);
        }
        loadData(NO_DATA, null);
        addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * loadData calls this on every load; here it returns the HTML unchanged.
     */
    protected String editData(String html) {
        return html;
    }

    public AdLocation getLocation() {
        return this.parent;
    }

    public String getScale() {
        return String.valueOf(this.contentZoom);
    }

    public void setScale(double zoom) {
        this.contentZoom = zoom;
    }

    protected boolean setLocation(AdLocation adLocation) {
        // A view binds to one location only; later calls return false.
        if (this.parent != null) {
            return false;
        }
        this.parent = adLocation;
        return true;
    }

    protected void setWebViewClient(WebViewClient webViewClient) {
        this.webView.setWebViewClient(webViewClient);
    }

    protected void loadData(String data, String baseUrl) {
        // A null or empty base URL falls back to about:blank.
        if (baseUrl == null || baseUrl.length() == 0) {
            baseUrl = blankUrl;
        }
        // Only the first match is replaced, and because defaultZoom is used as a regex its dot
        // matches any character; contentZoom 0.5 turns zoom:1.0; into zoom:0.5;.
        if (data != null && data.length() != 0 && this.contentZoom != 1.0d) {
            data = data.replaceFirst(defaultZoom, "zoom:" + getScale() + ";");
        }
        this.webView.loadDataWithBaseURL(baseUrl, editData(data), "text/html", "UTF-8", null);
    }

    protected void loadUrl(String url) {
        this.webView.loadUrl(url, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!isInEditMode() && w > 0 && h > 0) {
            // Fit the web view inside the new size while keeping its aspect ratio
            ViewGroup.LayoutParams p = this.webView.getLayoutParams();
            // Example: content 600x100 resized to 900x100 gives xRatio 1.5 and yRatio 1.0, so w
            // becomes 600 and the WebView stays 600x100.
            float xRatio = (float) w / this.width;
            float yRatio = (float) h / this.height;
            if (xRatio != yRatio) {
                if (xRatio > yRatio) {
                    w = (int) (this.width * yRatio);
                } else {
                    h = (int) (this.height * xRatio);
                }
            }
            // Writes the fitted size straight into the WebView's existing layout params.
            if (p.width != w) {
                p.width = w;
            }
            if (p.height != h) {
                p.height = h;
            }
        }
    }

    /**
     * Every constructor passes the content size in dp to init, which builds the WebView.
     */
    protected AdView(Context context, AttributeSet attributeSet, int defStyle, int contentWidth, int contentHeight) {
        super(context, attributeSet, defStyle);
        init(context, contentWidth, contentHeight);
    }

    protected AdView(Context context, int contentWidth, int contentHeight) {
        super(context);
        init(context, contentWidth, contentHeight);
    }

    protected AdView(Context context, AttributeSet attributeSet, int contentWidth, int contentHeight) {
        super(context, attributeSet);
        init(context, contentWidth, contentHeight);
    }
}
