/*
 * Feeds every touch to a GestureDetector and also tracks drags itself, reporting both to one
 * TouchDotListener. A drag is measured in raw screen coordinates from the press, added to the
 * window position saved at the press, and passed to onMove; the view only reports the position and
 * does not move its window. The listener must be set before the first touch, because every handler
 * calls it directly. The view must be placed in a window with WindowManager.LayoutParams.
 */
package com.dev.assistivetouch.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.panel.OverlayController;

/**
 * The floating dot: the selected icon in a window of its own. A drag past the touch slop moves
 * the window and reports its new top-left corner; every release reports where the window stands.
 * Taps, double taps and long presses reach the listener as gestures.
 */
public class TouchDotView extends FrameLayout {

    private final ImageView dotImage;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private TouchDotListener listener;
    /**
     * Window position and pointer position captured at the press; every move offset is taken from
     * these.
     */
    private int startX, startY;
    private float downRawX, downRawY;
    private boolean dragging;

    public interface TouchDotListener {
        void onTouchDown(View view);

        void onTouchUp(View view, int x, int y);

        void onMove(View view, int x, int y);

        void onLongPress();

        void onSingleTap(View view, int x, int y);

        boolean onDoubleTap();
    }

    public TouchDotView(Context context) {
        super(context);
        dotImage = new ImageView(context);
        dotImage.setImageResource(OverlayController.getInstance(context).getTouchDotIconSelected());
        addView(dotImage);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                listener.onSingleTap(TouchDotView.this, (int) e.getRawX(), (int) e.getRawY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress();
            }
        });
    }

    public ImageView getTouchDotImageView() {
        return dotImage;
    }

    public void setOnTouchDotViewListener(TouchDotListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event before the drag code, including moves and the up that ends
        // a drag.
        gestureDetector.onTouchEvent(event);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = false;
                listener.onTouchDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view's own coordinates shift as the window
                // moves under the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once past the slop, the drag stays on until the next press. Example: with a slop
                // of 8, a move of dx 6 and dy 8 has length 10 and starts the drag, so onMove gets
                // startX + 6 and startY + 8.
                dragging |= Math.hypot(dx, dy) > touchSlop;
                if (dragging) {
                    listener.onMove(this, startX + (int) dx, startY + (int) dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the window's position as it stands now: after any moves the listener has
                // applied, or still the press position if nothing moved it.
                listener.onTouchUp(this, params.x, params.y);
                break;
        }
        // Consuming every event keeps the moves and the up coming to this view.
        return true;
    }
}
