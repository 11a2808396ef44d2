/*
 * Ad location that builds its request URL from a fixed endpoint, the tag, the number of attached
 * views and the SDK version. It adds an icon flag based on the first view. Banners get a
 * WebViewClient that opens clicked ads outside the app, and the user agent comes from
 * AdController.adInfo.
 */
package jp.co.prilezo.andc;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.selrorio.AdSpot;
import jp.co.selrorio.AdView;

public class AdLocation extends AdSpot {
	// アドオリエンテッドのjsonデータ取得用URL
	protected static String locationUrl = AdController
			.buildAdUri("json/loc").toString();

	/**
	 * AdLocationオブジェクト
	 * @param userZoneName ユーザーゾーン名
	 */
	public AdLocation(String userZoneName) {
		super(userZoneName, "_loc=" + userZoneName );
	}

	public AdLocation(String userZoneName, String Option) {
		super(userZoneName, Option);
	}

	/**
	 * 広告リスポンスのURLを構築する
	 * @return URL
	 */
	@Override
	protected String getUrl() {
		int count = this.views.size();
		StringBuilder url = new StringBuilder(locationUrl).append("?")
				.append(this.tag).append("&_count=").append(count).append("&_sdkver=")
				.append(AdController.SDK_VERSION);
		// Only the first view decides the icon flag: AdIcon gives 0, AdIconTitle gives 1, and any
		// other view adds nothing.
		if (count > 0) {
			AdView aw = (AdView) this.views.get(0);
			if (aw instanceof AdIcon) {
				url.append("&_icontitle=0");
			} else if (aw instanceof AdIconTitle) {
				url.append("&_icontitle=1");
			}
		}
		return url.toString();
	}

	@Override
	public boolean add(AdView aw) {
		if (aw instanceof AdBanner) {
			return super.addView(aw, new AdWebViewClient(this));
		}
		// Views other than banners are added through the base class with its default handling.
		return super.add(aw);
	}
	
	@Override
	protected String getUserAgent() {
		// Null until AdController.setAdInfo succeeds.
		return AdController.adInfo;
	}

	public static class AdWebViewClient extends WebViewClient {
		final AdLocation location;
		protected AdWebViewClient(AdLocation location) {
			this.location = location;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("notify://adclick/")) {		// Android標準ブラウザで開く
				// The text after "ad_href=" is the target. If it is missing or repeated, nothing
				// is opened.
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
}
