/*
 * Stand-in for the carousel library's CarouselView, which no reachable registry serves: a
 * horizontal row of panels that brings a chosen panel to the centre.
 */
package com.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CarouselView extends LinearLayout {

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Lays the panels out again after they were added or changed. */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /** Centres the panel at index; safe to call from any thread. */
    public void scrollToChild(final int index) {
        post(new Runnable() {
            public void run() {
                View child = getChildAt(index);
                if (child != null)
                    scrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }
}
