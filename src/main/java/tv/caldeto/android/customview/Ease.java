/*
 * Maps progress t to one of two cubic back curves, with one shared instance per EaseEnum value.
 */
package tv.caldeto.android.customview;

import android.animation.TimeInterpolator;

import java.util.EnumMap;
import java.util.Map;

/**
 * The interpolator of an EaseEnum curve. The back curves leave the 0..1 range on one side by
 * about 10 percent.
 */
public class Ease implements TimeInterpolator {

    private static final float BACK_OVERSHOOT = 1.70158f;

    private static final Map<EaseEnum, Ease> sInstances = new EnumMap<>(EaseEnum.class);

    private final EaseEnum mEaseEnum;

    private Ease(EaseEnum easeEnum) {
        mEaseEnum = easeEnum;
    }

    public static Ease getInstance(EaseEnum easeEnum) {
        Ease ease = sInstances.get(easeEnum);
        if (ease == null) {
            ease = new Ease(easeEnum);
            sInstances.put(easeEnum, ease);
        }
        return ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (mEaseEnum) {
            case EaseInBack:
                // At t = 0 this gives 0. At t = 1 it gives 2.70158 - 1.70158 = 1, after dipping
                // below 0 early on.
                return t * t * ((BACK_OVERSHOOT + 1) * t - BACK_OVERSHOOT);
            case EaseOutBack:
            default:
                // The in curve mirrored through u = t - 1: t = 0 gives -2.70158 + 1.70158 + 1 = 0,
                // and t = 1 gives 1. Any unmatched value lands here too.
                float u = t - 1;
                return u * u * ((BACK_OVERSHOOT + 1) * u + BACK_OVERSHOOT) + 1;
        }
    }
}
