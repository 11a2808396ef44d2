package jp.co.prilezo.andc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import jp.co.selrorio.core.BaseAdDialog;

class AdDialog extends BaseAdDialog {

	AndCSdkListener listener = null;
	
	AdDialog(Context context, int baseWidth, int baseHeight, int dialogwidth,
			int dialogheight, String tag, String option, int adAspectRatio,  AndCSdkListener listner) {
		super(context, new AdLocation(tag, option), baseWidth, baseHeight, dialogwidth,
				dialogheight);
		setAdVisibility(adAspectRatio);

		this.listener = listner;
	}

	@Override
	protected void setAdVisibility(int value) {
		super.setAdVisibility(value);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		WebViewClient aWebViewClient = new AdDialog$AdDiaLogWebViewClient(this);
		super.setWebViewClient(aWebViewClient);

		// ダイアログフルスクリーン表示用に設定
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(180, 0, 0, 0)));
	}
	
}
