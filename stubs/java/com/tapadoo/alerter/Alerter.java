// Stand-in for the Alerter banner library: shows a coloured title/text banner at the top of an activity.
package com.tapadoo.alerter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alerter {

    private final Activity activity;
    private String title, text;
    private long duration = 3000L;
    private int backgroundColorRes;
    private boolean iconPulse, swipeToDismiss;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter enableIconPulse(boolean pulse) {
        this.iconPulse = pulse;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        this.swipeToDismiss = true;
        return this;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }

    private void showBanner() {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) return;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        final LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        banner.setBackgroundColor(backgroundColorRes != 0 ? activity.getResources().getColor(backgroundColorRes) : Color.DKGRAY);
        banner.setElevation(pad / 2f);
        if (title != null) banner.addView(line(title, Typeface.BOLD));
        if (text != null) banner.addView(line(text, Typeface.NORMAL));
        // The banner appears and goes at once, without the real library's slide-in and slide-out
        // animation.
        root.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                root.removeView(banner);
            }
        };
        banner.postDelayed(hide, duration);
        // No icon is shown, so the pulse fades the whole banner from full to 0.8 alpha and back,
        // four runs in all with a repeat count of 3, instead of pulsing an icon.
        if (iconPulse) {
            ObjectAnimator pulse = ObjectAnimator.ofFloat(banner, View.ALPHA, 1f, 0.8f);
            pulse.setRepeatMode(ObjectAnimator.REVERSE);
            pulse.setRepeatCount(3);
            pulse.start();
        }
        banner.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float dx = event.getRawX() - downX;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (swipeToDismiss) v.setTranslationX(dx);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap, or a swipe past a third of the width, dismisses the banner.
                        if (Math.abs(dx) < 10 || (swipeToDismiss && Math.abs(dx) > v.getWidth() / 3f)) {
                            v.removeCallbacks(hide);
                            hide.run();
                        } else {
                            v.setTranslationX(0);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private TextView line(String value, int style) {
        TextView textView = new TextView(activity);
        textView.setText(value);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, style);
        return textView;
    }
}
