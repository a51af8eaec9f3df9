// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource: a description of
// what to play, handed to ExoMediaControl.setVideoUri(Uri, MediaSource).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
