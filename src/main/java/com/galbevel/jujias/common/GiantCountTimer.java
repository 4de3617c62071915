/*
 * Counts down on a TextView. Each tick disables the view and shows the remaining whole seconds
 * followed by "s". When the count ends, the view is enabled again and shows endText.
 */
package com.galbevel.jujias.common;

import android.os.CountDownTimer;
import android.widget.TextView;

public class GiantCountTimer extends CountDownTimer{
    private static final long MILLIS_IN_FUTURE = 100000;
    private static final int TIME_COUNT =100000;
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private TextView tv;
    private String endText = "重新获取";
    private String startText = "发送验证码";
    private int timingColor, normalColor;

    public GiantCountTimer(TextView tv, long time) {
        // The time argument is in seconds. For example, 60 becomes 60000 ms, while 0 falls back to
        // the 100000 ms default.
        super(time == 0 ? MILLIS_IN_FUTURE : time *1000, COUNT_DOWN_INTERVAL);
        this.tv = tv;
    }

    public GiantCountTimer(long millisInFuture, long countDownInterval, TextView tv, String startText, String endText) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.endText = endText;
        this.startText = startText;
    }

    public void onFinish() {
        // A color value of 0 or below skips the color change. Opaque ARGB ints are negative, so
        // they are skipped as well.
        if (normalColor > 0){
            tv.setTextColor(normalColor);
        }
        tv.setText(endText);
        tv.setEnabled(true);
    }

    public void onTick(long millisUntilFinished) {
        if (timingColor > 0){
            tv.setTextColor(timingColor);
        }
        tv.setEnabled(false);
        // Integer division floors the value, so 59999 ms remaining shows as "59s".
        tv.setText(millisUntilFinished / 1000 + "s");
    }

}
