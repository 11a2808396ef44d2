package jp.co.prilezo.andc.unity;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Timer;

import jp.co.prilezo.andc.AdBanner;
import jp.co.prilezo.andc.AdBigBanner;
import jp.co.prilezo.andc.AdLocation;
import jp.co.prilezo.andc.AdRectangleBanner;

/**
 * Shows the banner for val$id. An id already in adMap is reused. Otherwise a new view is built and
 * registered. While rootLayout is null the work is deferred by 100 ms.
 */
class Adutil$5 implements Runnable {
    private final int val$bannerType;
    private final int val$bottommargin;
    private final int val$gravity;
    private final int val$height;
    private final String val$id;
    private final int val$leftmargin;
    private final int val$rightmargin;
    private final int val$tag;
    private final int val$topmargin;
    private final int val$width;

    Adutil$5(String str, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        this.val$id = str;
        this.val$bannerType = i;
        this.val$tag = i2;
        this.val$height = i3;
        this.val$width = i4;
        this.val$gravity = i5;
        this.val$leftmargin = i6;
        this.val$topmargin = i7;
        this.val$rightmargin = i8;
        this.val$bottommargin = i9;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (Adutil.rootLayout != null) {
            // An id already in adMap is only made visible and restarted, so a repeated call never
            // adds a second view for it.
            if (Adutil.adMap.containsKey(this.val$id)) {
                Adutil.setVisibilty(this.val$id, 0);
                Adutil.adController.start(this.val$id);
                return;
            }
            AdBanner ad = null;
            // A bannerType other than 1, 2 or 3 leaves ad null, so nothing is added to the layout
            // or recorded in adMap.
            switch (this.val$bannerType) {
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
                ad.setTag(Integer.valueOf(this.val$tag));
                FrameLayout.LayoutParams param = ad.getParam(Adutil.context, this.val$height, this.val$width, this.val$gravity, this.val$leftmargin, this.val$topmargin, this.val$rightmargin, this.val$bottommargin);
                Adutil.rootLayout.addView((View) ad, param);
                AdLocation loc = new AdLocation(this.val$id);
                loc.add(ad);
                Adutil.adController.add(loc);
                Adutil.adController.start();
                ArrayList<Integer> idList = new ArrayList<>();
                idList.add(new Integer(this.val$tag));
                // Recording the id comes after registration, so the next call for this id takes
                // the reuse branch above.
                Adutil.adMap.put(this.val$id, idList);
                return;
            }
            return;
        }
        // Root layout not ready yet: retry shortly
        Timer timer = new Timer();
        // Each deferral creates its own Timer and hands the same arguments on after a 100 ms
        // delay.
        timer.schedule(new Adutil$5$1(this, this.val$bannerType, this.val$height, this.val$width, this.val$tag, this.val$id, this.val$gravity, this.val$leftmargin, this.val$topmargin, this.val$rightmargin, this.val$bottommargin), 100L);
    }
}
