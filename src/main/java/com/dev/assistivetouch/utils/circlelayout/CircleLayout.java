/*
 * Sizes itself from the parent's spec and measures each child up to that size. It then places the
 * visible children by angle around the centre, and gone children take no slot.
 */
package com.dev.assistivetouch.utils.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its visible children out evenly on a circle, the first at the top and the rest clockwise.
 * The circle fills the layout, less half the largest child, so every child stays inside.
 */
public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = 0;
        int largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                count++;
                largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        // Example: a 300 by 300 layout whose largest child is 60 gives radius 120, so a child
        // centred on the circle ends exactly at the edge. A child larger than the layout clamps
        // the radius to 0.
        int radius = Math.max(0, (Math.min(right - left, bottom - top) - largest) / 2);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Starting at minus 90 degrees puts index 0 at the top, and because screen y grows
            // downwards, rising angles run clockwise. With four children the angles are -90, 0, 90
            // and 180: top, right, bottom, left. count is at least 1 here, since this line runs
            // only for a visible child.
            double angle = 2 * Math.PI * index++ / count - Math.PI / 2;
            int x = centerX + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = centerY + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
