// Stand-in for IVideoCompleteControl of the app's modified ExoMedia copy: a panel the controls
// show when playback completes; its restart button restarts playback.
package com.devbrackets.android.exomedia.ui.widget;

import android.view.View;

public interface IVideoCompleteControl {

    void registerRestartListener(View.OnClickListener listener);
}
