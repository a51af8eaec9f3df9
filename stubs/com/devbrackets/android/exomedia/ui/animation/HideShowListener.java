// Part of the ExoMedia stand-in (com.devbrackets.android.exomedia.ui.animation): the visibility
// side of the hide/show animations.
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;
import android.view.animation.Animation;

class HideShowListener implements Animation.AnimationListener {
    private final View view;
    private final boolean toVisible;

    /**
     * A GONE view is not drawn, so its animation would never run: a view to be shown is made
     * visible at once, a view to be hidden goes GONE when its animation ends.
     */
    HideShowListener(View view, boolean toVisible) {
        this.view = view;
        this.toVisible = toVisible;
        if (toVisible) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(toVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
