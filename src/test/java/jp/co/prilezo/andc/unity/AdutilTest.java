/*
 * Tests Adutil against the local ad server at xxhdpi, where one dp is three pixels, so sizes and
 * margins given in dp come out tripled. setUp clears the static adMap and runs init on a fresh
 * activity, giving each test a new controller and root layout, and placed shows a banner and waits
 * until its HTML has loaded. The tests cover each banner type's size and content, hiding and
 * reshowing by id, an unknown type, and a call made before the root layout exists.
 */
package jp.co.prilezo.andc.unity;

import static jp.co.prilezo.andc.AdStub.html;
import static jp.co.prilezo.andc.AdStub.settle;
import static jp.co.prilezo.andc.AdStub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import adserver.AdServerStub;
import jp.co.prilezo.andc.AdBanner;
import jp.co.prilezo.andc.AdBigBanner;
import jp.co.prilezo.andc.AdRectangleBanner;
import jp.co.prilezo.andc.AdStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AdutilTest {
    private AdServerStub server;

    @Before
    public void setUp() throws Exception {
        server = AdStub.start(200);
        // adMap is static; without clearing, an id from an earlier test would take the reuse
        // branch.
        Adutil.adMap.clear();
        Adutil.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // Stops the controller init made, so its timers stop asking the server.
        Adutil.adController.stop();
        server.stop();
    }

    private AdBanner placed(int type, int width, int height, int tag, String id) throws Exception {
        // showBanner takes height before width, hence the swapped order; margins 1, 2, 3 and 4 dp
        // are left, top, right and bottom.
        Adutil.showBanner(type, height, width, tag, id, Gravity.BOTTOM, 1, 2, 3, 4);
        // Found at once because runOnUiThread runs the task immediately on this thread.
        AdBanner banner = (AdBanner) Adutil.rootLayout.findViewWithTag(tag);
        waitFor(() -> !html(banner).isEmpty());
        return banner;
    }

    @Test
    public void eachBannerTypeIsPlacedAtItsSizeAndLoadsItsAd() throws Exception {
        AdBanner[] banners = {
            placed(1, AdBanner.WIDTH, AdBanner.HEIGHT, 11, "one"),
            placed(2, AdBigBanner.WIDTH, AdBigBanner.HEIGHT, 12, "two"),
            placed(3, AdRectangleBanner.WIDTH, AdRectangleBanner.HEIGHT, 13, "three"),
        };
        Class<?>[] types = {AdBanner.class, AdBigBanner.class, AdRectangleBanner.class};
        int[][] sizes = {{320, 50}, {320, 100}, {300, 250}};
        String[] ids = {"one", "two", "three"};
        for (int i = 0; i < 3; i++) {
            AdBanner banner = banners[i];
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
            assertSame(types[i], banner.getClass());
            // Example: AdBanner's 320 dp width becomes 960 px, the 1 dp left margin becomes 3 and
            // the 4 dp bottom margin becomes 12.
            assertEquals(sizes[i][0] * 3, params.width);
            assertEquals(sizes[i][1] * 3, params.height);
            assertEquals(Gravity.BOTTOM, params.gravity);
            assertEquals(3, params.leftMargin);
            assertEquals(12, params.bottomMargin);
            assertEquals(ids[i], banner.getLocation().getLocationId());
            // Each banner's location id is its showBanner id, and its parent is Adutil's shared
            // controller.
            assertSame(Adutil.adController, banner.getLocation().getParent());
            assertTrue(html(banner), html(banner).contains("ad " + ids[i] + " #0"));
            // Placed at its type's own height, the zoom is 1.0.
            assertTrue(html(banner), html(banner).contains("zoom:1.0;"));
        }
        // Half of AdBanner's HEIGHT, 25 dp, gives zoom:0.5, so the zoom follows the requested
        // height over the type's height.
        AdBanner shallow = placed(1, AdBanner.WIDTH, AdBanner.HEIGHT / 2, 14, "four");
        assertTrue(html(shallow), html(shallow).contains("zoom:0.5;"));
    }

    @Test
    public void hideStopsTheBannerAndTheSameIdShowsItAgain() throws Exception {
        AdBanner banner = placed(1, 320, 50, 21, "reused");
        Adutil.hideBanner("reused");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // 300 ms for requests in flight, then 600 ms with none for the hidden id.
        settle(300);
        int asked = server.count("_loc=reused&");
        settle(600);
        assertEquals(asked, server.count("_loc=reused&"));

        Adutil.showBanner(1, 50, 320, 21, "reused", Gravity.BOTTOM, 1, 2, 3, 4);
        // Still one child: the repeat call reused the view instead of adding another.
        assertEquals(1, Adutil.rootLayout.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        waitFor(() -> server.count("_loc=reused&") > asked);
    }

    @Test
    public void anotherBannerTypeAddsNothing() {
        // Type 4 is outside 1 to 3.
        Adutil.showBanner(4, 50, 320, 31, "none", Gravity.BOTTOM, 0, 0, 0, 0);
        assertEquals(0, Adutil.rootLayout.getChildCount());
        assertNull(Adutil.adMap.get("none"));
    }

    @Test
    public void beforeTheRootLayoutExistsTheCallWaits() throws Exception {
        FrameLayout root = Adutil.rootLayout;
        // rootLayout is set to null to act as if init's runnable has not run yet; the real layout
        // is kept to restore later.
        Adutil.rootLayout = null;
        Adutil.showBanner(1, 50, 320, 41, "late", Gravity.BOTTOM, 0, 0, 0, 0);
        settle(300);
        // After 300 ms, about three 100 ms retries, nothing has been added.
        assertEquals(0, root.getChildCount());

        Adutil.rootLayout = root;
        // Once rootLayout is restored, the next retry places the banner.
        waitFor(() -> root.findViewWithTag(41) != null);
        assertEquals("late", ((AdBanner) root.findViewWithTag(41)).getLocation().getLocationId());
    }
}
