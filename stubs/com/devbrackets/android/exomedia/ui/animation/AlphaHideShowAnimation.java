// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation:
// fades a view in or out and leaves it VISIBLE or GONE at the end.
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AlphaHideShowAnimation extends AlphaAnimation {

    public AlphaHideShowAnimation(View view, boolean toVisible, long duration) {
        super(toVisible ? 0f : 1f, toVisible ? 1f : 0f);
        setDuration(duration);
        setAnimationListener(new HideShowListener(view, toVisible));
    }
}
