package jp.co.prilezo.andc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.selrorio.core.BaseAdDialog;

class AdDialog extends BaseAdDialog {

	/**
	 * May be null. It is read only by the web view client, on close and error.
	 */
	AndCSdkListener listener = null;
	
	AdDialog(Context context, int baseWidth, int baseHeight, int dialogwidth,
			int dialogheight, String tag, String option, int visibility,  AndCSdkListener listner) {
		super(context, new AdLocation(tag, option), baseWidth, baseHeight, dialogwidth,
				dialogheight);
		setAdVisibility(visibility);

		this.listener = listner;
	}

	@Override
	protected void setAdVisibility(int value) {
		super.setAdVisibility(value);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		WebViewClient aWebViewClient = new AdDialogWebViewClient(this);
		super.setWebViewClient(aWebViewClient);

		// ダイアログフルスクリーン表示用に設定
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Alpha 180 of 255 darkens the app behind the dialog without hiding it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(180, 0, 0, 0)));
	}

	public static class AdDialogWebViewClient extends WebViewClient{
		final AdDialog dialog;
		protected AdDialogWebViewClient(AdDialog dialog) {
			this.dialog = dialog;
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Close and aderror both dismiss the dialog and notify the listener. adclickclose
			// below dismisses without notifying.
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
			
				// If "ad_href=" is missing or appears more than once, the length is not 2. Nothing
				// is opened and the dialog stays open.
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
			// Returning true stops the WebView from loading any of these URLs itself.
			return true;
		}
	}
}
