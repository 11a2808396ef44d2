package jp.co.syriza.caller;

import static jp.co.prilezo.andc.AdStub.html;
import static jp.co.prilezo.andc.AdStub.settle;
import static jp.co.prilezo.andc.AdStub.waitFor;
import static jp.co.prilezo.andc.AdStub.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import adserver.AdServerStub;
import jp.co.syriza.admage.AdController;
import jp.co.syriza.admage.AdDialog;
import jp.co.syriza.admage.AdLocation;
import jp.co.syriza.admage.AdView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The second base library as its callers use it: through small subclasses of their own. */
@RunWith(RobolectricTestRunner.class)
public class AdmageTest {
    static final String AGENT = "caller-agent/1.0";

    static class Location extends AdLocation {
        private final String url;

        Location(String url, String name) {
            super(name, "_loc=" + name);
            this.url = url;
        }

        @Override
        protected String getUrl() {
            return url + "?" + params + "&_count=" + list.size();
        }

        @Override
        protected String getUserAgent() {
            return AGENT;
        }
    }

    static class View extends AdView {
        View(Context context) {
            super(context, 320, 50);
        }

        /** Sizes the content for a w x h dp view. */
        void fit(int w, int h) {
            calcScale(w, h, 320, 50);
        }
    }

    static class Controller extends AdController {
        @Override
        public void show(AdDialog dialog) {
            super.show(dialog);
        }
    }

    static class Dialog extends AdDialog {
        Dialog(Context context, AdLocation location) {
            super(context, location, 320, 480);
        }
    }

    private AdServerStub server;
    private Activity activity;
    private Controller controller;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStub(200);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new Controller();
    }

    @After
    public void tearDown() {
        controller.stop();
        server.stop();
    }

    private Location location(String name) {
        Location location = new Location(server.base() + "json/loc", name);
        location.add(new View(activity));
        controller.add(location);
        return location;
    }

    @Test
    public void controllerLoadsEachViewsAdAndRefreshes() throws Exception {
        Location location = new Location(server.base() + "json/loc", "top");
        View first = new View(activity);
        View second = new View(activity);
        first.fit(320, 25);
        location.add(first);
        location.add(second);
        controller.add(location);
        controller.start();

        waitFor(() -> !html(first).isEmpty() && shadowOf(web(second)).getLastLoadedUrl() != null);
        assertTrue(html(first), html(first).contains("query: _loc=top&_count=2</p><p>user-agent: " + AGENT));
        assertTrue(html(first), html(first).contains("zoom:0.5;"));
        assertEquals(server.base(), shadowOf(web(first)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(server.base() + "page/top/1", shadowOf(web(second)).getLastLoadedUrl());
        waitFor(() -> server.count("_loc=top&") >= 3);
    }

    @Test
    public void stopByIdHoldsAgainstControllerStartUntilStartById() throws Exception {
        location("a");
        location("b");
        controller.start();
        waitFor(() -> server.count("_loc=a&") >= 1);

        controller.stop("a");
        controller.start();
        settle(300);
        int askedA = server.count("_loc=a&");
        int askedB = server.count("_loc=b&");
        settle(600);
        assertEquals(askedA, server.count("_loc=a&"));
        assertTrue(server.count("_loc=b&") > askedB);

        controller.start("a");
        waitFor(() -> server.count("_loc=a&") > askedA);
    }

    @Test
    public void dialogShowsWithItsAdPausesTheControllerAndResumesItWhenStopped() throws Exception {
        location("top");
        controller.start();
        waitFor(() -> server.count("_loc=top&") >= 1);

        Dialog dialog = new Dialog(activity, new Location(server.base() + "json/loc", "inter"));
        controller.show(dialog);
        waitFor(dialog::isShowing);
        settle(300);
        int asked = server.count("_loc=top&");
        settle(600);
        assertEquals(asked, server.count("_loc=top&"));

        dialog.dismiss();
        waitFor(() -> server.count("_loc=top&") > asked);
    }

    @Test
    public void noAdOrAnErrorLeavesNoDialogUp() throws Exception {
        controller.show(new Dialog(activity, new Location(server.base() + "missing", "inter")));
        Controller other = new Controller();
        other.show(new Dialog(activity, new Location(server.base() + "json/loc", "")));
        waitFor(() -> server.count("_loc=&") == 1);
        settle(500);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }
}
