/*
 * Centres every child in this frame, whatever its gravity, using the sizes FrameLayout measured,
 * so all children share one centre and overlap.
 */
package com.dev.assistivetouch.utils.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the settings circle and its back button, each centred in the menu.
 */
public class CenterButton extends FrameLayout {

    public CenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: a frame 200 px wide with an 80 px child gives x = 60, leaving 60 on each
            // side.
            int x = (right - left - child.getMeasuredWidth()) / 2;
            int y = (bottom - top - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
