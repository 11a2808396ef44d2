/*
 * Lets a game place, hide and reshow banner ads by a string id without handling views itself. init
 * stores the activity in static fields, creates one shared controller and posts the creation of a
 * full-screen FrameLayout, so it must run before showBanner or hideBanner, which post their work
 * through that activity. showBanner hands its arguments to a ShowBannerTask that builds the view,
 * registers it with the controller and records the id's tags in adMap, and hideBanner later uses
 * adMap to find those views. Every change this class makes to rootLayout and adMap is posted to
 * the UI thread.
 */
package jp.co.prilezo.andc.unity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.prilezo.andc.AdBanner;
import jp.co.prilezo.andc.AdBigBanner;
import jp.co.prilezo.andc.AdController;
import jp.co.prilezo.andc.AdLocation;
import jp.co.prilezo.andc.AdRectangleBanner;

/**
 * The bridge a Unity game calls. init keeps the activity and adds the full-screen rootLayout that
 * banners go into; showBanner and hideBanner run on the UI thread.
 */
public class Adutil {
    /**
     * The activity from init; every later call posts its work through it.
     */
    static Activity context;
    /**
     * Null until init's posted runnable runs, and ShowBannerTask retries while it is null; every
     * banner view is added here.
     */
    static FrameLayout rootLayout;
    /**
     * One controller shared by all banners; each id becomes its own location in it, so stop(id)
     * and start(id) act on that id alone.
     */
    static AdController adController;
    /**
     * Maps each shown id to the view tags placed for it; an id present here means its view already
     * exists, so showBanner reuses it instead of building another.
     */
    static HashMap<String, ArrayList<Integer>> adMap = new HashMap<>();

    public static void init(final Activity activity) {
        context = activity;
        // setAdInfo runs before the controller is built, the same order the tests keep.
        AdController.setAdInfo(activity);
        adController = new AdController();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = new FrameLayout(activity);
                // addContentView lays the layout over the existing content instead of replacing
                // it, so banners sit above the game's own view.
                activity.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rootLayout = layout;
            }
        });
    }

    /**
     * Height comes before width here. Sizes and margins are given in dp; tests at xxhdpi see a 320
     * dp width placed as 960 px.
     */
    public static void showBanner(int bannerType, int height, int width, int tag, String id, int gravity,
            int leftmargin, int topmargin, int rightmargin, int bottommargin) {
        context.runOnUiThread(new ShowBannerTask(id, bannerType, tag, height, width, gravity, leftmargin, topmargin,
                rightmargin, bottommargin));
    }

    /**
     * Hides every view recorded for the id and stops that id's location. The views and adMap stay
     * in place, so a later showBanner with the same id restarts them.
     */
    public static void hideBanner(final String id) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibilty(id, View.INVISIBLE);
                adController.stop(id);
            }
        });
    }

    /**
     * An unknown id does nothing. Tags were set from an autoboxed int and are stored here as
     * Integer, so findViewWithTag matches them by equals. A tag whose view is gone is skipped.
     */
    static void setVisibilty(String id, int visibility) {
        ArrayList<Integer> tags = adMap.get(id);
        if (tags == null) return;
        for (Integer tag : tags) {
            View view = rootLayout.findViewWithTag(tag);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows the banner for id. An id already in adMap is reused. Otherwise a new view is built and
     * registered. While rootLayout is null the work is deferred by 100 ms.
     */
    static class ShowBannerTask implements Runnable {
        /**
         * All fields copy showBanner's arguments, so a deferred retry can pass them back
         * unchanged.
         */
        private final int bannerType;
        private final int bottommargin;
        private final int gravity;
        private final int height;
        private final String id;
        private final int leftmargin;
        private final int rightmargin;
        private final int tag;
        private final int topmargin;
        private final int width;

        ShowBannerTask(String id, int bannerType, int tag, int height, int width, int gravity, int leftmargin,
                int topmargin, int rightmargin, int bottommargin) {
            this.id = id;
            this.bannerType = bannerType;
            this.tag = tag;
            this.height = height;
            this.width = width;
            this.gravity = gravity;
            this.leftmargin = leftmargin;
            this.topmargin = topmargin;
            this.rightmargin = rightmargin;
            this.bottommargin = bottommargin;
        }

        @Override
        public void run() {
            if (Adutil.rootLayout != null) {
                // An id already in adMap is only made visible and restarted, so a repeated call never
                // adds a second view for it.
                if (Adutil.adMap.containsKey(this.id)) {
                    // The size, gravity, margins and tag of the repeat call are not applied; the
                    // view keeps what its first call set.
                    Adutil.setVisibilty(this.id, View.VISIBLE);
                    Adutil.adController.start(this.id);
                    return;
                }
                AdBanner ad = null;
                // A bannerType other than 1, 2 or 3 leaves ad null, so nothing is added to the layout
                // or recorded in adMap.
                switch (this.bannerType) {
                    case 1:
                        ad = new AdBanner(Adutil.context);
                        break;
                    case 2:
                        ad = new AdBigBanner(Adutil.context);
                        break;
                    case 3:
                        ad = new AdRectangleBanner(Adutil.context);
                        break;
                }
                if (ad != null) {
                    // This tag is how setVisibilty and callers find the view again in rootLayout.
                    ad.setTag(this.tag);
                    // Arguments go height, then width, matching showBanner's order.
                    FrameLayout.LayoutParams param = ad.getParam(Adutil.context, this.height, this.width, this.gravity, this.leftmargin, this.topmargin, this.rightmargin, this.bottommargin);
                    Adutil.rootLayout.addView(ad, param);
                    // Each id gets its own location holding just this one view, so the id alone
                    // addresses it in the controller.
                    AdLocation loc = new AdLocation(this.id);
                    loc.add(ad);
                    Adutil.adController.add(loc);
                    // Called for every new banner; the tests show the new location begins
                    // requesting after it.
                    Adutil.adController.start();
                    ArrayList<Integer> idList = new ArrayList<>();
                    idList.add(this.tag);
                    // Recording the id comes after registration, so the next call for this id takes
                    // the reuse branch above.
                    Adutil.adMap.put(this.id, idList);
                    return;
                }
                return;
            }
            // Root layout not ready yet: retry shortly
            Timer timer = new Timer();
            // Each deferral creates its own Timer and hands the same arguments on after a 100 ms
            // delay.
            timer.schedule(new ShowBannerRetry(this), 100L);
        }
    }

    /**
     * The retry ShowBannerTask schedules while rootLayout is null: hands the task's values to showBanner.
     */
    static class ShowBannerRetry extends TimerTask {
        /**
         * The deferred task; its private fields are readable here because both classes are nested
         * in Adutil.
         */
        private final ShowBannerTask task;

        ShowBannerRetry(ShowBannerTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // This runs on the Timer's thread, so going back through showBanner posts a fresh task
            // to the UI thread. If rootLayout is still null, that task defers again, so the call
            // repeats every 100 ms until init's layout exists.
            Adutil.showBanner(task.bannerType, task.height, task.width, task.tag, task.id,
                    task.gravity, task.leftmargin, task.topmargin, task.rightmargin, task.bottommargin);
        }
    }
}
