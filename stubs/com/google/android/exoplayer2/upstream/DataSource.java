// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource (only its nested
// Factory type is named by the app).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
