// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.LoopingMediaSource: plays its
// child source over and over. The stand-in player (ExoMediaControl) starts again from 0 instead
// of completing when its source is one of these.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource implements MediaSource {

    public LoopingMediaSource(MediaSource childSource) {
    }
}
