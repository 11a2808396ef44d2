/*
 * A 320 by 100 banner that passes its fixed size to AdBanner's constructor and adds nothing else.
 */
package jp.co.prilezo.andc;

import android.content.Context;

public class AdBigBanner extends AdBanner {
	public static final int WIDTH = 320;		// 広告レスポンスWidth(固定)
	public static final int HEIGHT = 100;	// 広告レスポンスHeight(固定)

	public AdBigBanner(Context context) {
		super(context, WIDTH, HEIGHT);
	}
}
