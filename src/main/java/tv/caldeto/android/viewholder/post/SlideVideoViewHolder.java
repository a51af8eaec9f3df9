/*
 * Shows a feed post that is either an animated GIF or a video, and drives its playback as the feed
 * reports the item shown, active, inactive or hidden. onBind chooses which of the two views is
 * visible, fills in the badge, duration, size and description, and for a video builds a
 * MediaFactory.Source from the post URL. The later lifecycle calls look up the shared media
 * control for that source, bind or unbind this holder's video view, and start or pause it.
 * Autoplay depends on a user setting and the connection type, read again on each call. While a
 * video plays, two delayed runnables on a Handler fade out the info overlay and the description,
 * and rebinding, going inactive or being hidden cancels them.
 */
package tv.caldeto.android.viewholder.post;

import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.animation.AlphaHideShowAnimation;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.videoutils.MediaFactory;
import tv.caldeto.android.view.AspectRatioVideoView;
import tv.caldeto.android.view.GifView;
import tv.caldeto.android.view.SVideoControl;
import tv.caldeto.android.view.VideoCompleteControlPanel;

public class SlideVideoViewHolder extends FeedItemViewHolder<FeedItemData<PostItem>> {
    /**
     * Builds the holder by inflating item_post_slide_video with the parent supplying layout
     * parameters but without attaching the view to it.
     */
    public static final Creator<SlideVideoViewHolder> CREATOR
            = new Creator<SlideVideoViewHolder>() {
        @Override
        public SlideVideoViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new SlideVideoViewHolder(inflater.inflate(R.layout.item_post_slide_video, parent, false));
        }
    };
    private AspectRatioVideoView mVideoView;
    private GifView mGifView;
    private TextView mDurationView;
    private VideoCompleteControlPanel completeControlPanel;
    /**
     * Set in onBind for video posts only, so it stays null until a video is bound; the lifecycle
     * methods use it to look up the shared media control.
     */
    private MediaFactory.Source mSource;
    /**
     * Stored by registerClickListener and used by mJumpPostClicker, so a tap on the size label or
     * the video controls needs registration to have happened first.
     */
    private OnItemClickListener mOnItemClickListener;
    private String mUrl;
    private TextView mSizeView;
    private AppCompatImageView mMarkView;
    private View mInfoView;
    /**
     * Created on the constructing thread, whose looper later runs the delayed fade runnables.
     */
    private Handler mHandler;
    private TextView mDescriptionText;

    /**
     * Construct a new feed item view holder.
     *
     * @param itemView       the view to display the feed contents
     *
     */
    public SlideVideoViewHolder(View itemView) {
        super(itemView);
        mVideoView = (AspectRatioVideoView) itemView.findViewById(R.id.video);
        mGifView = (GifView) itemView.findViewById(R.id.gif);
        // The completion panel is created here and handed to the video view, so the listener
        // attached in registerClickListener receives taps on its buttons.
        completeControlPanel = new VideoCompleteControlPanel(itemView.getContext());
        mVideoView.setCompleteControl(completeControlPanel);
        mVideoView.setMode(AspectRatioVideoView.Mode.S_VIDEO);
        mDurationView = (TextView) itemView.findViewById(R.id.duration);
        mSizeView = (TextView) itemView.findViewById(R.id.size);
        mInfoView = itemView.findViewById(R.id.video_info);
        mMarkView = (AppCompatImageView) itemView.findViewById(R.id.mark);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description);
        // Tapping the size label reports the same "holder" click as tapping the video controls
        // layout.
        mSizeView.setOnClickListener(mJumpPostClicker);
        mHandler = new Handler();
    }

    @Override
    public void onBind(FeedItemData<PostItem> itemModel) {
        super.onBind(itemModel);

        final PostItem item = itemModel.getModel();
        // A recycled holder may still have fades pending from its previous item; cancelling them
        // keeps the new item's info and description from fading, and the info view is made visible
        // again below.
        mHandler.removeCallbacks(mHideMarkRunnable);
        mHandler.removeCallbacks(mHideDescRunnable);
        mInfoView.setVisibility(View.VISIBLE);
        // The size label shows only when autoplay is off; for example, with the setting at 1 on a
        // non-wifi connection shouldAutoPlay returns false, so the size is shown.
        mSizeView.setVisibility(shouldAutoPlay() ? View.GONE : View.VISIBLE);
        // When a post is both most viral and a staff pick, the most-viral badge wins because it is
        // checked first.
        if (item.isMostViral()) {
            mMarkView.setImageResource(R.drawable.ic_most_viral_small);
            mMarkView.setVisibility(View.VISIBLE);
        } else if (item.isStaffPick()) {
            mMarkView.setImageResource(R.drawable.ic_staff_picks_small);
            mMarkView.setVisibility(View.VISIBLE);
        } else {
            mMarkView.setVisibility(View.GONE);
        }

        if (item instanceof PostItem.Gif) {
            mVideoView.setVisibility(View.GONE);
            mGifView.setVisibility(View.VISIBLE);
            mGifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mDurationView.setVisibility(View.GONE);
            // The play button is made visible when autoplay is on and hidden when it is off.
            mGifView.setPlayBtnVisibility(shouldAutoPlay() ? View.VISIBLE :View.GONE);
            mGifView.setGif((PostItem.Gif) item,true);
        } else if (item instanceof PostItem.Video) {
            mVideoView.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mVideoView.setCover(item.getCover(),ImageView.ScaleType.CENTER_CROP);
            // The cover preview is shown on each bind, so a recycled view does not keep the last
            // frame of the previous video.
            mVideoView.updatePreviewImageVisible(true);
            mUrl = getItemModel().getModel().getUrl();
            mDurationView.setText(TimeFormatUtil.formatMs(((PostItem.Video) item).getDuration()));
            mDurationView.setVisibility(View.VISIBLE);
            SVideoControl control = (SVideoControl) mVideoView.getVideoControls();
            control.setPlayBtnVisibility(shouldAutoPlay() ? View.VISIBLE : View.GONE);
            // The completion panel from an earlier playback is hidden so a rebound video does not
            // open on it.
            if (control.getVideoCompleteControl() != null) {
                control.getVideoCompleteControl().setVisibility(View.GONE);
            }
            control.getLayout().setOnClickListener(mJumpPostClicker);
            // Lifecycle methods fetch the shared control with this source, so it must be rebuilt
            // whenever the URL changes.
            mSource = new MediaFactory.Source(mUrl, false);
        }

        if (!TextUtils.isEmpty(getItemModel().getModel().getDesc())) {
            mDescriptionText.setText(getItemModel().getModel().getDesc());
            mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionText.setVisibility(View.GONE);
        }
        // The size text is set for both GIFs and videos, even when the label itself is hidden.
        mSizeView.setText(StringUtils.getSizeString(item.getSize()));
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mOnItemClickListener = listener;
        // Maps the completion panel's buttons to action tags: download gives "complete_download",
        // share gives "complete_share", and the Facebook and WhatsApp buttons give their own tags;
        // any other id is ignored.
        completeControlPanel.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder has no adapter position, so clicks that arrive then are
                // dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    switch (v.getId()) {
                        case R.id.download:
                            listener.onItemClick(SlideVideoViewHolder.this,mVideoView,getItemModel(),"complete_download");
                            break;
                        case R.id.video_share:
                            listener.onItemClick(SlideVideoViewHolder.this,mVideoView,getItemModel(), "complete_share");
                             break;
                        case R.id.share_to_facebook:
                            listener.onItemClick(SlideVideoViewHolder.this, mVideoView, getItemModel(), "share_to_facebook");
                            break;
                        case R.id.share_to_whatsapp:
                            listener.onItemClick(SlideVideoViewHolder.this, mVideoView, getItemModel(), "share_to_whats_app");
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reports any tap with the tapped view and the tag "holder".
     */
    private View.OnClickListener mJumpPostClicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mOnItemClickListener.onItemClick(SlideVideoViewHolder.this,v,getItemModel(), "holder" );
        }
    };
    /**
     * Fades the info overlay out over 500 ms, but only if it is still visible; onItemActive posts
     * it 3 s after playback starts.
     */
    private Runnable mHideMarkRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInfoView != null && mInfoView.getVisibility() == View.VISIBLE) {
                mInfoView.startAnimation(new AlphaHideShowAnimation(mInfoView, false, 500));
            }
        }
    };

    /**
     * Fades the description out over 500 ms if it is visible; posted 5 s after playback starts, so
     * it goes 2 s after the info overlay.
     */
    private Runnable mHideDescRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDescriptionText != null && mDescriptionText.getVisibility() == View.VISIBLE) {
                mDescriptionText.startAnimation(new AlphaHideShowAnimation(mDescriptionText, false, 500));
            }

        }
    };

    /**
     * Setting 2 turns autoplay off and 0 turns it on on any network; any other value autoplays
     * only when the connection type equals "wifi".
     */
    private boolean shouldAutoPlay() {
        boolean should = true;
        if (UserSettings.getPlayControlVideoAutoPlay() == 2) {
            should = false;
        } else if (UserSettings.getPlayControlVideoAutoPlay() == 0) {
            // always auto play
        } else if (!"wifi".equals(SysUtils.getConnectionType())) {
            should = false;
        }

        return should;
    }


    @Override
    public void onItemHidden() {
        super.onItemHidden();
        // Only video posts have a media control to release; a GIF post skips this block.
        if (!(getItemModel().getModel() instanceof PostItem.Gif)) {
            if (mSource != null) {
                MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
                if (control.isPlaying()) {
                    control.pause();
                }
                // Detaches this holder's video view from the shared control so the control no
                // longer draws into it.
                control.bindVideoView(null);
                mHandler.removeCallbacks(mHideMarkRunnable);
                mHandler.removeCallbacks(mHideDescRunnable);
            }
        }
    }

    @Override
    public void onItemShown() {
        super.onItemShown();
        // When autoplay is on, the control for this video is tagged with the post and the source
        // "auto".
        if (shouldAutoPlay() && !(getItemModel().getModel() instanceof PostItem.Gif)) {
            MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
            control.setSourceInfo(getItemModel().getModel(), "auto");
        }
    }

    @Override
    public boolean onItemActive() {
        // Nothing starts when autoplay is off; the method still returns true.
        if (shouldAutoPlay()) {
            if (getItemModel().getModel() instanceof PostItem.Gif) {
                mGifView.play();
            } else {
                MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
                // The view is bound before start so playback renders into this holder; start is
                // skipped if the control is already playing.
                control.bindVideoView(mVideoView);
                if (!control.isPlaying()) {
                    control.start();
                }
                mHandler.postDelayed(mHideMarkRunnable, 3000);
                mHandler.postDelayed(mHideDescRunnable, 5000);
                // Autoplayed videos are muted, and this call comes after start.
                control.setMute(true);
            }
        }
        return true;
    }

    @Override
    public boolean onItemInactive() {
        if (shouldAutoPlay()) {
            if (getItemModel().getModel() instanceof PostItem.Gif) {
                mGifView.pause();
            } else {
                MediaFactory.MediaControl control = MediaFactory.getInstance().get(mSource);
                if (control.isPlaying()) {
                    control.pause();
                    // The cover preview is shown again only if playback was actually paused here.
                    mVideoView.updatePreviewImageVisible(true);
                }
                control.bindVideoView(null);
            }
            // Pending fades are cancelled only when autoplay is on, matching onItemActive, which
            // posts them only in that case.
            mHandler.removeCallbacks(mHideMarkRunnable);
            mHandler.removeCallbacks(mHideDescRunnable);
        }
        return true;
    }
}
