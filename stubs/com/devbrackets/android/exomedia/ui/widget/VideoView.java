// Stand-in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoView as the app's
// modified copy uses it: the place an ExoMediaControl plays into (see bindVideoView there), with
// the preview (cover) image over it and the controls on top. Playback is a renderer, so no
// picture is drawn: the video surface is a black view.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.ExoMediaControl;

public class VideoView extends RelativeLayout {
    protected ImageView previewImageView;
    protected VideoControls videoControls;
    private ExoMediaControl controlApi;

    public VideoView(Context context) {
        super(context);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        View surface = new View(context);
        surface.setBackgroundColor(Color.BLACK);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewImageView = new ImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    /**
     * Puts the controls over the video in place of the current ones; null leaves no controls.
     */
    public void setControls(VideoControls controls) {
        if (videoControls != null) {
            videoControls.controlApi = null;
            removeView(videoControls);
        }
        videoControls = controls;
        if (controls != null) {
            controls.controlApi = controlApi;
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void updatePreviewImageVisible(boolean visible) {
        previewImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Called by the bound player when it cannot play: the controls show an error.
     */
    public void onPlayError() {
        if (videoControls != null) {
            videoControls.showError();
        }
    }

    /**
     * The player bound to this view, or null (kept by ExoMediaControl.bindVideoView).
     */
    public ExoMediaControl getControlApi() {
        return controlApi;
    }

    public void setControlApi(ExoMediaControl controlApi) {
        this.controlApi = controlApi;
        if (videoControls != null) {
            videoControls.controlApi = controlApi;
        }
    }
}
