/*
 * A centred TextView that shows a loading message and, once showLoading is called, fades between
 * full and 20% opacity without end.
 */
package com.talrilia.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * The loading text that flashes while a list's first page is on its way.
 */
public class LoadingFlashView extends TextView {

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("正在加载…");
        setGravity(Gravity.CENTER);
    }

    public void showLoading() {
        // With 600 ms each way and REVERSE, one full flash takes 1.2 s. INFINITE keeps it running
        // until the view's animation is cleared.
        AlphaAnimation flash = new AlphaAnimation(1f, 0.2f);
        flash.setDuration(600);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(Animation.INFINITE);
        startAnimation(flash);
    }
}
