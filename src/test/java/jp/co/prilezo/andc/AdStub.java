/*
 * Shared helpers for the Robolectric tests: start rewrites the static request URLs of AdLocation
 * and AdLeadLocation, and the waits keep idling the main looper, where posted work runs, while
 * real time passes for the server's replies.
 */
package jp.co.prilezo.andc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServerStub;
import java.util.function.BooleanSupplier;

/** Test helper: starts the ad server stand-in, points the SDK at it, and waits on the main looper. */
public class AdStub {
    public static AdServerStub start(long interval) throws Exception {
        AdServerStub server = new AdServerStub(interval);
        // These URLs are static, so every test must call start to point requests at its own
        // server; both are reset each time.
        AdLocation.locationUrl = server.base() + "json/loc";
        AdLeadLocation.leadUrl = server.base() + "json/lead";
        return server;
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // A condition already true returns at once without idling. Otherwise it polls about every
        // 10 ms until the 10 s deadline fails the test.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle(10);
        }
    }

    /** Runs the main looper for ms milliseconds. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while idles the looper at least once even for 0 ms, and each 5 ms sleep gives
        // background threads time to post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }

    /** The web view inside an ad view. */
    public static WebView web(ViewGroup adView) {
        // Assumes the WebView is the ad view's first child.
        return (WebView) adView.getChildAt(0);
    }

    /** The HTML last loaded into an ad view. */
    public static String html(ViewGroup adView) {
        // Reads the data of the last loadDataWithBaseURL call; a load through loadUrl is tracked
        // separately and does not change it.
        return shadowOf(web(adView)).getLastLoadDataWithBaseURL().data;
    }
}
