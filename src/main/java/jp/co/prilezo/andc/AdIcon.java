/*
 * A 57 by 57 ad view that passes its fixed size to AdView's constructor and adds nothing else.
 */
package jp.co.prilezo.andc;

import android.content.Context;

import jp.co.selrorio.AdView;

public class AdIcon extends AdView {
	public static final int WIDTH = 57;		// 広告レスポンスWidth(固定)
	public static final int HEIGHT = 57;	// 広告レスポンスHeight(固定)

	public AdIcon(Context context) {
		super(context, WIDTH, HEIGHT);
	}
}
