/*
 * Wraps one WebView that renders ad HTML or a URL, sized from content dimensions given in dp and
 * converted to pixels. loadHtml writes the current scale into the first zoom declaration of the
 * markup, then passes it through transformHtml to the WebView. onSizeChanged shrinks the WebView
 * so the content keeps its aspect ratio inside the view. A view belongs to at most one AdSpot,
 * fixed by attachSpot.
 */
package jp.co.selrorio;

import android.annotation.SuppressLint;
import android.content.Context;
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

/**
 * アドビューのメインクラス
 * 
 */
public class AdView extends FrameLayout {

  protected AdSpot spot = null;

  protected WebView webView;

  protected double scale = 1.0;

  protected int contentWidth;
  protected int contentHeight;

  private final String blankUrl = "about:blank";
  private final String zoomStyle = "zoom:1.0;";
  
  protected AdView(Context context, int contentwidth, int contentheight) {
    super(context);
    initWebView(context, contentwidth, contentheight);
  }

  protected AdView(Context context, AttributeSet attrs, int contentwidth, int contentheight) {
    super(context, attrs);
    initWebView(context, contentwidth, contentheight);
  }

  protected AdView(Context context, AttributeSet attrs, int defStyle, int contentwidth, int contentheight) {
    super(context, attrs, defStyle);
    initWebView(context, contentwidth, contentheight);
  }

  /**
   * Computes the view-to-base ratios, rounded up to two decimals, and keeps the smaller one so the
   * content fits both ways. Example: 300x100 against 640x100 gives 0.47 and 1, so scale becomes
   * 0.47. When both sizes match, scale is left as it was.
   */
  protected void updateScale(int viewWidth, int viewHeight, int baseWidth, int baseHeight) {
    double scaleWidth = 0;
    double scaleHeight = 0;
    
    if (viewWidth == baseWidth) {
      scaleWidth = 1;
    } else {
      scaleWidth = new BigDecimal(viewWidth).divide(new BigDecimal(baseWidth), 2, BigDecimal.ROUND_UP).doubleValue();
    }
    if (viewHeight == baseHeight) {
      scaleHeight = 1;
    } else {
      scaleHeight = new BigDecimal(viewHeight).divide(new BigDecimal(baseHeight), 2, BigDecimal.ROUND_UP).doubleValue();
    }
    if (viewWidth != baseWidth || viewHeight != baseHeight) {
      this.scale = (scaleWidth > scaleHeight ? scaleHeight : scaleWidth);
    }
  }
  
  @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
  protected void initWebView(Context context, int contentwidth, int contentheight) {
    DisplayMetrics d = getResources().getDisplayMetrics();
    contentWidth = (int) (contentwidth * d.density);
    contentHeight = (int) (contentheight * d.density);

    webView = new WebView(context);
    
    webView.setBackgroundColor(0);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    
    webView.setInitialScale(1);
    
    // JavaScript stays off in the layout editor preview.
    if (isInEditMode() == false) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    
    // Starts the WebView on an empty document with the about:blank base, so it has content before
    // any fetch.
    loadHtml("", null);
    
    addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
  }

  protected void loadHtml(String data, String baseUrl) {

    if(baseUrl == null || baseUrl.length() == 0) {
      baseUrl = blankUrl;
    }
    // Example: with a scale of 0.5, the first "zoom:1.0;" in the markup becomes "zoom:0.5;". At a
    // scale of 1, or for empty data, the markup is left untouched.
    if(data != null && data.length() != 0 && scale != 1) {
      data = data.replaceFirst(zoomStyle, ("zoom:" + getScale() + ";"));
    }

    webView.loadDataWithBaseURL(baseUrl, transformHtml(data), "text/html", "UTF-8", null);
  }
  
  /**
   * Identity hook applied to every HTML load; a subclass can override it to rewrite the markup.
   */
  protected String transformHtml(String htmlCode){
    return htmlCode;
  }
  
  // Protected methods
  protected boolean attachSpot(AdSpot location) {
    // A view is bound to its first spot only. Later calls return false, which makes AdSpot.addView
    // reject the view.
    if (spot != null) return false;

    this.spot = location;
    return true;
  }

  protected void loadUrl(String url) {
    webView.loadUrl(url, null);
  }
  
  // Public methods
  public AdSpot getLocation() {
    return spot;
  }
  
  public String getScale() {
    return String.valueOf(this.scale);
  }
  /**
   * ビューの大きさが変更された時、縦横比を保つようにWebViewのサイズを調整する
   * 
   * @param w
   *          Current width of this view.
   * @param h
   *          Current height of this view.
   * @param oldw
   *          Old width of this view.
   * @param oldh
   *          Old height of this view.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (isInEditMode()) return;
    if (w <= 0 || h <= 0) return;

    ViewGroup.LayoutParams p = webView.getLayoutParams();

    float w_scale = (float) w / (float) contentWidth;
    float h_scale = (float) h / (float) contentHeight;

    // Fits the content rectangle inside the view by cutting the side with the larger ratio down to
    // the smaller ratio. Example: content of 320x50 px in a 640x200 view gives ratios 2 and 4, so
    // the height becomes 100 and the WebView is 640x100.
    if (w_scale != h_scale) {
      if (w_scale > h_scale) {
        w = (int) (contentWidth * h_scale);
      } else {
        h = (int) (contentHeight * w_scale);
      }
    }

    // The new size is written straight into the WebView's existing layout params object.
    if (p.width != w) {
      p.width = w;
    }
    if (p.height != h) {
      p.height = h;
    }
  }
  /**
   * セッタのスケール値
   * 
   * @param scale
   */
  public void setScale(double scale){
    this.scale = scale;
  }
  
  protected void setWebViewClient(WebViewClient client) {
    this.webView.setWebViewClient(client);
  }
}
