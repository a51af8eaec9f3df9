// Stand-in for ExoMedia's com.devbrackets.android.exomedia.listener.VideoControlsButtonListener,
// with the extra buttons of the app's modified copy (double tap, forward, share, restart).
// Each method returns true when it handled the click, so the controls skip their own action.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {

    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();

    boolean onDoubleClicked();

    boolean onForwardClicked();

    boolean onShareClicked();

    boolean onRestartClicked();

    /**
     * Handles nothing itself: every click is left to the controls.
     */
    class Listener implements VideoControlsButtonListener {
        @Override
        public boolean onPlayPauseClicked() {
            return false;
        }

        @Override
        public boolean onPreviousClicked() {
            return false;
        }

        @Override
        public boolean onNextClicked() {
            return false;
        }

        @Override
        public boolean onRewindClicked() {
            return false;
        }

        @Override
        public boolean onFastForwardClicked() {
            return false;
        }

        @Override
        public boolean onDoubleClicked() {
            return false;
        }

        @Override
        public boolean onForwardClicked() {
            return false;
        }

        @Override
        public boolean onShareClicked() {
            return false;
        }

        @Override
        public boolean onRestartClicked() {
            return false;
        }
    }
}
