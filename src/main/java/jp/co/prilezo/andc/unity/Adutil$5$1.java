package jp.co.prilezo.andc.unity;

import java.util.TimerTask;

/**
 * The retry Adutil$5 schedules while rootLayout is null: hands the same values to showBanner.
 */
class Adutil$5$1 extends TimerTask {
    final Adutil$5 this$0;
    private final int val$bannerType;
    private final int val$height;
    private final int val$width;
    private final int val$tag;
    private final String val$id;
    private final int val$gravity;
    private final int val$leftmargin;
    private final int val$topmargin;
    private final int val$rightmargin;
    private final int val$bottommargin;

    Adutil$5$1(Adutil$5 this$0, int i, int i2, int i3, int i4, String str, int i5, int i6, int i7, int i8, int i9) {
        this.this$0 = this$0;
        this.val$bannerType = i;
        this.val$height = i2;
        this.val$width = i3;
        this.val$tag = i4;
        this.val$id = str;
        this.val$gravity = i5;
        this.val$leftmargin = i6;
        this.val$topmargin = i7;
        this.val$rightmargin = i8;
        this.val$bottommargin = i9;
    }

    @Override // java.util.TimerTask
    public void run() {
        Adutil.showBanner(this.val$bannerType, this.val$height, this.val$width, this.val$tag, this.val$id,
                this.val$gravity, this.val$leftmargin, this.val$topmargin, this.val$rightmargin, this.val$bottommargin);
    }
}
