// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoControls as the app's
// modified copy uses it: the controls a VideoView shows over the video. This base keeps the
// state and the listeners, shows the completion panel (setCompleteControl) when the bound
// player completes and an error text when it fails; subclasses bring the views (the layout of
// getLayoutResource(), with the loading spinner as @android:id/progress, or views built in
// retrieveViews()). A tap shows or hides the controls, a second tap within the double-tap
// timeout is a double click; while playing they hide by themselves after CONTROL_HIDE_DELAY.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ExoMediaControl;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

public abstract class VideoControls extends RelativeLayout {
    protected static final long CONTROL_HIDE_DELAY = 2000;

    /**
     * The player of the VideoView these controls belong to; null while none is bound.
     */
    protected ExoMediaControl controlApi;
    protected View loadingProgressBar;
    protected boolean isLoading;
    protected boolean isVisible = true;
    protected VideoControlsButtonListener buttonListener;
    protected VideoControlsSeekListener seekListener;
    protected VideoControlsVisibilityListener visibilityListener;

    private View completeControl;
    private TextView errorView;
    private long lastClickTime;
    private final Runnable hideRunnable = () -> animateVisibility(false);

    public VideoControls(Context context) {
        this(context, null);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutResource() != 0) {
            inflate(context, getLayoutResource(), this);
        }
        errorView = new TextView(context);
        errorView.setText("This video can't be played.");
        errorView.setTextColor(Color.WHITE);
        errorView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(errorView, params);
        retrieveViews();
        registerListeners();
        updateButtonDrawables();
    }

    /**
     * The layout inflated into the controls, or 0 for none.
     */
    protected abstract int getLayoutResource();

    protected void retrieveViews() {
        loadingProgressBar = findViewById(android.R.id.progress);
    }

    protected void registerListeners() {
        setOnClickListener(v -> {
            long now = SystemClock.uptimeMillis();
            if (now - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastClickTime = 0;
                if (buttonListener != null) {
                    buttonListener.onDoubleClicked();
                }
            } else {
                lastClickTime = now;
                if (isVisible) {
                    removeCallbacks(hideRunnable);
                    animateVisibility(false);
                } else {
                    show();
                }
            }
        });
    }

    /**
     * Hook for the button images; the base has no buttons.
     */
    protected void updateButtonDrawables() {
    }

    /**
     * Hook for a title/description block; the base has none.
     */
    protected void updateTextContainerVisibility() {
    }

    protected abstract void animateVisibility(boolean toVisible);

    public abstract void updatePlayPauseImage(boolean playing);

    public abstract void setPosition(long position);

    public abstract void setDuration(long duration);

    public abstract void updateProgress(long position, long duration, int bufferPercent);

    public abstract void showLoading(boolean initialLoad);

    public abstract void finishLoading();

    /**
     * Called by the player when it starts or stops playing: shown while paused, hidden a while
     * after playback starts.
     */
    public void updatePlaybackState(boolean playing) {
        updatePlayPauseImage(playing);
        if (playing) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, CONTROL_HIDE_DELAY);
        } else {
            show();
        }
    }

    private void show() {
        removeCallbacks(hideRunnable);
        animateVisibility(true);
        if (controlApi != null && controlApi.isPlaying()) {
            postDelayed(hideRunnable, CONTROL_HIDE_DELAY);
        }
    }

    protected void onVisibilityChanged() {
        if (visibilityListener != null) {
            if (isVisible) {
                visibilityListener.onControlsShown();
            } else {
                visibilityListener.onControlsHidden();
            }
        }
    }

    /**
     * Play/pause button: the listener may take the click, else the player starts or pauses.
     */
    protected void onPlayPauseClick() {
        if ((buttonListener == null || !buttonListener.onPlayPauseClicked()) && controlApi != null) {
            if (controlApi.isPlaying()) {
                controlApi.pause();
            } else {
                controlApi.start();
            }
        }
    }

    /**
     * Restart button of the completion panel: the listener may take the click, else the player
     * plays again from the start.
     */
    protected void onRestartClick() {
        if ((buttonListener == null || !buttonListener.onRestartClicked()) && controlApi != null) {
            controlApi.restart();
        }
    }

    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonListener = listener;
    }

    public void setSeekListener(VideoControlsSeekListener listener) {
        seekListener = listener;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The panel shown over the controls when playback completes (null for none); when it is an
     * IVideoCompleteControl, its restart button restarts playback.
     */
    public void setCompleteControl(View view) {
        if (completeControl != null) {
            removeView(completeControl);
        }
        completeControl = view;
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (view instanceof IVideoCompleteControl) {
                ((IVideoCompleteControl) view).registerRestartListener(v -> onRestartClick());
            }
        }
    }

    public View getVideoCompleteControl() {
        return completeControl;
    }

    public void showCompletion() {
        if (completeControl != null) {
            completeControl.setVisibility(VISIBLE);
        }
    }

    public void hideCompletion() {
        if (completeControl != null) {
            completeControl.setVisibility(GONE);
        }
    }

    void showError() {
        finishLoading();
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }
}
