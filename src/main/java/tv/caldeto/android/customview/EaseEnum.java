package tv.caldeto.android.customview;

/**
 * Easing curves; Ease.getInstance gives the interpolator of each.
 */
public enum EaseEnum {
    /**
     * Pulls back a little before it starts moving.
     */
    EaseInBack,
    /**
     * Shoots a little past the end before it settles.
     */
    EaseOutBack
}
