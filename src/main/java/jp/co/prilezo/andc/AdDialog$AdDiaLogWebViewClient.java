package jp.co.prilezo.andc;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdDialog$AdDiaLogWebViewClient extends WebViewClient{
	final AdDialog dialog;
	protected AdDialog$AdDiaLogWebViewClient(AdDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.startsWith("notify://close/")){
			dialog.cancel();
			if(dialog.listener != null){
				dialog.listener.onAdClosed();
			}
		} else if(url.startsWith("notify://aderror/")){
			dialog.cancel();
			if(dialog.listener != null){
				dialog.listener.onAdClosed();
			}
		} else if(url.startsWith("notify://adclickclose/")){
			dialog.cancel();											// ダイアログを閉じる
		} else if(url.startsWith("notify://show/")){
			dialog.setAdVisibility(WebView.VISIBLE);
		} else if(url.startsWith("notify://adclick/")){		// Android標準ブラウザで開く
			// admate SDK(AndC連携)
			String[] adLinkId = url.split("ad_href=");	// ex)	notify://adclick/?adid=...&ruid=...&ad_href=(遷移先URL)
			
			if(adLinkId.length==2){
				Uri adUri = Uri.parse(adLinkId[1]);
				Intent adin = new Intent(Intent.ACTION_VIEW, adUri);
				view.getContext().startActivity(adin);
				dialog.cancel();							// ダイアログを閉じる
			}
		} else{
			Uri uri = Uri.parse(url);
			Intent in = new Intent(Intent.ACTION_VIEW, uri);
			view.getContext().startActivity(in);
		}
		return true;
	}
}
