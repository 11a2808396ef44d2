package jp.co.syriza.admage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.math.BigDecimal;

/**
 * FrameLayout that wraps a WebView sized in dp and attached to a single AdLocation.
 */
public class AdView extends FrameLayout {
    protected int width;
    protected int height;
    protected WebView webView;
    protected static final String NO_DATA = "";
    protected AdLocation parent = null;
    protected double contentZoom = 1.0d;
    private final String blankUrl = "about:blank";
    private final String defaultZoom = "zoom:1.0;";

    /**
     * Sets contentZoom to the smaller of i/i3 and i2/i4, each rounded up to 2 decimals. For
     * example, 320x50 against 640x100 gives 0.5. When both pairs match, zoom is left unchanged.
     */
    protected void calcScale(int i, int i2, int i3, int i4) {
        double d = 0.0d;
        double width = i != i3 ? new BigDecimal(i).divide(new BigDecimal(i3), 2, 0).doubleValue() : 1.0d;
        double height = i2 != i4 ? new BigDecimal(i2).divide(new BigDecimal(i4), 2, 0).doubleValue() : 1.0d;
        if (i != i3 || i2 != i4) {
            if (width <= height) {
                d = width;
            } else {
                d = height;
            }
            this.contentZoom = d;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void init(Context context, int i, int i2) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels. At density 1.5, 320 becomes 480.
        this.width = (int) (i * dm.density);
        this.height = (int) (i2 * dm.density);
        this.webView = new WebView(context);
        this.webView.setBackgroundColor(0);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 11) {
            // setLayerType exists only from API 11. Type 1 is LAYER_TYPE_SOFTWARE.
            this.webView.setLayerType(1, null);
        }
        WebSettings ws = this.webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        this.webView.setInitialScale(1);
        // JavaScript stays off in the layout editor.
        if (!isInEditMode()) {
            this.webView.getSettings().setJavaScriptEnabled(true);
        }
        loadData(NO_DATA, null);
        addView(this.webView, new FrameLayout.LayoutParams(-1, -1, 17));
    }

    protected String editData(String str) {
        return str;
    }

    public AdLocation getLocation() {
        return this.parent;
    }

    public String getScale() {
        return String.valueOf(this.contentZoom);
    }

    public void setScale(double d) {
        this.contentZoom = d;
    }

    protected boolean setLocation(AdLocation adLocation) {
        if (this.parent != null) {
            return false;
        }
        this.parent = adLocation;
        return true;
    }

    protected void setWebViewClient(WebViewClient webViewClient) {
        this.webView.setWebViewClient(webViewClient);
    }

    protected void loadData(String str, String str2) {
        String mimeType = str2;
        if (str2 == null || str2.length() == 0) {
            // This value is passed as the base URL, not the MIME type, and falls back to
            // about:blank.
            mimeType = blankUrl;
        }
        // Only the first "zoom:1.0;" is rewritten, and only when the zoom differs from 1.0. The
        // pattern is a regex, so its dot matches any character.
        if (str != null && str.length() != 0 && this.contentZoom != 1.0d) {
            str = str.replaceFirst(defaultZoom, "zoom:" + getScale() + ";");
        }
        this.webView.loadDataWithBaseURL(mimeType, editData(str), "text/html", "UTF-8", null);
    }

    protected void loadUrl(String str) {
        this.webView.loadUrl(str, null);
    }

    @Override // android.view.View
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        // Zero sizes are skipped. For base 320x50 and new 640x200, xRatio is 2.0 and yRatio is
        // 4.0, so the height becomes 100, giving 640x100.
        if (!isInEditMode() && i > 0 && i2 > 0) {
            // Fit the web view inside the new size while keeping its aspect ratio
            ViewGroup.LayoutParams p = this.webView.getLayoutParams();
            float xRatio = (float) i / this.width;
            float yRatio = (float) i2 / this.height;
            if (xRatio != yRatio) {
                if (xRatio > yRatio) {
                    i = (int) (this.width * yRatio);
                } else {
                    i2 = (int) (this.height * xRatio);
                }
            }
            if (p.width != i) {
                p.width = i;
            }
            if (p.height != i2) {
                p.height = i2;
            }
        }
    }

    protected AdView(Context context, AttributeSet attributeSet, int defStyle, int i, int i2) {
        super(context, attributeSet, defStyle);
        init(context, i, i2);
    }

    protected AdView(Context context, int i, int i2) {
        super(context);
        init(context, i, i2);
    }

    protected AdView(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet);
        init(context, i, i2);
    }
}
