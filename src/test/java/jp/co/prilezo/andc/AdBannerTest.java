/*
 * Robolectric tests that drive banners against the local ad server from AdStub, built here with
 * interval 200. They check what each web view loaded, which query each location sent, how taps
 * open links, and that stop and start, by id or for the whole controller, pause and resume
 * requests. Each test builds locations, adds views, registers them and starts the controller, then
 * polls the main looper with waitFor or settle while counting requests by query fragment.
 */
package jp.co.prilezo.andc;

import static jp.co.prilezo.andc.AdStub.html;
import static jp.co.prilezo.andc.AdStub.settle;
import static jp.co.prilezo.andc.AdStub.waitFor;
import static jp.co.prilezo.andc.AdStub.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import adserver.AdServerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private AdServerStub server;
    private Activity activity;
    private AdController controller;

    @Before
    public void setUp() throws Exception {
        // The server starts first, so AdStub.start points the static request URLs at it before
        // anything requests.
        server = AdStub.start(200);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setAdInfo runs before the controller is built; the loaded HTML echoes the user agent as
        // AdController.adInfo.
        AdController.setAdInfo(activity);
        controller = new AdController();
    }

    @After
    public void stopServer() {
        // The controller stops first, so its timers do not keep asking a server that is gone.
        controller.stop();
        server.stop();
    }

    /**
     * Adds a new banner to the location; the caller still registers the location with the
     * controller.
     */
    private AdBanner banner(AdLocation location) {
        AdBanner banner = new AdBanner(activity);
        location.add(banner);
        return banner;
    }

    @Test
    public void bannersGetOneAdEachAndRefreshAtTheServersInterval() throws Exception {
        AdLocation location = new AdLocation("top");
        AdBanner first = banner(location);
        AdBanner second = banner(location);
        // Scale is set only on the first banner and appears as zoom:0.5 in its HTML.
        first.setScale(0.5);
        controller.add(location);
        controller.start();

        // One request serves both views: the first gets HTML through loadDataWithBaseURL and the
        // second a URL, so each is waited for in its own way.
        waitFor(() -> !html(first).isEmpty() && shadowOf(web(second)).getLastLoadedUrl() != null);
        String html = html(first);
        assertTrue(html, html.contains("ad top #0"));
        // _count=2 is the number of views in the location.
        assertTrue(html, html.contains("query: _loc=top&_count=2&_sdkver=1.5"));
        assertTrue(html, html.contains("user-agent: " + AdController.adInfo));
        assertTrue(html, html.contains("zoom:0.5;"));
        // The HTML is loaded with the server root as base URL, and the second ad is a page URL for
        // index 1.
        assertEquals(server.base(), shadowOf(web(first)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(server.base() + "page/top/1", shadowOf(web(second)).getLastLoadedUrl());
        // Three requests within the 10 s wait show the location kept rescheduling at the server's
        // interval.
        waitFor(() -> server.count("_loc=top&") >= 3);
    }

    @Test
    public void tapOnAdOpensItsLinkAndNotifyUrlsOpenNothing() throws Exception {
        // The banner is never added to a controller; tap handling needs only its WebViewClient.
        AdBanner banner = banner(new AdLocation("top"));
        WebView view = web(banner);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "notify://adclick/?adid=0&ad_href=http://click.example/ad/0");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://click.example/ad/0", intent.getDataString());

        // A plain http URL is opened as it is.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://plain.example/");
        assertEquals("http://plain.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        // Other notify URLs, such as show, start no activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "notify://show/");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stopByIdPausesOneLocationAndStartByIdResumesIt() throws Exception {
        AdLocation a = new AdLocation("a");
        AdLocation b = new AdLocation("b");
        banner(a);
        banner(b);
        controller.add(a);
        controller.add(b);
        controller.start();
        waitFor(() -> server.count("_loc=a&") >= 1 && server.count("_loc=b&") >= 1);

        controller.stop("a");
        // The 300 ms settle lets a request already in flight land before counting. The next 600
        // ms, three 200 ms intervals, must add none for a while b still grows.
        settle(300);
        int askedA = server.count("_loc=a&");
        int askedB = server.count("_loc=b&");
        settle(600);
        assertEquals(askedA, server.count("_loc=a&"));
        assertTrue(server.count("_loc=b&") > askedB);

        controller.start("a");
        // start with the id resumes only that location.
        waitFor(() -> server.count("_loc=a&") > askedA);
    }

    @Test
    public void stopAndStartPauseAndResumeTheWholeController() throws Exception {
        AdLocation a = new AdLocation("a");
        banner(a);
        controller.add(a);
        controller.start();
        waitFor(() -> server.count("_loc=a&") >= 1);

        // The same 300 then 600 ms check, but stop() with no id pauses every location.
        controller.stop();
        settle(300);
        int asked = server.count("_loc=a&");
        settle(600);
        assertEquals(asked, server.count("_loc=a&"));

        controller.start();
        waitFor(() -> server.count("_loc=a&") > asked);
    }

    @Test
    public void leadLocationAsksTheLeadJson() throws Exception {
        // A lead location asks the lead URL with _lead instead of _loc.
        AdLeadLocation lead = new AdLeadLocation("head");
        AdBanner banner = new AdBanner(activity);
        lead.add(banner);
        controller.add(lead);
        controller.start();

        waitFor(() -> !html(banner).isEmpty());
        assertTrue(html(banner), html(banner).contains("query: _lead=head&_count=1&_sdkver=1.5"));
    }

    @Test
    public void iconLocationsTellTheIconType() throws Exception {
        AdLocation icons = new AdLocation("icons");
        AdLocation titled = new AdLocation("titled");
        AdIcon icon = new AdIcon(activity);
        AdIconTitle iconTitle = new AdIconTitle(activity);
        icons.add(icon);
        titled.add(iconTitle);
        controller.add(icons);
        controller.add(titled);
        controller.start();

        waitFor(() -> !html(icon).isEmpty() && !html(iconTitle).isEmpty());
        // AdIcon sends _icontitle=0 and AdIconTitle sends _icontitle=1, each after the usual count
        // and sdk version.
        assertTrue(html(icon), html(icon).contains("_loc=icons&_count=1&_sdkver=1.5&_icontitle=0"));
        assertTrue(html(iconTitle), html(iconTitle).contains("_loc=titled&_count=1&_sdkver=1.5&_icontitle=1"));
    }
}
