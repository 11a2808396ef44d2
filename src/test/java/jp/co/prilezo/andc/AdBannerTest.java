package jp.co.prilezo.andc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import adserver.AdServerStub;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private AdServerStub server;
    private final String savedUrl = AdLocation.locationUrl;

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub();
        AdLocation.locationUrl = server.base() + "json/loc";
    }

    @After
    public void stopServer() {
        AdLocation.locationUrl = savedUrl;
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String loadedData(AdBanner banner) {
        return shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bannerLoadsTheAdOfItsLocation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController.setAdInfo(activity);
        AdController controller = new AdController();
        AdLocation location = new AdLocation("top");
        AdBanner banner = new AdBanner(activity);
        location.add(banner);
        controller.add(location);
        controller.start();

        waitFor(() -> !loadedData(banner).isEmpty());
        String html = loadedData(banner);
        assertTrue(html, html.contains("ad top #0"));
        assertTrue(html, html.contains("query: _loc=top&_count=1&_sdkver=1.5"));
        assertTrue(html, html.contains("user-agent: " + AdController.adInfo));
        assertEquals(server.base(), shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().baseUrl);
    }
}
