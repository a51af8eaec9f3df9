/*
 * Keeps up to four ExoMedia players in an LRU cache keyed by URI and repeat flag, creates a player
 * on the first lookup of a key, and releases evicted players on a background handler thread.
 * getInstance returns null until init has run, and equal Source keys share one MediaControl while
 * it stays cached. Each MediaControl times loading and playback through prepare and completion
 * listeners and its start, pause and seekTo overrides. It sends the accumulated durations, with
 * its feed item's event bundle, as a "play" event to StatisticsManager and then zeros them. A
 * report goes out when the mode changes, on flushTrack and on release.
 */
package tv.caldeto.android.videoutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.LruCache;

import com.devbrackets.android.exomedia.ExoMediaControl;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import tv.caldeto.android.R;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.react.StatisticsManager;

public class MediaFactory {


    /**
     * Cache key; two sources match only when both URI and repeat flag are equal, and the hash adds
     * 1 for repeat, so one URI with repeat true and false hashes to h+1 and h.
     */
    public static class Source {
        Uri uri;
        boolean repeat;

        public Source(String url, boolean repeat) {
            this.uri = Uri.parse(url);
            this.repeat = repeat;
        }

        public Source(Uri uri, boolean repeat) {
            this.uri = uri;
            this.repeat = repeat;
        }

        @Override
        public int hashCode() {
            int hashCode = uri.hashCode();
            hashCode += repeat ? 1 : 0;
            return hashCode;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Source) {
                return repeat == ((Source) o).repeat && uri.equals(((Source) o).uri);
            }
            return false;
        }
    }

    /**
     * LruCache counts each entry as size 1 by default, so a fifth distinct key evicts the least
     * recently used player.
     */
    private final static int MAX_MEDIA = 4;

    private static MediaFactory sInstance;
    private Context mContext;
    private Handler mWorkHandler;

    /**
     * Runs for evictions and for evictAll; release is posted to the factory's thread, so the
     * caller's thread does not run it. mWorkHandler is null while this field initialises but is
     * set in the constructor, before any entry exists.
     */
    LruCache<Source, MediaControl> mControls = new LruCache<Source, MediaControl>(MAX_MEDIA) {
        @Override
        protected void entryRemoved(boolean evicted, final Source key, final MediaControl oldValue, MediaControl newValue) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldValue.release();
                }
            });
        }

        @Nullable
        @Override
        protected MediaControl create(Source key) {
            MediaControl mediaControl = new MediaControl(mContext);
            // Repeat sources are wrapped in a LoopingMediaSource, which replays the extracted
            // stream without end; other sources let ExoMedia build the media source from the URI
            // alone.
            if (key.repeat) {
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DataSource.Factory dataSourceFactory = buildDataSourceFactory(mContext, bandwidthMeter);
                MediaSource mediaSource = new ExtractorMediaSource(key.uri,
                        dataSourceFactory, new DefaultExtractorsFactory(), null, null);
                LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
                mediaControl.setVideoUri(key.uri, loopingMediaSource);
            } else {
                mediaControl.setVideoUri(key.uri);
            }
            return mediaControl;
        }
    };

    /**
     * Each call builds a new factory with its own cache and worker thread and replaces the
     * previous instance.
     */
    public static void init(Context context) {
        sInstance = new MediaFactory(context);
    }

    public static MediaFactory getInstance() {
        return sInstance;
    }

    private MediaFactory(Context context) {
        mContext = context;
        // The looper of this thread runs the releases posted by entryRemoved.
        HandlerThread workThread = new HandlerThread("MediaFactory");
        workThread.start();
        mWorkHandler = new Handler(workThread.getLooper());

    }

    /**
     * Creates and caches the player on a miss, and on a hit marks it most recently used.
     */
    public MediaControl get(Source key) {
        return mControls.get(key);
    }

    /**
     * Evicts every entry, so each player is released on the worker thread and first reports any
     * pending statistics.
     */
    public void release() {
        mControls.evictAll();
    }

    /**
     * Iterates a snapshot copy, so pending statistics go out without evicting or releasing any
     * player.
     */
    public void flushTrack() {
        for (MediaControl mediaControl : mControls.snapshot().values()) {
            mediaControl.flushTrack();
        }
    }

    private static DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app name string resource.
        return new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);
    }

    public static class MediaControl extends ExoMediaControl {
        /**
         * Values for the play_mode field of the reported event.
         */
        public final static String MODE_AUTO = "auto";
        public final static String MODE_MANUAL = "click";
        public final static String MODE_FULLSCREEN = "fullscreen";

        StatisticsFeedItem feedItemData;
        String mode;

        public MediaControl(Context context) {
            super(context);
        }

        /**
         * A repeat call with the same mode returns at once, even with new data. Otherwise the new
         * data is stored first, so pending durations from the previous mode go out with the new
         * item but the old mode label. Example: auto to fullscreen reports the auto-phase times as
         * "auto", then switches.
         */
        public void setSourceInfo(StatisticsFeedItem data, String mode) {
            if (mode.equals(this.mode)) {
                return;
            }
            feedItemData = data;
            if (!hadCleaned()) {
                sendEvent();
            }
            this.mode = mode;
        }

        @Override
        public void setVideoUri(@Nullable Uri uri) {
            // Listeners are attached before the source is set, so the first prepare callback is
            // already timed.
            initListener();
            super.setVideoUri(uri);
        }

        @Override
        public void setVideoUri(@Nullable Uri uri, @Nullable MediaSource mediaSource) {
            initListener();
            super.setVideoUri(uri, mediaSource);
        }

        /**
         * onPrepare stamps lastPrepareTime. The first onPrepared sets firstPrepareDuration, and
         * sets userPrepareDuration if start() ran before preparation; later prepares add to
         * totalPrepareDuration. Example: onPrepare at 1000, start() at 1200, onPrepared at 1600
         * give first 600 and user 400.
         */
        protected void initListener() {
            setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (initialLoad) {
                        firstPrepareDuration = System.currentTimeMillis() - lastPrepareTime;
                        if (userPrepareTime > 0) {
                            userPrepareDuration = System.currentTimeMillis() - userPrepareTime;
                        }
                        initialLoad = false;
                        if (isPlaying()) {
                            lastPlayTime = System.currentTimeMillis();
                        }
                    } else {
                        totalPrepareDuration += System.currentTimeMillis() - lastPrepareTime;
                        if (isPlaying()) {
                            lastPlayTime = System.currentTimeMillis();
                        }
                    }
                }


                @Override
                public void onPrepare() {
                    lastPrepareTime = System.currentTimeMillis();
                    // On a later prepare this resets the play stamp, so play time since the
                    // previous stamp that was not yet added to playDuration is dropped.
                    if (!initialLoad) {
                        lastPlayTime = System.currentTimeMillis();
                    }
                }
            });
            setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Closes the current play interval at the end of the media.
                    playDuration += System.currentTimeMillis() - lastPlayTime;
                }
            });
        }

        @Override
        public void seekTo(long milliseconds) {
            // After seeking, an active interval is closed into playDuration and a new one starts,
            // so time keeps accumulating across seeks.
            super.seekTo(milliseconds);
            if (isPrepared()) {
                if (isPlaying() && lastPlayTime > 0) {
                    playDuration += System.currentTimeMillis() - lastPlayTime;
                    lastPlayTime = System.currentTimeMillis();
                }
            }

        }

        /**
         * Pauses the video playback.
         *
         * @param clearSurface true if the surface should be cleared
         * @see #start()
         */
        @Override
        public void pause(boolean clearSurface) {
            // Checked before super.pause, while isPlaying still reports the playing state, so the
            // interval up to the pause is counted.
            if (isPrepared()) {
                if (isPlaying() && lastPlayTime > 0) {
                    playDuration += System.currentTimeMillis() - lastPlayTime;
                }
            }
            super.pause(clearSurface);

        }

        /**
         * Starts the video playback
         */
        @Override
        public void start() {
            // An http or https URI with no active network stops playback and reports an error
            // instead of starting the timers. super.start() is still called afterwards.
            if (videoUri != null && ("http".equals(videoUri.getScheme()) || "https".equals(videoUri.getScheme())) && !hasNetwork()) {
                delegate.stopPlayback();
                if (videoViewApi != null) {
                    videoViewApi.onPlayError();
                }
            } else {
                // When prepared, a play interval starts now; otherwise the request time is kept so
                // onPrepared can measure the wait the user saw.
                if (isPrepared()) {
                    lastPlayTime = System.currentTimeMillis();
                } else {
                    userPrepareTime = System.currentTimeMillis();
                }
            }
            super.start();
        }

        /**
         * Only checks that some network is connected, without the type grouping SysUtils uses.
         */
        private boolean hasNetwork() {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }

        public long getPlayDuration() {
            return playDuration;
        }

        public long getFirstPrepareDuration() {
            return firstPrepareDuration;
        }

        public long getTotalPrepareDuration() {
            return totalPrepareDuration;
        }

        /**
         * Zeros only the reported durations; the stamps and initialLoad stay as they are, so
         * first-load and user-wait times are not measured again after a report.
         */
        private void cleanTrack() {
            playDuration = 0;
            firstPrepareDuration = 0;
            totalPrepareDuration = 0;
            userPrepareDuration = 0;
        }

        /**
         * A zero sum means there is nothing to report, which suppresses empty events.
         */
        private boolean hadCleaned() {
            return playDuration + firstPrepareDuration + totalPrepareDuration + userPrepareDuration == 0;
        }

        @Override
        public void release() {
            // No report is possible without a feed item, because sendEvent builds its bundle from
            // it.
            if (feedItemData != null) {
                if (!hadCleaned()) {
                    sendEvent();
                }
            }
            super.release();
        }

        public void flushTrack() {
            if (feedItemData != null) {
                if (!hadCleaned()) {
                    sendEvent();
                }
            }
        }

        /**
         * Adds the four durations, truncated to int milliseconds, to the item's bundle, sends
         * them, and then zeros them so the same time is not reported twice.
         */
        private void sendEvent() {
            Bundle bundle = feedItemData.getEventBundle();
            bundle.putString("play_mode", mode);
            bundle.putInt("load_time", (int) userPrepareDuration);
            bundle.putInt("first_load_time", (int) firstPrepareDuration);
            bundle.putInt("total_load_time", (int) totalPrepareDuration);
            bundle.putInt("play_stay", (int) playDuration);
            StatisticsManager.getInstance().onEvent("play", bundle);
            cleanTrack();
        }

        @Override
        public boolean restart() {
            return super.restart();
        }

        /**
         * Accumulated milliseconds reported by sendEvent and zeroed by cleanTrack.
         */
        long firstPrepareDuration;
        long userPrepareDuration;
        long totalPrepareDuration;
        long playDuration;
        long lastPrepareTime;

        long userPrepareTime;   //用户设置时间
        long lastPlayTime;
        /**
         * Stays true until the first onPrepared, which separates the first load from later
         * re-prepares.
         */
        boolean initialLoad = true;
    }
}
