/*
 * Turns the player's control overlay into a minimal one: a centre icon shows while paused, a mute
 * icon while playing, and a loading spinner only while playing before the player is prepared. Seek
 * position, duration, progress, text container, button drawables and listener registration are
 * overridden to do nothing. Showing or hiding the controls fades only the centre icon.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;

import tv.caldeto.android.R;

public class SVideoControl extends VideoControls {
    public SVideoControl(Context context) {
        super(context);
    }

    public SVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVideoControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updatePlayPauseImage(boolean playing) {
        // Instead of swapping a play/pause image, this shows the mute icon only during playback.
        mMuteIcon.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updateButtonDrawables() {

    }

    @Override
    public void updatePlaybackState(boolean playing) {
        super.updatePlaybackState(playing);
        if (playing) {
            // While playing, the spinner stays visible until controlApi reports prepared; a null
            // controlApi also counts as not prepared.
            loadingProgressBar.setVisibility(controlApi != null && controlApi.isPrepared() ? View.GONE : View.VISIBLE);
            mIcon.setVisibility(View.GONE);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPosition(long position) {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {

    }

    @Override
    protected void updateTextContainerVisibility() {

    }

    View mIcon;
    View mMuteIcon;
    View mLayout;

    public void setPlayBtnVisibility(int visibility) {
        mIcon.setVisibility(visibility);
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();
        mIcon = findViewById(android.R.id.icon);
        mMuteIcon = findViewById(R.id.ic_mute);
        // Starts hidden until playback is reported as playing.
        mMuteIcon.setVisibility(View.GONE);
        mLayout = findViewById(android.R.id.widget_frame);
    }

    public View getLayout() {
        return mLayout;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.video_control_silent;
    }


    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onRestartClick() {
        hideCompletion();
        hideError();
        // Puts the overlay into its loading state, clearing completion and error, before
        // delegating to the superclass.
        showLoading(true);
        super.onRestartClick();
    }

    private static final int ANIMATION_DURATION = 200;

    @Override
    protected void animateVisibility(boolean toVisible) {
        if (isVisible != toVisible) {
            // Compares against the icon's actual visibility, so no fade starts when the icon is
            // already in the target state; isVisible and onVisibilityChanged are still updated
            // either way.
            boolean wasVisible = mIcon.getVisibility() == View.VISIBLE;
            if (toVisible != wasVisible) {
                //The end visibility state is different from the current visibility state
                mIcon.startAnimation(new AlphaHideShowAnimation(mIcon, toVisible, ANIMATION_DURATION));
            }
            isVisible = toVisible;
            onVisibilityChanged();
        }
    }

    @Override
    public void showLoading(boolean initialLoad) {
        if (!isLoading) {
            isLoading = true;

            // isLoading is set even when not playing, so the spinner stays hidden in that case,
            // and further calls do nothing until finishLoading clears the flag.
            if (controlApi != null && controlApi.isPlaying()) {
                loadingProgressBar.startAnimation(new AlphaHideShowAnimation(loadingProgressBar, true, ANIMATION_DURATION));
                mIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finishLoading() {
        if (isLoading) {
            isLoading = false;
            loadingProgressBar.startAnimation(new AlphaHideShowAnimation(loadingProgressBar, false, ANIMATION_DURATION));
            // Recomputes spinner and icon visibility from the current play state after the
            // fade-out starts.
            updatePlaybackState(controlApi != null && controlApi.isPlaying());
        }
    }
}
