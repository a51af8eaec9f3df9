package tv.caldeto.android.customview;

/**
 * Shapes of the paths AnimationManager computes between two points.
 */
public enum BoomEnum {
    /**
     * A horizontal throw: x follows the progress, y its square, so the path leaves the start
     * point level and bends towards the end point.
     */
    HORIZONTAL_THROW_2 {
        @Override
        float yProgress(float progress) {
            return progress * progress;
        }
    };

    /**
     * The share of the vertical distance covered at the given share of the path.
     */
    abstract float yProgress(float progress);
}
