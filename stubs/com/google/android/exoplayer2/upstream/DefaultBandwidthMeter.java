// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.
// The stand-in player reads no data, so there is no bandwidth to measure; it only fills the
// constructor of DefaultDataSourceFactory as MediaFactory builds it.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
