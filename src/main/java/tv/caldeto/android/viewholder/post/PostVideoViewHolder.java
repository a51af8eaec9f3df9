/*
 * Shows a video post in a feed list and plays it through a player control that MediaFactory
 * returns for a Source built from the post URL. onBind sets the aspect ratio, cover and badge,
 * records whether that control had already completed, and installs a seek listener that reports
 * drag events. onItemActive binds the control to this view and may start playback; onItemInactive
 * pauses it and unbinds it, and onItemHidden pauses it. A most-viral or staff-pick badge fades out
 * 3 seconds after playback starts, through a Handler runnable that is cancelled on rebind, hide
 * and deactivation. Button clicks are passed to the listener with string keys, and pause and seek
 * events go to StatisticsManager; onBind must run before the other callbacks because they look the
 * control up by mSource.
 */
package tv.caldeto.android.viewholder.post;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.ExoMediaControl;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.videoutils.MediaFactory;
import tv.caldeto.android.view.AspectRatioVideoView;
import tv.caldeto.android.view.NormalVideoControl;
import tv.caldeto.android.view.VideoCompleteControlPanel;

public class PostVideoViewHolder extends FeedItemViewHolder<FeedItemData<PostItem.Video>> {

    public static final CollectionItemViewHolder.Creator<PostVideoViewHolder> CREATOR = new CollectionItemViewHolder.Creator<PostVideoViewHolder>() {
        @Override
        public PostVideoViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostVideoViewHolder(inflater.inflate(R.layout.item_post_video, parent, false));
        }
    };

    private AspectRatioVideoView mVideoView;
    /**
     * Built through the protected getCompletePanel, so a subclass can supply its own panel.
     */
    VideoCompleteControlPanel mCompleteControlPanel;
    private AppCompatImageView mMarkView;

    private MediaFactory.Source mSource;
    /**
     * True when the control for this source had completed at bind time; it is passed once to
     * bindVideoView in onItemActive and then cleared.
     */
    boolean mIsComplete;
    private Handler mHandler;

    /**
     * Fades the badge out over 500 with AlphaHideShowAnimation; it is posted 3000 after playback
     * starts.
     */
    private Runnable mHideMarkRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMarkView != null) {
                mMarkView.startAnimation(new AlphaHideShowAnimation(mMarkView, false, 500));
            }
        }
    };

    public PostVideoViewHolder(View itemView) {
        super(itemView);
        mVideoView = (AspectRatioVideoView) itemView.findViewById(R.id.post_video);
        // getCompletePanel is called from this constructor, so an override runs before the
        // subclass's own field initializers.
        mCompleteControlPanel = getCompletePanel();
        mVideoView.setCompleteControl(mCompleteControlPanel);
        mVideoView.setMode(AspectRatioVideoView.Mode.VIDEO);
        mMarkView = (AppCompatImageView) itemView.findViewById(R.id.mark);
        mHandler = new Handler();
    }

    protected VideoCompleteControlPanel getCompletePanel() {
        return new VideoCompleteControlPanel(itemView.getContext());
    }

    @Override
    public void onBind(final FeedItemData<PostItem.Video> data) {
        super.onBind(data);
        final PostItem.Video model = data.getModel();
        // If both flags are set, the most-viral badge wins.
        if (model.isMostViral()) {
            mMarkView.setImageResource(R.drawable.ic_most_viral);
            mMarkView.setVisibility(View.VISIBLE);
        } else if (model.isStaffPick()) {
            mMarkView.setImageResource(R.drawable.ic_staff_picks);
            mMarkView.setVisibility(View.VISIBLE);
        } else {
            mMarkView.setVisibility(View.GONE);
        }

        // Cancels a fade still pending from the previous item, so it cannot hide the new item's
        // badge early.
        mHandler.removeCallbacks(mHideMarkRunnable);
        mVideoView.updateAspectRatio(model.getWidth(), model.getHeight());
        mVideoView.setCover(model.getCover());
        // Every later MediaFactory lookup in this holder uses this Source, built from the bound
        // URL.
        mSource = new MediaFactory.Source(getItemModel().getModel().getUrl(), false);
        MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
        mIsComplete = control.isCompleted();
        mVideoView.getVideoControls().setSeekListener(new VideoControlsSeekListener() {
            // Captured when a drag starts, so the "drag" event can report both where the seek
            // began and where it ended.
            long lastPosition;

            @Override
            public boolean onSeekStarted() {
                MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
                lastPosition = control.getCurrentPosition();
                // Returning false from both callbacks leaves the controls' own seek handling in
                // place.
                return false;
            }

            @Override
            public boolean onSeekEnded(long seekTime) {
                Bundle bundle = getItemModel().getModel().getEventBundle();
                // Both long positions are narrowed to int before they go into the event bundle.
                bundle.putInt("start_time", (int) lastPosition);
                bundle.putInt("end_time", (int) seekTime);
                StatisticsManager.getInstance().onEvent("drag", bundle);
                return false;
            }
        });
    }


    @SuppressWarnings("unchecked")
    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        ((NormalVideoControl) mVideoView.getVideoControls()).getFullScreenView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostVideoViewHolder.this, v, getItemModel(), "fullscreen");
                }
            }
        });

        mCompleteControlPanel.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onPanelButtonClick(v, listener);
                }
            }
        });


        mVideoView.getVideoControls().setButtonListener(new VideoControlsButtonListener.Listener() {
            @Override
            public boolean onPlayPauseClicked() {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ExoMediaControl control = MediaFactory.getInstance().get(mSource);
                    // If the control is playing, this click will pause it, so a "pause" event is
                    // logged with the position. Otherwise the click starts playback, so the badge
                    // fade is rescheduled for 3000 later.
                    if (control.isPlaying()) {
                        Bundle bundle = getItemModel().getModel().getEventBundle();
                        bundle.putInt("player_position", (int) control.getCurrentPosition());
                        StatisticsManager.getInstance().onEvent("pause", bundle);
                    } else {
                        mHandler.removeCallbacks(mHideMarkRunnable);
                        mHandler.postDelayed(mHideMarkRunnable, 3000);
                    }
                }
                // false lets the controls go on with their normal play/pause toggle.
                return false;
            }

            @Override
            public boolean onDoubleClicked() {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostVideoViewHolder.this,
                            mVideoView, getItemModel(), "dou");
                }
                // Double-click and forward return true to mark the event handled; share and
                // restart return false.
                return true;
            }

            @Override
            public boolean onForwardClicked() {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostVideoViewHolder.this,
                            mVideoView, getItemModel(), "forward");
                }
                return true;
            }

            @Override
            public boolean onShareClicked() {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostVideoViewHolder.this,
                            mVideoView, getItemModel(), "share");
                }
                return false;
            }

            @Override
            public boolean onRestartClicked() {
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected void onPanelButtonClick(View view, CollectionItemViewHolder.OnItemClickListener listener) {
        // Buttons with any other id are ignored.
        switch (view.getId()) {
            case R.id.download:
                listener.onItemClick(this, mVideoView, getItemModel(), "complete_download");
                break;
            case R.id.share_to_facebook:
                listener.onItemClick(this, mVideoView, getItemModel(), "share_to_facebook");
                break;
            case R.id.share_to_whatsapp:
                listener.onItemClick(this, mVideoView, getItemModel(), "share_to_whats_app");
                break;
            case R.id.video_share:
                listener.onItemClick(this, mVideoView, getItemModel(), "complete_share");
                break;
        }
    }

    @Override
    public void onItemHidden() {
        super.onItemHidden();
        Log.d("VIDEO", "hidden:" + getItemModel().getModel().getUrl());
        // Only pauses; the control stays bound to this view until onItemInactive.
        ExoMediaControl control = MediaFactory.getInstance().get(mSource);
        if (control.isPlaying()) {
            control.pause();
        }
        mHandler.removeCallbacks(mHideMarkRunnable);
    }

    private boolean shouldAutoPlay() {
        // True for every setting value except 2.
        return UserSettings.getPlayControlVideoAutoPlay() == 0
                || UserSettings.getPlayControlVideoAutoPlay() != 2;
    }

    @Override
    public void onItemShown() {
        super.onItemShown();
        MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
        control.setSourceInfo(getItemModel().getModel(), "click");
    }

    @Override
    public boolean onItemActive() {
        MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
        // The completed state from bind is handed over once and then cleared, so later activations
        // bind as not completed.
        control.bindVideoView(mVideoView, mIsComplete);
        mIsComplete = false;

        // A control that is already playing is left alone, and the badge fade is not scheduled
        // again.
        if (control.isPlaying()) {
            Log.d("VIDEO", "played:" + getItemModel().getModel().getUrl());
        } else {
            Log.d("VIDEO", "start:" + getItemModel().getModel().getUrl());
            if (shouldAutoPlay()) {
                control.start();
                mHandler.postDelayed(mHideMarkRunnable, 3000);
            }
        }

        // Sound is turned on on every activation, whether or not playback was started here.
        control.setMute(false);
        return true;
    }

    @Override
    public boolean onItemInactive() {
        ExoMediaControl control = MediaFactory.getInstance().get(mSource);
        if (control.isPlaying()) {
            control.pause();
            Log.d("VIDEO", "pause:" + getItemModel().getModel().getUrl());
        }
        // Unbinds the view, so the control no longer uses this holder's video view once it is
        // recycled.
        control.bindVideoView(null);
        mHandler.removeCallbacks(mHideMarkRunnable);
        Log.d("VIDEO", "inactive:" + getItemModel().getModel().getUrl());
        return true;
    }

}
