// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory.
// The stand-in player demuxes nothing; this only fills ExtractorMediaSource's constructor.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
