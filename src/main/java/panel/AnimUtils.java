package panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * The animators that MenuView plays: a sub-panel's items grow out of the tapped item, fold back
 * into it, and the main circle's items fade in.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    /** Moves the child from the anchor's centre to its own place, growing and showing. */
    public static Animator createExpandAnimator(View from, View child) {
        float[] offset = offsetTo(from, child);
        return ObjectAnimator.ofPropertyValuesHolder(child,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, offset[0], 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, offset[1], 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
    }

    /** Moves the child from its place into the anchor's centre, shrinking and fading. */
    public static Animator createCollapseAnimator(View to, View child) {
        float[] offset = offsetTo(to, child);
        return ObjectAnimator.ofPropertyValuesHolder(child,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, offset[0]),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, offset[1]),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
    }

    /** Fades the child in where it stands. */
    public static Animator createShowAnimator(View child) {
        return ObjectAnimator.ofFloat(child, View.ALPHA, 0f, 1f);
    }

    /**
     * How far the child's centre is from the anchor's, on screen. An anchor that is not known yet
     * (null) gives no offset, so the child grows or shrinks in place. The child is measured at
     * rest, as an earlier collapse leaves it moved and shrunk to nothing.
     */
    private static float[] offsetTo(View anchor, View child) {
        if (anchor == null) {
            return new float[]{0f, 0f};
        }
        child.setTranslationX(0f);
        child.setTranslationY(0f);
        child.setScaleX(1f);
        child.setScaleY(1f);
        int[] anchorPos = new int[2];
        int[] childPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        child.getLocationOnScreen(childPos);
        return new float[]{
                anchorPos[0] + anchor.getWidth() / 2f - childPos[0] - child.getWidth() / 2f,
                anchorPos[1] + anchor.getHeight() / 2f - childPos[1] - child.getHeight() / 2f};
    }
}
