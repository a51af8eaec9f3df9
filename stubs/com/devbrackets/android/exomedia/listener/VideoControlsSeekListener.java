// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.VideoControlsSeekListener.
// Returning true from onSeekEnded means the listener did the seek, so the controls don't.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {

    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
