/*
 * Holds one static helper that turns a dp length into whole pixels, using the screen density of
 * the given context.
 */
package jp.co.prilezo.andc;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdLead {

	/**
	 * Convert Dp into Pixels value
	 * @return PixelValue
	 */
	public static int convertDpToPixel(int a_nDp, Context aContext) {
		DisplayMetrics aDisplayMetrics = aContext.getResources().getDisplayMetrics();
		// The scale is densityDpi over the 160 dpi baseline, and the cast truncates toward zero:
		// 50 dp at 480 dpi gives 50 × 3.0 = 150 px, while 1 dp at 240 dpi gives 1.5, cut to 1.
		int nPixels = (int) (a_nDp * (aDisplayMetrics.densityDpi / 160f));
		return nPixels;
	}
}
