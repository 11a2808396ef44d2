/*
 * Banner ad view with a default size of 320 by 50 that it passes to AdView whenever no size is
 * given. It also has a helper that builds FrameLayout parameters from dp values and passes the
 * resulting pixel size to the view so it can scale its content to fit.
 */
package jp.co.prilezo.andc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.selrorio.AdView;

public class AdBanner extends AdView {
	public static final int WIDTH = 320;		// 広告レスポンスWidth(固定)
	public static final int HEIGHT = 50;	// 広告レスポンスHeight(固定)

	public AdBanner(Context context) {
		super(context, WIDTH, HEIGHT);
	}

	public AdBanner(Context context, int width, int height) {
		super(context, width, height);
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs, WIDTH, HEIGHT);
	}

	public AdBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, WIDTH, HEIGHT);
	}

	/**
	 * Note that height comes before width in the parameters. Every size and margin is given in dp
	 * and converted to pixels, and x and y become the left and top margins.
	 */
	public FrameLayout.LayoutParams getParam(Context context, int height, int width,
			int gravity, int x, int y, int rightMargin, int bottomMargin) {
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
				AdLead.convertDpToPixel(width, context),
				AdLead.convertDpToPixel(height, context), gravity);
		mParams.setMargins(AdLead.convertDpToPixel(x, context),
				AdLead.convertDpToPixel(y, context),
				AdLead.convertDpToPixel(rightMargin, context),
				AdLead.convertDpToPixel(bottomMargin, context));
		// Passes the final pixel box together with the inherited content size, so the view can
		// scale its content to the space it will actually get.
		updateScale(mParams.width, mParams.height, contentWidth, contentHeight);
		return mParams;
	}
}
