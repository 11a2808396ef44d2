/*
 * AdLocation variant that queries the lead endpoint with an option of "_lead=" plus the name. Its
 * URL carries only the count and SDK version, with no icon flag. Every view added, not only
 * banners, gets a client that opens ad links externally.
 */
package jp.co.prilezo.andc;

import jp.co.selrorio.AdView;

public class AdLeadLocation extends AdLocation{
	// アドオリエンテッドヘッダーのjsonデータ取得用URL
	protected static String leadUrl = AdController
	.buildAdUri("json/lead").toString();
	
	public AdLeadLocation(String s) {
		super(s, "_lead=" + s);
	}
	
	@Override
	protected String getUrl() {
		StringBuilder url = new StringBuilder(leadUrl)
		.append("?")
		.append(this.tag)
		.append("&_count=")
		.append(this.views.size())
		.append("&_sdkver=")
		.append(AdController.SDK_VERSION);
		return url.toString();
	}
	
	@Override
	public boolean add(AdView aw) {
		// Unlike AdLocation.add, this wraps every view type with the link-handling client.
		return super.addView(aw, new AdWebViewClient(this));
	}

	public static class AdWebViewClient extends AdLocation.AdWebViewClient {
		protected AdWebViewClient(AdLeadLocation location) {
			super(location);
		}
	}
}
