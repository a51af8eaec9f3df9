/*
 * Shows a full-screen preview of a downloaded item as either an auto-playing GIF or a video,
 * driven by the type, path and thumbnail arguments. onCreate reads the arguments, onCreateView
 * finds the views, and onViewCreated switches the window to fullscreen with sensor rotation and
 * fills in one of the two views. Only the video branch gets a player control from MediaFactory;
 * that control is started on resume, paused on pause and unbound on destroy. The toolbar's
 * visibility is tracked in isShown and follows GIF taps or the video controls' show/hide
 * callbacks, and onDestroyView puts the window back to non-fullscreen portrait.
 */
package tv.caldeto.android.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.ExoMediaControl;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;
import com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.model.Photo;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.videoutils.MediaFactory;
import tv.caldeto.android.view.AspectRatioVideoView;
import tv.caldeto.android.view.DownloadVideoCompleteControlPanel;
import tv.caldeto.android.view.GifView;
import tv.caldeto.android.view.NormalVideoControl;

public class DownloadPreviewFragment extends BasicToolbarFragment {

    /**
     * Argument contract: PREVIEW_TYPE holds an int (1 means GIF, anything else takes the video
     * path), PREVIEW_PATH the media path, and PREVIEW_THUMB a serialized Photo.
     */
    public static final int PREVIEW_TYPE_GIF = 1;
    public static final int PREVIEW_TYPE_VIDEO = 2;
    public static final String PREVIEW_TYPE = "type";
    public static final String PREVIEW_PATH = "path";
    public static final String PREVIEW_THUMB = "thumb";
    private int mType;
    /**
     * Supplies the cover URL and the width and height used by both the GIF and the video views, so
     * it must be non-null by onViewCreated.
     */
    private Photo mThumb;
    private String mPath;

    private AspectRatioVideoView mVideoView;
    private GifView mGifView;
    /**
     * Assigned only in the video branch and left null for GIFs, which is why every lifecycle
     * method checks it before use.
     */
    private ExoMediaControl mControl;

    @Override
    public void onDestroyView() {
        mVideoView = null;
        mGifView = null;
        // Undoes the fullscreen flag and sensor orientation set in onViewCreated, so the host
        // activity goes back to portrait once the preview's view is gone.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type reads as 0, and since only 1 selects the GIF branch, a type of 0 shows
        // the video player.
        mType = getArguments().getInt(PREVIEW_TYPE);
        mPath = getArguments().getString(PREVIEW_PATH);
        mThumb = (Photo) getArguments().getSerializable(PREVIEW_THUMB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutResId; the inherited mToolbar is filled
        // here so the toggle methods can animate it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mVideoView = (AspectRatioVideoView) findViewById(view, R.id.video);
        mGifView = (GifView) findViewById(view, R.id.gif);
        mToolbar = (Toolbar) findViewById(view, R.id.toolbar);
        return view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Exactly one of the two views is made visible and the other is set to GONE, so the layout
        // never shows both.
        if (mType == PREVIEW_TYPE_GIF) {
            mGifView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            // The GIF model is built from the downloaded file path plus the thumbnail's cover and
            // size, so the view can lay out before the GIF decodes.
            PostItem.Gif gif = new PostItem.Gif();
            gif.setCover(mThumb.getUrl());
            gif.setUrl(mPath);
            gif.setHeight(mThumb.getHeight());
            gif.setWidth(mThumb.getWidth());
            mGifView.setAutoPlay(true);
            mGifView.setGif(gif, true);
            mGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleToolbar();
                }
            });
        } else {
            // Fetches the player control for this path from the shared factory; it is bound to the
            // view further down.
            mControl = MediaFactory.getInstance().get(
                    new MediaFactory.Source(mPath, false));
            mGifView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            // Sizing the view from the thumbnail's dimensions keeps the video's proportions before
            // any frame is available.
            mVideoView.updateAspectRatio(mThumb.getWidth(), mThumb.getHeight());
            mVideoView.setCover(mThumb.getUrl());
            mVideoView.setCompleteControl(new DownloadVideoCompleteControlPanel(
                    getContext()));
            mVideoView.setMode(AspectRatioVideoView.Mode.FULLSCREEN);
            mControl.bindVideoView(mVideoView, true);
            // The cast assumes the bound view's controls are a NormalVideoControl.
            NormalVideoControl control = (NormalVideoControl) mVideoView
                    .getVideoControls();
            control.disableForwardView();
            // Keeps the toolbar in step with the player controls, showing it when they appear and
            // hiding it when they fade.
            mVideoView.getVideoControls().setVisibilityListener(
                    new VideoControlsVisibilityListener() {
                        @Override
                        public void onControlsShown() {
                            toggleToolbar(true);
                        }

                        @Override
                        public void onControlsHidden() {
                            toggleToolbar(false);
                        }
                    });
        }
    }

    /**
     * Starts true on the assumption that the toolbar is visible when the screen opens.
     */
    boolean isShown = true;

    /**
     * Animates only on a real change. If isShown is already true and display is true, nothing
     * happens, so repeated "shown" callbacks do not replay the animation. isShown is updated even
     * when the toolbar is null.
     */
    public void toggleToolbar(boolean display) {
        if (isShown != display) {
            isShown = display;
            if (mToolbar != null) {
                mToolbar.startAnimation(new TopViewHideShowAnimation(mToolbar,
                        isShown, 100L));
            }
        }
    }

    /**
     * Flips the state unconditionally on each tap, but only while the toolbar exists; otherwise
     * isShown stays as it was.
     */
    public void toggleToolbar() {
        if (mToolbar != null) {
            isShown = !isShown;
            mToolbar.startAnimation(new TopViewHideShowAnimation(mToolbar,
                    isShown, 100L));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the video branch has a control, so GIF previews skip this and rely on the GIF
        // view's auto-play.
        if (mControl != null) {
            mControl.start();
        }

        // Reports an "open_page" analytics event carrying the page name, the logged-in user id and
        // the device's ANDROID_ID.
        Bundle bundle = new Bundle();
        bundle.putString("page_name", getPageName());
        bundle.putString("user_id", AppContext.getInstance().getLoginId());
        bundle.putString("device_id", Settings.System.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        StatisticsManager.getInstance().onFireBaseEvent("open_page", bundle);
    }

    @Override
    public String getPageName() {
        return "download_preview_page";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mControl != null) {
            mControl.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mControl != null) {
            // Detaches the view from the factory-provided control so the control no longer refers
            // to this fragment's video view.
            mControl.bindVideoView(null);
        }
    }
}
