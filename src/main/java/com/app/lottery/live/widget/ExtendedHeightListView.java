/*
 * Switches a ListView between normal measuring and measuring all rows: setExpanded stores the flag
 * and requests layout, and onMeasure then swaps the parent's height bound for a huge AT_MOST one.
 */
package com.app.lottery.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once expanded, measures tall enough for every row, so it can sit inside a
 * scroll view.
 */
public class ExtendedHeightListView extends ListView {

    /**
     * False by default, so the list measures like a plain ListView until setExpanded(true) is
     * called.
     */
    private boolean expanded = false;

    public ExtendedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // An AT_MOST bound this large makes ListView measure the height of all its rows.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
