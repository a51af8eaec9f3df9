/*
 * Builds video player controls in code on top of ExoMedia's VideoControls. retrieveViews creates
 * and places the views. registerListeners wires them to buttonListener, seekListener and
 * controlApi. The player reports back through setDuration, updateProgress and the loading calls.
 * The seek bar works in milliseconds, with its max taken from the duration, so seek bar progress,
 * the time texts and seekTo all use one unit. mUserSeeking is shared between the seek bar listener
 * and updateProgress so that player updates do not fight a drag. retrieveViews must run before
 * registerListeners, because the listeners are set on the views it creates.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;

/**
 * Full player controls: a bottom bar with play/pause, position, seek bar, duration and the
 * full-screen button, forward and share buttons at the top right, and a spinner while loading.
 * The views are built in retrieveViews, so there is no layout to inflate.
 */
public class NormalVideoControl extends VideoControls {
    /**
     * Fade length passed to each AlphaHideShowAnimation in animateVisibility, so both bars fade in
     * step.
     */
    private static final int ANIMATION_DURATION = 300;

    protected View mFullScreenIcon;
    ImageView mPlayPauseButton;
    TextView mPositionView;
    TextView mDurationView;
    SeekBar mSeekBar;
    View mBottomBar;
    View mTopBar;
    View mForwardView;
    View mShareView;
    /**
     * While the user drags the seek bar, progress updates from the player leave it alone.
     */
    boolean mUserSeeking;

    public NormalVideoControl(Context context) {
        super(context);
    }

    public NormalVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalVideoControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void retrieveViews() {
        Context context = getContext();
        // A LinearLayout places its children left to right in the order they are added, so the bar
        // reads: play/pause, position, seek bar, duration, full screen.
        mPlayPauseButton = newButton(android.R.drawable.ic_media_play);
        mPositionView = newTimeView();
        mSeekBar = new SeekBar(context);
        mDurationView = newTimeView();
        mFullScreenIcon = newButton(android.R.drawable.ic_menu_zoom);
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        // The background is an ARGB colour with half alpha, so the video shows through the bar.
        bottomBar.setBackgroundColor(0x80000000);
        bottomBar.addView(mPlayPauseButton);
        bottomBar.addView(mPositionView);
        // A width of 0 with weight 1 gives the seek bar all the width left over after the
        // fixed-size buttons and time texts.
        bottomBar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(mDurationView);
        bottomBar.addView(mFullScreenIcon);
        // The addRule calls show these are RelativeLayout params, which pin the bar to the bottom
        // edge at full width.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, params);
        mBottomBar = bottomBar;

        mForwardView = newButton(android.R.drawable.ic_menu_send);
        mShareView = newButton(android.R.drawable.ic_menu_share);
        LinearLayout topBar = new LinearLayout(context);
        topBar.addView(mForwardView);
        topBar.addView(mShareView);
        // A fresh params object is needed here; reusing the first one would carry
        // ALIGN_PARENT_BOTTOM into the top bar.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(topBar, params);
        mTopBar = topBar;

        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is kept in no field of this class; only this id marks it.
        progressBar.setId(android.R.id.progress);
        progressBar.setVisibility(GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
        // This runs after every view has been added, so any lookup by id in the base class can
        // find the spinner. loadingProgressBar, which showLoading and finishLoading use, is not
        // assigned in this class.
        super.retrieveViews();
    }

    private ImageView newButton(int drawableId) {
        ImageView button = new ImageView(getContext());
        // Padding is converted from dp, so the touch area scales with the screen: at density 2.0,
        // 8 dp becomes 16 px.
        int padding = dp(8);
        button.setPadding(padding, padding, padding, padding);
        button.setImageResource(drawableId);
        return button;
    }

    private TextView newTimeView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        // Shows a zero time until setPosition or setDuration replaces it.
        textView.setText(TimeFormatUtil.formatMs(0));
        return textView;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. For example, at density 2.625, 8 × 2.625 = 21 px, and at
        // density 1.5, 8 × 1.5 = 12 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void registerListeners() {
        // The base class registers its own listeners first; the ones below only add to them.
        super.registerListeners();
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPauseClick();
            }
        });
        mForwardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no buttonListener is set.
                if (buttonListener != null) {
                    buttonListener.onForwardClicked();
                }
            }
        });
        mShareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onShareClicked();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the text here; changes made by the player go through
                // setPosition, which sets the text itself.
                if (fromUser) {
                    mPositionView.setText(TimeFormatUtil.formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag is raised before seekListener hears of the drag, so no updateProgress
                // call can move the thumb from this point on.
                mUserSeeking = true;
                if (seekListener != null) {
                    seekListener.onSeekStarted();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag is cleared first, so player updates resume right after the seek is
                // issued.
                mUserSeeking = false;
                // The seek listener may do the seek itself; otherwise the player seeks.
                if ((seekListener == null || !seekListener.onSeekEnded(seekBar.getProgress()))
                        && controlApi != null) {
                    // The progress is already in milliseconds, because setDuration made the bar's
                    // max the duration.
                    controlApi.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    public View getFullScreenView() {
        return mFullScreenIcon;
    }

    /**
     * Hides the forward button, for videos that cannot be forwarded (a local preview).
     */
    public void disableForwardView() {
        // GONE also frees its space in the top bar, so the share button moves over.
        mForwardView.setVisibility(GONE);
    }

    @Override
    public void updatePlayPauseImage(boolean playing) {
        mPlayPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    @Override
    public void setPosition(long position) {
        mPositionView.setText(TimeFormatUtil.formatMs(position));
        // The cast keeps milliseconds exact up to Integer.MAX_VALUE, which is about 24.8 days of
        // video.
        mSeekBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration) {
        mDurationView.setText(TimeFormatUtil.formatMs(duration));
        // With the max equal to the duration, a full bar means the end of the video.
        mSeekBar.setMax((int) duration);
    }

    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
        // While the user drags, both the buffer mark and the position are left alone; otherwise
        // the thumb would jump back under the finger.
        if (!mUserSeeking) {
            // The multiplication comes before the division so long arithmetic keeps precision. For
            // example, duration 60000 and bufferPercent 25 give 60000 × 25 / 100 = 15000.
            mSeekBar.setSecondaryProgress((int) (duration * bufferPercent / 100));
            setPosition(position);
        }
    }

    @Override
    protected void animateVisibility(boolean toVisible) {
        // Asking for the state the controls already have does nothing, so a running fade is never
        // restarted.
        if (isVisible != toVisible) {
            mBottomBar.startAnimation(new AlphaHideShowAnimation(mBottomBar, toVisible, ANIMATION_DURATION));
            mTopBar.startAnimation(new AlphaHideShowAnimation(mTopBar, toVisible, ANIMATION_DURATION));
            // The flag is updated before onVisibilityChanged, so the callback sees the new state.
            isVisible = toVisible;
            onVisibilityChanged();
        }
    }

    @Override
    public void showLoading(boolean initialLoad) {
        // initialLoad is not read, so first and later loads show the same spinner. The isLoading
        // guard makes repeated calls no-ops.
        if (!isLoading) {
            isLoading = true;
            loadingProgressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void finishLoading() {
        // The spinner is only touched when a load was shown.
        if (isLoading) {
            isLoading = false;
            loadingProgressBar.setVisibility(GONE);
        }
    }
}
