// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation:
// slides a view at the top out upwards (and fades it), or back in, leaving it VISIBLE or GONE.
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class TopViewHideShowAnimation extends AnimationSet {

    public TopViewHideShowAnimation(View view, boolean toVisible, long duration) {
        super(false);
        float hiddenY = -view.getHeight();
        addAnimation(new AlphaAnimation(toVisible ? 0f : 1f, toVisible ? 1f : 0f));
        addAnimation(new TranslateAnimation(0, 0, toVisible ? hiddenY : 0, toVisible ? 0 : hiddenY));
        setDuration(duration);
        setAnimationListener(new HideShowListener(view, toVisible));
    }
}
