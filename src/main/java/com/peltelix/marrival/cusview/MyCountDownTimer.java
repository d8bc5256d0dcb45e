/*
 * Shows the seconds left as "NS" on a TextView and keeps it unclickable while counting down. On
 * finish it shows "重新获取" and makes the view clickable again.
 */
package com.peltelix.marrival.cusview;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountDownTimer extends CountDownTimer {
    private TextView tv;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setClickable(false);
        // Integer division truncates, so 59999ms left shows "59S".
        tv.setText(millisUntilFinished / 1000 + "S");
    }

    @Override
    public void onFinish() {
        tv.setText("重新获取");
        tv.setClickable(true);
    }
}
