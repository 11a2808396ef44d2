/*
 * Runs the game's flow once from start to end and prints each step: a bottom-centred banner
 * through Adutil, hidden and shown again, then an interstitial from a separate controller. The
 * server's 60000 ms interval keeps the banner from refreshing during the run. Showing and hiding
 * happen on the test's main thread, so runOnUiThread runs them at once, and the visibility printed
 * right after already reflects each call.
 */
package jp.co.prilezo.andc.unity;

import static jp.co.prilezo.andc.AdStub.html;
import static jp.co.prilezo.andc.AdStub.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import adserver.AdServerStub;
import jp.co.prilezo.andc.AdController;
import jp.co.prilezo.andc.AdStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the Unity game's part (Unity is not here): starts the ad server stand-in, then calls
 * Adutil as a game does, and an interstitial as an app does, printing what they loaded.
 * Not part of the test run: mvn -q -ntp test -Dtest=AdutilExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdutilExample {
    @Test
    public void run() throws Exception {
        AdServerStub server = AdStub.start(60000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Adutil.init(activity);
        Adutil.showBanner(1, 50, 320, 7, "game_banner", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
        // rootLayout was added as a content view, so the banner is reachable from the decor view
        // by its tag 7.
        ViewGroup banner = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag(7);
        waitFor(() -> !html(banner).isEmpty());
        System.out.println("banner loaded: " + html(banner));

        // The hide and the second showBanner with the same id act on the same view, so its
        // visibility goes from INVISIBLE back to VISIBLE.
        Adutil.hideBanner("game_banner");
        System.out.println("banner hidden: visibility " + banner.getVisibility());
        Adutil.showBanner(1, 50, 320, 7, "game_banner", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0);
        System.out.println("banner shown again: visibility " + banner.getVisibility());

        // A controller of its own, separate from Adutil's.
        new AdController().showInterstitial(activity, "game_interstitial",
                () -> System.out.println("interstitial closed"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup ad = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> !html(ad).isEmpty());
        System.out.println("interstitial loaded: " + html(ad));
        server.stop();
    }
}
