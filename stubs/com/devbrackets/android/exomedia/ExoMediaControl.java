// Stand-in for ExoMediaControl of the app's modified ExoMedia copy: the player of one video,
// shown on the VideoView it is bound to (bindVideoView). Playback is a renderer, so nothing is
// decoded or drawn: the stand-in keeps the uri, the prepared/playing/completed state, position
// and duration, moves the position on with the clock (SystemClock.uptimeMillis) while playing,
// and calls the prepared/completion listeners and the bound view's controls as a player would.
// Preparing finishes on the next turn of the main looper; the duration is read from the media
// with MediaMetadataRetriever, else it is STAND_IN_DURATION. Playback completes when the
// position reaches the duration, or starts again from 0 for a LoopingMediaSource.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class ExoMediaControl {
    /**
     * Length of a video whose duration MediaMetadataRetriever cannot tell: 30 s.
     */
    public static final long STAND_IN_DURATION = 30000;
    private static final long PROGRESS_INTERVAL = 500;

    protected Context context;
    protected Uri videoUri;
    protected final Delegate delegate = new Delegate();
    protected VideoView videoViewApi;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private boolean looping;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;
    private boolean completed;
    private long duration;
    private long position;
    private long playStartTime;

    private final Runnable prepareRunnable = () -> {
        preparing = false;
        prepared = true;
        duration = readDuration();
        VideoControls controls = controls();
        if (controls != null) {
            controls.setDuration(duration);
            controls.finishLoading();
        }
        if (playWhenReady) {
            play();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            VideoControls controls = controls();
            if (controls != null) {
                controls.updateProgress(getCurrentPosition(), duration, 100);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable endRunnable = () -> {
        playing = false;
        stopTimers();
        if (looping) {
            position = 0;
            play();
            return;
        }
        position = duration;
        completed = true;
        VideoControls controls = controls();
        if (controls != null) {
            controls.updateProgress(duration, duration, 100);
            controls.updatePlaybackState(false);
            controls.showCompletion();
        }
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    };

    public ExoMediaControl(Context context) {
        this.context = context;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoUri(Uri uri) {
        setVideoUri(uri, null);
    }

    /**
     * Drops the current media and prepares uri (onPrepare now, onPrepared once prepared); a start()
     * made before still takes effect.
     */
    public void setVideoUri(Uri uri, MediaSource mediaSource) {
        stop();
        videoUri = uri;
        looping = mediaSource instanceof LoopingMediaSource;
        VideoControls controls = controls();
        if (controls != null) {
            controls.hideCompletion();
            controls.hideError();
            controls.updatePlaybackState(false);
        }
        if (uri != null) {
            prepare();
        }
    }

    private void prepare() {
        preparing = true;
        if (preparedListener != null) {
            preparedListener.onPrepare();
        }
        handler.post(prepareRunnable);
    }

    private long readDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, videoUri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                return Long.parseLong(value);
            }
        } catch (RuntimeException e) {
            // not media the retriever can read
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return STAND_IN_DURATION;
    }

    /**
     * Plays once prepared; a completed playback plays again from the start.
     */
    public void start() {
        playWhenReady = true;
        if (prepared) {
            if (completed) {
                seekTo(0);
            }
            play();
        } else if (preparing) {
            VideoControls controls = controls();
            if (controls != null) {
                controls.showLoading(true);
            }
        }
    }

    private void play() {
        if (playing) {
            return;
        }
        playing = true;
        playStartTime = SystemClock.uptimeMillis();
        handler.postDelayed(endRunnable, duration - position);
        handler.post(progressRunnable);
        VideoControls controls = controls();
        if (controls != null) {
            controls.updatePlaybackState(true);
        }
        if (videoViewApi != null) {
            videoViewApi.updatePreviewImageVisible(false);
        }
    }

    public void pause() {
        pause(false);
    }

    /**
     * @param clearSurface nothing is drawn, so there is no surface to clear
     */
    public void pause(boolean clearSurface) {
        playWhenReady = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            stopTimers();
        }
        VideoControls controls = controls();
        if (controls != null) {
            controls.updatePlaybackState(false);
        }
    }

    public void seekTo(long milliseconds) {
        boolean wasPlaying = playing;
        if (playing) {
            playing = false;
            stopTimers();
        }
        position = prepared ? Math.max(0, Math.min(milliseconds, duration)) : Math.max(0, milliseconds);
        completed = false;
        VideoControls controls = controls();
        if (controls != null) {
            controls.hideCompletion();
            controls.setPosition(position);
        }
        if (wasPlaying) {
            play();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isCompleted() {
        return completed;
    }

    public long getCurrentPosition() {
        if (playing) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - playStartTime);
        }
        return position;
    }

    /**
     * Plays again from the start (preparing again after a stop); false when there is no video.
     */
    public boolean restart() {
        if (videoUri == null) {
            return false;
        }
        seekTo(0);
        VideoControls controls = controls();
        if (controls != null) {
            controls.hideError();
        }
        if (!prepared && !preparing) {
            prepare();
        }
        start();
        return true;
    }

    /**
     * The stand-in makes no sound, so there is nothing to mute.
     */
    public void setMute(boolean mute) {
    }

    /**
     * Stops and forgets the prepared media. May run on any thread (the app releases from a
     * worker), so it leaves the views alone.
     */
    public void release() {
        stop();
    }

    /**
     * Shows this player on view, or unbinds it from its view (null). A view shows one player at a
     * time. With showCompletion, a completed playback shows the view's completion panel.
     */
    public void bindVideoView(VideoView view) {
        bindVideoView(view, false);
    }

    public void bindVideoView(VideoView view, boolean showCompletion) {
        if (videoViewApi != null && videoViewApi != view) {
            videoViewApi.setControlApi(null);
        }
        videoViewApi = view;
        if (view == null) {
            return;
        }
        ExoMediaControl previous = view.getControlApi();
        if (previous != null && previous != this) {
            previous.videoViewApi = null;
        }
        view.setControlApi(this);
        view.updatePreviewImageVisible(!playing);
        VideoControls controls = view.getVideoControls();
        if (controls != null) {
            controls.setDuration(duration);
            controls.setPosition(getCurrentPosition());
            controls.updatePlaybackState(playing);
            if (preparing && playWhenReady) {
                controls.showLoading(true);
            } else {
                controls.finishLoading();
            }
            if (showCompletion && completed) {
                controls.showCompletion();
            } else {
                controls.hideCompletion();
            }
        }
    }

    private VideoControls controls() {
        return videoViewApi == null ? null : videoViewApi.getVideoControls();
    }

    private void stopTimers() {
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(progressRunnable);
    }

    private void stop() {
        handler.removeCallbacks(prepareRunnable);
        stopTimers();
        preparing = false;
        prepared = false;
        playing = false;
        completed = false;
        position = 0;
        duration = 0;
    }

    /**
     * The playback engine behind the control.
     */
    public class Delegate {

        /**
         * Stops playing and drops the prepared media; restart() prepares it again.
         */
        public void stopPlayback() {
            playWhenReady = false;
            stop();
            VideoControls controls = controls();
            if (controls != null) {
                controls.finishLoading();
                controls.updatePlaybackState(false);
            }
        }
    }
}
