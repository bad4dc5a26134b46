/*
 * Adds one hidden, zero-height view at the top of the decor view and, on every layout change of
 * the content view, sets its height to the content's top offset in the window. The setters only
 * show or hide it and set its background, so nothing appears until setStatusBarTintEnabled(true)
 * is called.
 */
package com.app.lottery.live.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar area with a view laid over the top of the window's decor view, as tall as
 * the space the window keeps above its content.
 */
public class SystemBarTintManager {

    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mStatusBarTintView = new View(activity);
        // Height starts at 0; only the layout listener below gives the view a size.
        mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        mStatusBarTintView.setVisibility(View.GONE);
        decorView.addView(mStatusBarTintView);
        // The status bar area is what the window keeps above its content.
        activity.findViewById(android.R.id.content).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // requestLayout runs only when the offset changed, so a layout pass that leaves
                // the offset the same asks for no further pass; e.g. content at y 63 makes the
                // tint 63 pixels tall.
                if (mStatusBarTintView.getLayoutParams().height != location[1]) {
                    mStatusBarTintView.getLayoutParams().height = location[1];
                    mStatusBarTintView.requestLayout();
                }
            }
        });
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }
}
