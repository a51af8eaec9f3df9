// Stand-in for LikeButton (com.like.LikeButton) as the app's modified copy uses it: an icon with
// a liked (checked) state that the app sets with setChecked, and a short pop animation for a new
// like. The app puts its own click listener on it and sets the state from the server's answer,
// so the button does not toggle itself on click. Its drawable shows the state through
// state_checked (the framework star when the layout gives no android:src).
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.btn_star);
        }
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * Grows the icon by a third and back within 300 ms.
     */
    public void playAnimation() {
        ScaleAnimation pop = new ScaleAnimation(1f, 1.33f, 1f, 1.33f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        startAnimation(pop);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
