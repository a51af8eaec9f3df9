/*
 * Plays one video feed item full screen as a page of FullPagerFragment. newInstance stores the
 * toolbar handler and the release flag in fields and puts the share URL and post name into
 * arguments, which onCreate reads back. onViewCreated takes the video from mFeedItem, binds a
 * MediaFactory control to the view, passes control visibility on to the toolbar handler, logs
 * pause and seek statistics, and routes the end-of-video panel buttons to
 * PanelButtonsClickListener. The pager calls onActive and onInactive to start and pause playback,
 * and onPause also pauses.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

import tv.caldeto.android.R;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.videoutils.MediaFactory;
import tv.caldeto.android.view.AspectRatioVideoView;
import tv.caldeto.android.view.PanelButtonsClickListener;
import tv.caldeto.android.view.VideoCompleteControlPanel;

public class FullVideoFragment extends FullFragment {
    private AspectRatioVideoView mVideoView;
    PostItem.Video mVideo;
    /**
     * Control obtained from MediaFactory for the video URL; it is cleared together with the view
     * in onDestroyView.
     */
    MediaFactory.MediaControl mControl;
    private boolean mReleaseWhenLeave;
    private VideoCompleteControlPanel completeControlPanel;
    private FullPagerFragment.ToolbarHandler mToolbarHandler;
    private String mShareUrl;
    private String mPostName;
    /**
     * The handler and the flag exist only in fields, while the two strings go into arguments and
     * are read back in onCreate.
     */
    public static FullVideoFragment newInstance(FullPagerFragment.ToolbarHandler toolbarHandler, boolean releaseWhenLeave, String shareUrl, String postName){
        FullVideoFragment fragment = new FullVideoFragment();
        fragment.mToolbarHandler = toolbarHandler;
        fragment.mReleaseWhenLeave = releaseWhenLeave;
        Bundle bundle = new Bundle();
        bundle.putString(FullPagerFragment.KEY_SHARE_URL, shareUrl);
        bundle.putString(FullPagerFragment.KEY_POST_NAME, postName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareUrl = getArguments().getString(FullPagerFragment.KEY_SHARE_URL);
        mPostName = getArguments().getString(FullPagerFragment.KEY_POST_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_video, null);
    }

    @Override
    public void onDestroyView() {
        // Clearing mVideoView makes onActive, onPause and onInactive skip all playback calls while
        // there is no view.
        mVideoView = null;
        completeControlPanel = null;
        mControl = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        completeControlPanel = new VideoCompleteControlPanel(view.getContext());
        mVideoView = (AspectRatioVideoView) view.findViewById(R.id.video);
        mVideoView.setCompleteControl(completeControlPanel);

        // Precondition: the item must be a PostItem.Video, since its size, cover and URL feed the
        // view and the control.
        mVideo = (PostItem.Video) mFeedItem;
        mVideoView.updateAspectRatio(mVideo.getWidth(), mVideo.getHeight());
        mVideoView.setMode(AspectRatioVideoView.Mode.FULLSCREEN);
        mVideoView.setCover(mVideo.getCover());
        // Gets a control for the video URL from MediaFactory, labels the source "fullscreen" and
        // binds the control to this view.
        mControl = MediaFactory.getInstance().get(new MediaFactory.Source(mVideo.getUrl(), false));
        mControl.setSourceInfo(mVideo, "fullscreen");
        mControl.bindVideoView(mVideoView, true);
        // Showing or hiding the controls shows or hides the pager toolbar too, so the two appear
        // and disappear together.
        mVideoView.getVideoControls().setVisibilityListener(new VideoControlsVisibilityListener() {
            @Override
            public void onControlsShown() {
                mToolbarHandler.toggleToolbar(true);
            }

            @Override
            public void onControlsHidden() {
                mToolbarHandler.toggleToolbar(false);
            }
        });
        mVideoView.getVideoControls().setButtonListener(new VideoControlsButtonListener() {
            @Override
            public boolean onPlayPauseClicked() {
                // A "pause" event with the current position is logged only when the click comes
                // during playback, i.e. when it pauses; the position is narrowed from long to int.
                if (mControl.isPlaying()) {
                    Bundle bundle = mVideo.getEventBundle();
                    bundle.putInt("player_position", (int)mControl.getCurrentPosition());
                    StatisticsManager.getInstance().onEvent("pause", bundle);

                }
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
                // A double tap leaves the full-screen pager through the activity's back handling.
                getActivity().onBackPressed();
                return false;
            }

            @Override
            public boolean onForwardClicked() {
                return false;
            }

            @Override
            public boolean onShareClicked() {
                mToolbarHandler.share();
                return true;
            }

            @Override
            public boolean onRestartClicked() {
                return false;
            }

        });
        mVideoView.getVideoControls().setSeekListener(new VideoControlsSeekListener() {
            // Position when the seek began, paired with seekTime in the "drag" event; for example,
            // dragging from 5000 to 12000 logs start_time 5000 and end_time 12000.
            long lastPosition;
            @Override
            public boolean onSeekStarted() {
                lastPosition = mControl.getCurrentPosition();
                return false;
            }

            @Override
            public boolean onSeekEnded(long seekTime) {
                Bundle bundle = mVideo.getEventBundle();
                bundle.putInt("start_time", (int)lastPosition);
                bundle.putInt("end_time", (int) seekTime);
                StatisticsManager.getInstance().onEvent("drag", bundle);
                return false;
            }

        });
        final PanelButtonsClickListener listener = new PanelButtonsClickListener(getContext());
        // A Post built only from the name and share URL, giving PanelButtonsClickListener what it
        // needs to share.
        Post fakePost = new Post();
        fakePost.setName(mPostName);
        fakePost.setShareUrl(mShareUrl);
        final FeedItemData feedItemData = new FeedItemData<>(mFeedItem.getType(), mFeedItem.getId(), mFeedItem);
        listener.setPost(fakePost);
        // Each end-panel button maps to an action string that is passed to the listener along with
        // the item data.
        completeControlPanel.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.share_to_facebook:
                        listener.onItemClick(null, null, feedItemData, "share_to_facebook");
                        break;
                    case R.id.download:
                        listener.onItemClick(null, null,feedItemData, "complete_download");
                        break;
                    case R.id.video_share:
                        listener.onItemClick(null, null, feedItemData, "complete_share");
                        break;
                    case R.id.share_to_whatsapp:
                        listener.onItemClick(null, null, feedItemData, "share_to_whats_app");
                        break;
                }
            }
        });
    }

    /**
     * Starts playback only when the view exists and the video is not already playing.
     */
    @Override
    public void onActive() {
        super.onActive();
        if (mVideoView != null) {
            if (!mControl.isPlaying()) {
                mControl.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            if (mControl.isPlaying()) {
                mControl.pause();
            }
        }
    }

    @Override
    public void onInactive() {
        super.onInactive();
        // Pauses only a playing video when the pager leaves or drags this page.
        if (mVideoView != null) {
            if (mControl.isPlaying()) {
                mControl.pause();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReleaseWhenLeave) {
        }
    }


}
