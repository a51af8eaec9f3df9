// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.OnPreparedListener, in the
// shape of the app's modified copy: onPrepare() when preparing starts, onPrepared() when done.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();

    void onPrepare();
}
