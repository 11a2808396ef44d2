/*
 * Builds ad endpoint URIs and a shared user-agent string, and opens ad dialogs sized for the
 * current screen. Each public show method measures the display in dp and builds an AdDialog with a
 * location option string. Interstitials also get a scale factor from getScaleRatio. The dialog is
 * then handed to the inherited runChain. The static adInfo is read by AdLocation as its user
 * agent, so setAdInfo has to succeed before locations send requests if a user agent is wanted.
 */
package jp.co.prilezo.andc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.math.BigDecimal;

import jp.co.selrorio.RequestChain;

public class AdController extends RequestChain {
	public static final String SDK_VERSION = "1.5";	// SDKバージョン
	/**
	 * Shared user-agent string. It is null until setAdInfo succeeds and is written at most once
	 * after that.
	 */
	protected static String adInfo = null;
	public static final int TYPE_VARTICAL = 1;		// 縦向きの表示
	public static final int TYPE_HORIZONTAL = 2;	// 横向きの表示

	/**
	 * 指定のPath配下に接続する
	 * @param path
	 * @return
	 */
	protected static Uri buildAdUri(String path) {
		// The path is appended as already encoded, so its slashes stay segment separators.
		// AdLocation and AdLeadLocation build their endpoint URLs from this once, in static
		// fields.
		return Uri.parse("https://service.sdkhost.example/ad/").buildUpon()
				.appendEncodedPath(path).build();
	}
	
	/**
	 * <p>指定されたdisplayLocationNameを元にadmate広告ダイアログを表示します。AndCWallクリック時に結果を受け取る為の、SdkListenerが指定可能です。</p>
	 * @param context コンテキスト
	 * @param displayLocationName 広告を表示する、広告表示ロケーション名
	 * @param listner AndCSdkから結果が通知されるリスナ（AndCWallをクリックした時に状態確認する場合に利用）
	 */
	private void showPortraitDialog(Context context, String displayLocationName, AndCSdkListener listner){
		// Scale is taken relative to a 320x480 portrait design size.
		double dp = getScaleRatio(context, 320, 480);

		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int originalDisplayW = disp.widthPixels;
		int originalDisplayH = disp.heightPixels;
		// The dialog covers the whole screen in dp, so the base size and the dialog size are the
		// same. Only the scale and the direction flag differ between orientations.
		originalDisplayW = convertPixelsToDp(originalDisplayW, context);
		originalDisplayH = convertPixelsToDp(originalDisplayH, context);

		AdDialog dialog = new AdDialog(context, originalDisplayW,originalDisplayH,originalDisplayW,originalDisplayH,
										displayLocationName, "_loc=" + displayLocationName + "&_direction=0", View.INVISIBLE,listner);
		dialog.setScale(dp);
		runChain(dialog);
	}

	/**
	 * <p>指定されたdisplayLocationNameを元に横表示のadmate広告ダイアログを表示します。AndCWallクリック時に結果を受け取る為の、AndCSdkListenerが指定可能です。</p>
	 * @param context コンテキスト
	 * @param displayLocationName 広告を表示する、広告表示ロケーション名
	 * @param listner AndCSdkから結果が通知されるリスナ（AndCWallをクリックした時に状態確認する場合に利用）
	 */
	private void showLandscapeDialog(Context context, String displayLocationName, AndCSdkListener listner){
		// Landscape uses the swapped design size, 480x320.
		double dp = getScaleRatio(context, 480, 320);

		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int originalDisplayW = disp.widthPixels;
		int originalDisplayH = disp.heightPixels;
		originalDisplayW = convertPixelsToDp(originalDisplayW, context);
		originalDisplayH = convertPixelsToDp(originalDisplayH, context);
		AdDialog dialog = new AdDialog(context, originalDisplayW,originalDisplayH,originalDisplayW,originalDisplayH,
				displayLocationName, "_loc=" + displayLocationName + "&_direction=1", View.INVISIBLE, listner);
		dialog.setScale(dp);
		runChain(dialog);

	}

	/**
	 * <p>リストタイプの AdWall を表示します。</p>
	 * <p>この AdWall は、フルスクリーンのリストタイプで表示されます。</p>
	 * <p>また、表示位置は admate の設定画面 の AndC/引き出しキャンペーン/事前キャンペーン設定から選択し設定します。</p>
	 * @param context AdWall を表示するアプリケーションの Context を指定します。
	 * @param displayLocationName 広告枠タグです。admate の設定画面から選択してください。
	 */
	private void showWallDialog(Context context, String displayLocationName, AndCSdkListener listner){
		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int originalDisplayW = disp.widthPixels;
		int originalDisplayH = disp.heightPixels;
		originalDisplayW = convertPixelsToDp(originalDisplayW, context);
		originalDisplayH = convertPixelsToDp(originalDisplayH, context);

		// The wall is visible at once, has no direction flag and no scale.
		AdDialog onWall = new AdDialog(context, originalDisplayW,originalDisplayH,originalDisplayW,originalDisplayH,
										displayLocationName, "_loc=" + displayLocationName, View.VISIBLE, listner);
		runChain(onWall);
	}

	/**
	 * Convert Pixels into Dp value
	 * @return DpValue
	 */
	public static int convertPixelsToDp(float a_nPixels,Context aContext){
		DisplayMetrics aDisplayMetrics = aContext.getResources().getDisplayMetrics();
		// densityDpi / 160 is the dp factor, and the cast truncates. For example, 1080 px at 480
		// dpi is 1080 / 3 = 360 dp, while 1000 px gives 333.33, which becomes 333.
		int nDp = (int)(a_nPixels / (aDisplayMetrics.densityDpi / 160f));
		return nDp;
	}

	private void showInterstitialWallDialog(Context context, String tag, AndCSdkListener listner){
		
		// Unlike showInterstitial, the option carries _interwall=1 and no direction.
		String option = "_loc=" + tag + "&_interwall=" + "1";
		Configuration aConfiguration = context.getResources().getConfiguration();
		// A fixed 450x310 box inside the 480x320 landscape design is scaled by the screen ratio.
		if(aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 横向き
			int LADSCAPE_WIDTH =  450;
			int LADSCAPE_HEIGHT = 310;
			
			int nWidth = LADSCAPE_WIDTH;
			int nHeight = LADSCAPE_HEIGHT;
			double dp = getScaleRatio(context, 480, 320);
			// getScaleRatio returns 0 only when both screen dimensions come out as 0 dp. In that
			// case the unscaled box is kept.
			if(dp != 0){
				BigDecimal inW = new BigDecimal(LADSCAPE_WIDTH);
				BigDecimal inH = new BigDecimal(LADSCAPE_HEIGHT);
				BigDecimal mbd_dp = new BigDecimal(dp);

				// Scaled size rounds up. For example, on a 640x360 dp screen the ratio is 1.13, so
				// width is 450 * 1.13 = 508.5, giving 509, and height is 310 * 1.13 = 350.3,
				// giving 351.
				nWidth = inW.multiply(mbd_dp).setScale(0, BigDecimal.ROUND_UP).intValue();
				nHeight = inH.multiply(mbd_dp).setScale(0, BigDecimal.ROUND_UP).intValue();
			} 
			
			// The base size is the design box and the dialog size is its scaled version.
			AdDialog wall = new AdDialog(context, LADSCAPE_WIDTH, LADSCAPE_HEIGHT, nWidth, nHeight, tag, option, View.VISIBLE, listner);
			wall.setScale(dp);
			runChain(wall);
		} else {
			// 縦向き
			int PORTRAIT_WIDTH = 310;
			int PORTRAIT_HEIGHT = 450;

			int nWidth = PORTRAIT_WIDTH;
			int nHeight = PORTRAIT_HEIGHT;
			// Example: a 360x640 dp portrait screen gives ratio 1.13, so the box becomes 351x509.
			double dp = getScaleRatio(context, 320, 480);
			if(dp != 0){
				BigDecimal inW = new BigDecimal(PORTRAIT_WIDTH);
				BigDecimal inH = new BigDecimal(PORTRAIT_HEIGHT);
				BigDecimal mbd_dp = new BigDecimal(dp);

				nWidth = inW.multiply(mbd_dp).setScale(0, BigDecimal.ROUND_UP).intValue();
				nHeight = inH.multiply(mbd_dp).setScale(0, BigDecimal.ROUND_UP).intValue();
			} 

			AdDialog wall = new AdDialog(context, PORTRAIT_WIDTH, PORTRAIT_HEIGHT, nWidth, nHeight, tag, option, View.VISIBLE, listner);
			wall.setScale(dp);
			runChain(wall);
		}
	}

	/**
	 * static-userAgent-setter
	 * @param context コンテキスト
	 */
	public static void setAdInfo(Context context)
	{
		// Later calls do nothing once adInfo is set, and a null context is ignored.
		if(context != null && adInfo == null)
		{
			PackageManager packageManager = context.getPackageManager();
			
			// Format is the SDK name, then SDK_VERSION followed directly by the build fingerprint.
			// The package name and version name are appended below.
			StringBuilder info = new StringBuilder(100)
			.append("Admage-Andc-SDK/Android/")
			.append(SDK_VERSION)
			.append(android.os.Build.FINGERPRINT);
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						context.getPackageName(), 0);
				
				info.append('/')
				.append(context.getPackageName())
				.append(':')
				.append("app_ver")
				.append(':')
				.append(packageInfo.versionName);
			// Assigned only after the package lookup succeeds. On failure adInfo stays null, so a
			// later call tries again.
			adInfo = info.toString();
			} catch (Exception e) {
				Log.e("setAdInfo", "Exception" + e.getMessage());
			}
		}
	}
	/**
	 * 画面の幅・高さと、指定の幅・高さの比をもとに補正値算出<br>
	 * 幅・高さの補正値がそれぞれ異なる場合は小さい方を補正値として適用する。
	 * @param context コンテキスト
	 * @param originalWidth 広告の幅
	 * @param originalHeight 広告の高さ
	 * @return 補正値
	 */
	protected double getScaleRatio(Context context,int originalWidth, int originalHeight) {
		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int originalDisplayW = disp.widthPixels;
		int originalDisplayH = disp.heightPixels;
		originalDisplayW = convertPixelsToDp(originalDisplayW, context);
		originalDisplayH = convertPixelsToDp(originalDisplayH, context);
		
		// A ratio stays 1 when the screen already matches the design in that direction.
		double dpW = 1;
		double dpH = 1;
		double dp  = 0;
		
		  if(originalDisplayW != originalWidth){
			  BigDecimal bigOrigianlDisplayW = new BigDecimal(originalDisplayW);
			  BigDecimal bigDefaultW = new BigDecimal(originalWidth);
			  // Division keeps two decimals and rounds away from zero. For example, 360/320 =
			  // 1.125 becomes 1.13, and 640/480 = 1.333 becomes 1.34.
			  dpW = bigOrigianlDisplayW.divide(bigDefaultW, 2, BigDecimal.ROUND_UP).doubleValue();
		  }
		  if(originalDisplayH != originalHeight){
			  BigDecimal bigOrigianlDisplayH = new BigDecimal(originalDisplayH);
			  BigDecimal bigDefaultH = new BigDecimal(originalHeight);
			  dpH = bigOrigianlDisplayH.divide(bigDefaultH, 2, BigDecimal.ROUND_UP).doubleValue();
		}
		  
		// The smaller ratio is taken so the scaled design fits both directions. A 360x640 dp
		// screen against 320x480 gives min(1.13, 1.34) = 1.13. The result stays 0 only if both
		// ratios are 0.
		if(dpW != 0 || dpH != 0){
			dp = (dpW > dpH) ? dpH : dpW;							// 画面内に収まり且つ一杯まで表示される方向に補正
		}

		return dp;
	}
	
	/**
	* <p>指定されたduserZoneNameを元にadmate広告ダイアログを表示します。</p>
	* @param context コンテキスト
	* @param userZoneName 広告を表示する、広告表示ロケーション名
	*/
	public void showInterstitial(Context context,  String userZoneName){
		// Passes a null listener, so the network check below is skipped and the dialog is always
		// built.
		showInterstitial(context, userZoneName, null);
	}

	/**
	 * <p>指定されたduserZoneNameを元にadmate広告ダイアログを表示します。AndCWallクリック時に結果を受け取る為の、SdkListenerが指定可能です。</p>
	 * @param context コンテキスト
	 * @param userZoneName 広告を表示する、広告表示ロケーション名
	 * @param listner AndCSdkから結果が通知されるリスナ（AndCWallをクリックした時に状態確認する場合に利用）
	 */
	public void showInterstitial(Context context, String userZoneName,AndCSdkListener listner){

		// The connectivity check runs only when a listener is given. With no active or connected
		// network, the listener gets onAdClosed at once and no dialog is created.
		if(listner != null){
			ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			boolean isnetworkConnected = (networkInfo != null) ? networkInfo.isConnected() : false;
			if(!isnetworkConnected){
				listner.onAdClosed();
				return;
			}
		}

		Configuration aConfiguration = context.getResources().getConfiguration();
		// Every orientation other than landscape, including undefined, takes the portrait path.
		if(aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLandscapeDialog(context, userZoneName, listner);	// 横向き表示
		} else {
			showPortraitDialog(context, userZoneName, listner);		// 縦向き表示
		}
	}

	/**
	 * <p>指定されたduserZoneNameを元にadmate広告ダイアログを表示します。</p>
	 * <p>この AdWall は、ミニサイズのリストタイプで表示されます。</p>
	 * <p>また、表示位置は admate の設定画面 の AndC/引き出しキャンペーン/GP設定から選択し設定します。</p>
	 * @param context AdWall を表示するアプリケーションの Context を指定します。
	 * @param userZoneName 広告枠タグです。admate の設定画面から選択してください。
	 */
	public void showInterstitialWall(Context context,  String userZoneName){
		// A null listener means close and error events from this wall are not reported.
		showInterstitialWallDialog(context, userZoneName, null);
	}

	/**
	 * <p>指定されたduserZoneNameを元にadmate広告ダイアログを表示します。</p>
	 * <p>この AdWall は、フルスクリーンのリストタイプで表示されます。</p>
	 * <p>また、表示位置は admate の設定画面 の AndC/引き出しキャンペーン/事前キャンペーン設定から選択し設定します。</p>
	 * @param context AdWall を表示するアプリケーションの Context を指定します。
	 * @param userZoneName 広告枠タグです。admate の設定画面から選択してください。
	 */
	public void showWall(Context context,  String userZoneName){
		// Also passes a null listener, so closing the wall is not reported.
		showWallDialog(context, userZoneName, null);
	}

	/**
	 * <p>指定されたパラメータを元にadmate広告ダイアログを表示します。</p>
	 * <p>この AdWall は、フルスクリーンのリストタイプで表示されます。</p>
	 * <p>{@link AdLocation} のクエリを設定出来ます。</p>
	 * @param context AdWall を表示するアプリケーションの Context を指定します。
	 * @param queryString AdLocationに設定する値
	 */
	public void showWallParam(Context context,  String queryString){
		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		int originalDisplayW = disp.widthPixels;
		int originalDisplayH = disp.heightPixels;
		originalDisplayW = convertPixelsToDp(originalDisplayW, context);
		originalDisplayH = convertPixelsToDp(originalDisplayH, context);

		// The tag is empty and the caller's query string becomes the whole location option, so the
		// caller must supply the location parameters itself.
		AdDialog onWall = new AdDialog(context, originalDisplayW,originalDisplayH,originalDisplayW,originalDisplayH,
										"", queryString, View.VISIBLE, null);
		runChain(onWall);
	}
}
