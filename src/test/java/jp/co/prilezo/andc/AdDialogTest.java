package jp.co.prilezo.andc;

import static jp.co.prilezo.andc.AdStub.html;
import static jp.co.prilezo.andc.AdStub.settle;
import static jp.co.prilezo.andc.AdStub.waitFor;
import static jp.co.prilezo.andc.AdStub.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.AdServerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {
    private AdServerStub server;
    private Activity activity;
    private AdController controller;
    private int closed;
    /**
     * Counts onAdClosed calls; each test instance starts it at zero.
     */
    private final AndCSdkListener listener = () -> closed++;

    @Before
    public void setUp() throws Exception {
        // The server starts first so the static URLs point at it before any request.
        server = AdStub.start(200);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController.setAdInfo(activity);
        controller = new AdController();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The ad view is the first child of the dialog's content frame.
     */
    private static ViewGroup adView(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for the dialog to show with its ad, and gives the ad view. */
    private ViewGroup shownAd() throws Exception {
        // Two waits: first a dialog must be showing, then its web view must hold HTML.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup ad = adView(ShadowDialog.getLatestDialog());
        waitFor(() -> !html(ad).isEmpty());
        return ad;
    }

    /**
     * Delivers url to the ad's WebViewClient as if the page navigated to it.
     */
    private void tap(ViewGroup ad, String url) {
        WebView view = web(ad);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void interstitialShowsWhenItsAdArrivesAndPausesBanners() throws Exception {
        AdLocation banners = new AdLocation("top");
        banners.add(new AdBanner(activity));
        controller.add(banners);
        controller.start();
        // Banners must already be requesting so the pause below can be seen.
        waitFor(() -> server.count("_loc=top&") >= 1);

        controller.showInterstitial(activity, "inter", listener);
        ViewGroup ad = shownAd();
        // _direction=0 in portrait, and _count=1 for the dialog's one view.
        assertTrue(html(ad), html(ad).contains("query: _loc=inter&_direction=0&_count=1"));
        assertEquals(View.INVISIBLE, ad.getVisibility());
        // 300 ms lets in-flight banner requests land, then 600 ms, three intervals, must bring no
        // new banner request while the interstitial is up.
        settle(300);
        int asked = server.count("_loc=top&");
        settle(600);
        assertEquals(asked, server.count("_loc=top&"));

        tap(ad, "notify://show/");
        assertEquals(View.VISIBLE, ad.getVisibility());
        // close dismisses the dialog and calls the listener once.
        tap(ad, "notify://close/");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, closed);
        // Banner requests resume after the dialog closes.
        waitFor(() -> server.count("_loc=top&") > asked);
        // Stopped here because this class's teardown only stops the server.
        controller.stop();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeInterstitialClosesOnAdError() throws Exception {
        controller.showInterstitial(activity, "inter", listener);
        ViewGroup ad = shownAd();
        assertTrue(html(ad), html(ad).contains("query: _loc=inter&_direction=1&_count=1"));
        tap(ad, "notify://aderror/");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, closed);
    }

    @Test
    public void tapOnInterstitialOpensItsLinkAndCloses() throws Exception {
        // The overload without a listener; closing must work with none.
        controller.showInterstitial(activity, "inter");
        ViewGroup ad = shownAd();
        // A click both starts the link's activity and closes the dialog.
        tap(ad, "notify://adclick/?adid=0&ad_href=http://click.example/ad/0");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals("http://click.example/ad/0", intent.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutNetworkTheListenerHearsClosed() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, no request reaches the server and no dialog is built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.showInterstitial(activity, "inter", listener);
        // Checked with no settling at all, so the listener was called within showInterstitial
        // itself.
        assertEquals(1, closed);
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.count("_loc=inter&"));
    }

    @Test
    public void wallsAskWhatTheySet() throws Exception {
        controller.showWall(activity, "wall");
        ViewGroup wall = shownAd();
        assertTrue(html(wall), html(wall).contains("query: _loc=wall&_count=1"));
        assertEquals(View.VISIBLE, wall.getVisibility());
        // Each dialog is closed before the next, so shownAd's isShowing check waits for the new
        // one instead of passing on the old.
        tap(wall, "notify://close/");

        controller.showInterstitialWall(activity, "iwall");
        ViewGroup interWall = shownAd();
        // The interstitial wall adds _interwall=1, and in portrait its view is taller than wide.
        assertTrue(html(interWall), html(interWall).contains("query: _loc=iwall&_interwall=1&_count=1"));
        assertTrue(interWall.getLayoutParams().height > interWall.getLayoutParams().width);
        tap(interWall, "notify://close/");

        // showWallParam takes the query itself; only _count=1 is appended.
        controller.showWallParam(activity, "_loc=param&_extra=7");
        ViewGroup param = shownAd();
        assertTrue(html(param), html(param).contains("query: _loc=param&_extra=7&_count=1"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeInterstitialWallIsWide() throws Exception {
        controller.showInterstitialWall(activity, "iwall");
        ViewGroup interWall = shownAd();
        // In landscape the same wall is wider than tall.
        assertTrue(interWall.getLayoutParams().width > interWall.getLayoutParams().height);
    }

    @Test
    public void noAdLeavesNoDialog() throws Exception {
        // Exactly one request is made, and no dialog is ever shown for it.
        controller.showInterstitial(activity, "", listener);
        waitFor(() -> server.count("_loc=&") == 1);
        settle(300);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void errorOrNoAnswerLeavesNoDialogUp() throws Exception {
        // An unknown path on the server gives an error reply. locationUrl is static, but
        // AdStub.start resets it for the next test.
        AdLocation.locationUrl = server.base() + "missing";
        controller.showInterstitial(activity, "inter", listener);
        settle(500);
        // With the server stopped, the second request gets no answer at all.
        server.stop();
        controller.showInterstitial(activity, "inter", listener);
        settle(500);
        // Dialogs may have been created, but none may remain showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
