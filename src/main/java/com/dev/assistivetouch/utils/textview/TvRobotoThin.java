/*
 * A TextView that, when inflated from a layout, swaps its typeface for the one
 * DisplayUtils.getRobotoThin returns.
 */
package com.dev.assistivetouch.utils.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.panel.DisplayUtils;

public class TvRobotoThin extends TextView {
    public TvRobotoThin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DisplayUtils.getRobotoThin(context));
    }
}
