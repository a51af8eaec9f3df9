package tv.caldeto.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.SysUtils;

/**
 * Plays a PostItem.Gif: its frames are decoded with Movie and drawn over time into the image
 * view. Until the file is loaded the cover is shown (when asked for); a file Movie cannot read
 * is shown as a still picture. The play icon is shown while the GIF is not playing, unless
 * hidden with setPlayBtnVisibility; tapping it plays.
 */
public class GifView extends FrameLayout {
    private static final int FRAME_DELAY = 40;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;
    private ImageView mPlayButton;
    private PostItem.Gif mGif;
    private Movie mMovie;
    private Bitmap mFrame;
    /**
     * Null while the caller has not set it: the saved GIF choice then decides, with the video rule.
     */
    private Boolean mAutoPlay;
    private boolean mPlaying;
    private boolean mSmallMode;
    private int mPlayBtnVisibility = VISIBLE;
    /**
     * Uptime at which the movie's time 0 lies while playing.
     */
    private long mMovieStart;
    private int mMovieTime;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = mMovie.duration();
            mMovieTime = duration > 0 ? (int) ((SystemClock.uptimeMillis() - mMovieStart) % duration) : 0;
            drawFrame();
            mHandler.postDelayed(this, FRAME_DELAY);
        }
    };

    public GifView(Context context) {
        super(context);
        setup(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /**
     * Thumbnail mode for emotions: no play icon, and the gif's small url is loaded when it has one.
     */
    public void setSmallMode() {
        mSmallMode = true;
        setPlayBtnVisibility(GONE);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setPlayBtnVisibility(int visibility) {
        mPlayBtnVisibility = visibility;
        if (!mPlaying) {
            mPlayButton.setVisibility(visibility);
        }
    }

    public void setGif(PostItem.Gif gif) {
        setGif(gif, false);
    }

    /**
     * Loads the gif; with showCover its cover is shown until then. It plays once loaded when auto
     * play is on or play() was called.
     */
    public void setGif(final PostItem.Gif gif, boolean showCover) {
        mGif = gif;
        mMovie = null;
        mMovieTime = 0;
        mHandler.removeCallbacks(mFrameRunnable);
        mPlaying = mAutoPlay != null ? mAutoPlay : shouldAutoPlay();
        mPlayButton.setVisibility(mPlaying ? GONE : mPlayBtnVisibility);
        if (showCover) {
            ImageUtils.setImage(mImageView, gif.getCover(), gif.getWidth(), gif.getHeight(), ImageUtils.ImageSize.NORMAL);
        } else {
            ImageUtils.cancelImageRequest(mImageView);
            mImageView.setImageDrawable(null);
        }
        requestLayout();

        final String url = mSmallMode && !TextUtils.isEmpty(gif.getSmallUrl()) ? gif.getSmallUrl() : gif.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Runnable read = new Runnable() {
            @Override
            public void run() {
                final byte[] data = readAll(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer setGif has replaced this gif meanwhile.
                        if (mGif == gif && data != null) {
                            onLoaded(data);
                        }
                    }
                });
            }
        };
        // Only a download goes to another thread; a local file is read at once.
        if (url.startsWith("http")) {
            new Thread(read, "GifView").start();
        } else {
            read.run();
        }
    }

    /**
     * GIF choice 0 always plays and 2 never; any other plays only when the connection is wifi.
     */
    private static boolean shouldAutoPlay() {
        int choice = UserSettings.getPlayControlGifAutoPlay();
        return choice == 0 || choice != 2 && SysUtils.CODE_CONNECTION_WIFI.equals(SysUtils.getConnectionType());
    }

    private byte[] readAll(String url) {
        try {
            InputStream in;
            if (url.startsWith("http")) {
                in = new URL(url).openStream();
            } else {
                Uri uri = url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url));
                in = getContext().getContentResolver().openInputStream(uri);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void onLoaded(byte[] data) {
        ImageUtils.cancelImageRequest(mImageView);
        mMovie = Movie.decodeByteArray(data, 0, data.length);
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            mMovie = null;
            Bitmap still = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (still != null) {
                mImageView.setImageBitmap(still);
            }
            return;
        }
        mFrame = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
        mImageView.setImageBitmap(mFrame);
        drawFrame();
        if (mPlaying) {
            play();
        }
    }

    private void drawFrame() {
        mFrame.eraseColor(0);
        mMovie.setTime(mMovieTime);
        mMovie.draw(new Canvas(mFrame), 0, 0);
        mImageView.invalidate();
    }

    public void play() {
        mPlaying = true;
        mPlayButton.setVisibility(GONE);
        if (mMovie != null) {
            mMovieStart = SystemClock.uptimeMillis() - mMovieTime;
            mHandler.removeCallbacks(mFrameRunnable);
            mHandler.post(mFrameRunnable);
        }
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mFrameRunnable);
        mPlayButton.setVisibility(mPlayBtnVisibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlaying) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frames stop while off screen; mPlaying is kept, so they go on when attached again.
        mHandler.removeCallbacks(mFrameRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Without an exact height, the height follows the gif's width-to-height ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mGif != null && mGif.getWidth() > 0 && mGif.getHeight() > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * mGif.getHeight() / mGif.getWidth();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
