package jp.co.prilezo.andc;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdLocation$AdWebViewClient extends WebViewClient {
	final AdLocation location;
	protected AdLocation$AdWebViewClient(AdLocation location) {
		this.location = location;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("notify://adclick/")) {		// Android標準ブラウザで開く
			String[] adLinkId = url.split("ad_href=");	// ex)	notify://adclick/?adid=...&ad_href=(遷移先URL)

			if (adLinkId.length == 2) {
				Intent adin = new Intent(Intent.ACTION_VIEW, Uri.parse(adLinkId[1]));
				view.getContext().startActivity(adin);
			}
		} else if (url.startsWith("notify://") == false) {
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(in);
		}
		return true;
	}
}
