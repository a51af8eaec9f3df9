package tv.caldeto.android.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.PointF;

/**
 * Builds float property animators and the eased paths the button animations replay.
 */
public class AnimationManager {

    public static ObjectAnimator animate(Object target, String property, long delay, long duration,
            TimeInterpolator interpolator, float... values) {
        return animate(target, property, delay, duration, interpolator, null, values);
    }

    /**
     * The listener may be null.
     */
    public static ObjectAnimator animate(Object target, String property, long delay, long duration,
            TimeInterpolator interpolator, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Fills xs and ys (frames + 1 entries each) with the path of the given shape from "from" to
     * "to", sampled at evenly spaced times and eased by ease. parentSize is the size of the area
     * the path runs in; the throw shape needs only its two end points.
     */
    public static void calculateShowXY(BoomEnum boomEnum, PointF parentSize, Ease ease, int frames,
            PointF from, PointF to, float[] xs, float[] ys) {
        for (int i = 0; i <= frames; i++) {
            setPoint(boomEnum, from, to, ease.getInterpolation((float) i / frames), xs, ys, i);
        }
    }

    /**
     * The show path from "to" to "from" run backwards, so a button hides along the path it came
     * out on.
     */
    public static void calculateHideXY(BoomEnum boomEnum, PointF parentSize, Ease ease, int frames,
            PointF from, PointF to, float[] xs, float[] ys) {
        for (int i = 0; i <= frames; i++) {
            setPoint(boomEnum, to, from, 1 - ease.getInterpolation((float) i / frames), xs, ys, i);
        }
    }

    private static void setPoint(BoomEnum boomEnum, PointF start, PointF end, float progress,
            float[] xs, float[] ys, int index) {
        xs[index] = start.x + (end.x - start.x) * progress;
        ys[index] = start.y + (end.y - start.y) * boomEnum.yProgress(progress);
    }
}
