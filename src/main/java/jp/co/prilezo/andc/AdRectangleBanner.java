/*
 * A 300 by 250 banner that passes its fixed size to AdBanner's constructor and adds nothing else.
 */
package jp.co.prilezo.andc;

import android.content.Context;

public class AdRectangleBanner extends AdBanner {
	public static final int WIDTH = 300;		// 広告レスポンスWidth(固定)
	public static final int HEIGHT = 250;	// 広告レスポンスHeight(固定)

	public AdRectangleBanner(Context context) {
		super(context, WIDTH, HEIGHT);
	}
}
