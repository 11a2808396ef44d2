package jp.co.prilezo.andc.unity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.prilezo.andc.AdController;

/**
 * The bridge a Unity game calls. init keeps the activity and adds the full-screen rootLayout that
 * banners go into; showBanner and hideBanner run on the UI thread.
 */
public class Adutil {
    static Activity context;
    static FrameLayout rootLayout;
    static AdController adController;
    static HashMap<String, ArrayList<Integer>> adMap = new HashMap<>();

    public static void init(final Activity activity) {
        context = activity;
        AdController.setAdInfo(activity);
        adController = new AdController();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = new FrameLayout(activity);
                activity.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rootLayout = layout;
            }
        });
    }

    public static void showBanner(int bannerType, int height, int width, int tag, String id, int gravity,
            int leftmargin, int topmargin, int rightmargin, int bottommargin) {
        context.runOnUiThread(new Adutil$5(id, bannerType, tag, height, width, gravity, leftmargin, topmargin,
                rightmargin, bottommargin));
    }

    public static void hideBanner(final String id) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibilty(id, View.INVISIBLE);
                adController.stop(id);
            }
        });
    }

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
}
