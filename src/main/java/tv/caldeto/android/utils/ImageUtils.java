/*
 * Loads remote images into ImageViews through Picasso, first rewriting each URL into a
 * sized-thumbnail form. The URL-based setImage overloads fill in defaults (0 for no placeholder or
 * error image, 0 dimensions, null priority and callback) and lead into setImageFromUrl.
 * setImageFromUrl clears the view, cancels its earlier request and starts a new one on a shared,
 * lazily built Picasso instance with a 150 MB disk cache in the app cache directory. File loads,
 * RemoteViews and bitmap fetches use Picasso.with(context) instead. The cache size and clear
 * helpers work on that same directory.
 */
package tv.caldeto.android.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.model.Photo;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Built on the first getPicasso() call and then reused by setImageFromUrl and
     * cancelImageRequest.
     */
    private static Picasso sPicasso;

    /**
     * Divisors that getThumbUrl applies to the screen-width-based thumbnail for BIG, NORMAL and
     * SMALL.
     */
    private static final int RATIO_BIG_IMAGE = 2;
    private static final int RATIO_NORMAL_IMAGE = 3;
    private static final int RATIO_SMALL_IMAGE = 5;

    private ImageUtils() {
    }

    /**
     * A placeholder or error id of 0 or below means none, and a null priority becomes NORMAL.
     */
    private static void setImageFromUrl(ImageView imageView, @Nullable String url, int placeHolderId,
                                        int errorImageId, @Nullable Picasso.Priority priority, Callback callback) {
        // Clearing the view first keeps a reused view from showing an older image while the new
        // one loads or when the URL is empty.
        imageView.setImageDrawable(null);

        // The cancel happens before the empty-URL return, so a pending older request cannot fill
        // the view later.
        cancelImageRequest(imageView);

        // An empty or whitespace-only URL leaves the view blank, with no error image and no
        // callback invoked.
        if (url == null || url.trim().length() == 0) {
            SCLog.d(TAG, "setImageFromUrl got an empty url " + url);
            return;
        }

        if (priority == null) {
            priority = Picasso.Priority.NORMAL;
        }

        RequestCreator rc = getPicasso().load(url);
        //设置加载时的图片
        if (placeHolderId > 0) {
            rc.placeholder(placeHolderId);
        } else {
            // Without a placeholder the view stays empty while the load runs.
            rc.noPlaceholder();
        }

        //设置加载失败的图片
        if (errorImageId > 0) {
            rc.error(errorImageId);
        }
        rc.priority(priority).into(imageView, callback);
    }


    /**
     * Uses Picasso.with(context) rather than the shared instance, and passes the URL through
     * unchanged.
     */
    public static void setRemoteView(Context context, String url, RemoteViews remoteViews, int imageViewId, Notification notification, int notificationId) {
        Picasso.with(context)
                .load(url)
                .into(remoteViews, imageViewId, notificationId, notification);

    }

    /**
     * A null photo leaves the URL null, so setImageFromUrl only clears the view and cancels its
     * request.
     */
    public static void setImage(ImageView imageView, Photo photo, ImageSize
            imageSize, int placeHolderId, int errorImageId, @Nullable
                                        Picasso.Priority priority, Callback callback) {
        String url = null;

        if (photo != null) {
            url = getThumbUrl(photo.getUrl(), photo.getWidth(), photo.getHeight(), imageSize);
        }

        setImageFromUrl(imageView, url, placeHolderId, errorImageId, priority, callback);
    }

    public static void setImage(ImageView imageView, String imageUrl, int width, int height, ImageSize
            imageSize, int placeHolderId, int errorImageId, @Nullable
                                        Picasso.Priority priority, Callback callback) {
        String url = getThumbUrl(imageUrl, width, height, imageSize);

        setImageFromUrl(imageView, url, placeHolderId, errorImageId, priority, callback);
    }

    public static void setImage(ImageView imageView, String imageUrl, int width, int height, ImageSize
            imageSize) {
        // Passing 0 for both dimensions makes getThumbUrl substitute the screen width for each, so
        // a NORMAL image on a 1080 px screen becomes 360x360.
        setImage(imageView, imageUrl, width, height, imageSize, 0, 0, null, null);
    }

    public static void setImage(ImageView imageView, String imageUrl, ImageSize imageSize,
                                int placeHolderId, int errorImageId) {
        setImage(imageView, imageUrl, 0, 0, imageSize, placeHolderId, errorImageId, null, null);
    }

    public static void setImage(ImageView imageView, String imageUrl, ImageSize imageSize) {
        setImage(imageView, imageUrl, 0, 0, imageSize, 0, 0, null, null);
    }

    public static void setImage(ImageView imageView, String imageUrl, ImageSize imageSize,
                                @DrawableRes int errorImageId) {
        setImage(imageView, imageUrl, 0, 0, imageSize, 0, errorImageId, null, null);
    }

    public static void setImage(ImageView imageView, Photo photo, ImageSize
            imageSize) {
        setImage(imageView, photo, imageSize, 0, 0, null, null);
    }

    public static void setImage(ImageView imageView, String url, ImageSize
            imageSize, Callback callback) {
        setImage(imageView, url, 0, 0, imageSize, 0, 0, null, callback);
    }

    public static void setImage(ImageView imageView, String url, ImageSize
            imageSize, int placeHolderId, Callback callback) {
        setImage(imageView, url, 0, 0, imageSize, placeHolderId, 0, null, callback);
    }


    /**
     * These three overloads bypass getThumbUrl and load the URL exactly as given.
     */
    public static void setImage(ImageView imageView, String imageUrl,
                                @DrawableRes int errorImageId, Callback callback) {
        setImageFromUrl(imageView, imageUrl, 0, errorImageId, null, callback);
    }

    public static void setImage(ImageView imageView, String url) {
        setImageFromUrl(imageView, url, 0, 0, null, null);
    }

    /**
     * @param imageView
     * @param url          图片 url
     * @param errorImageId 加载失败的图片
     */
    public static void setImage(ImageView imageView, String url, @DrawableRes int errorImageId) {
        setImageFromUrl(imageView, url, 0, errorImageId, null, null);
    }

    /**
     * File loads use Picasso.with and no thumbnail rewriting, and they do not go through the
     * clear-and-cancel steps.
     */
    public static void setImage(ImageView imageView, File file, @DrawableRes int errorImageId) {
        Picasso.with(imageView.getContext()).load(file).error(errorImageId).into(imageView);
    }

    public static void setImage(ImageView imageView, File file) {
        Picasso.with(imageView.getContext()).load(file).into(imageView);
    }

    /**
     * Only the loaded and failed outcomes reach the callback; the prepare-load stage is ignored.
     */
    public static void getBitmap(Context context, String url, final BitmapCallback callback) {
        Picasso.with(context).load(url).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                callback.onLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                callback.onFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    public static void cancelImageRequest(ImageView imageView) {
        getPicasso().cancelRequest(imageView);
    }

    /**
     * The list must be non-null; each view's request is cancelled on the shared instance.
     */
    public static void cancelImageRequests(List<ImageView> imageViews) {
        for (ImageView imageView : imageViews) {
            cancelImageRequest(imageView);
        }
    }

    /**
     * 图片尺寸
     */
    public enum ImageSize {
        BIG, NORMAL, SMALL, ICON
    }

    /**
     * Returns a null or empty URL unchanged and appends "_WxH" otherwise. For example, a 1000x500
     * photo on a 1080 px screen at BIG gives a height of 1080*500/1000 = 540, then a size of
     * 540x270 after halving. ICON is fixed at 128x128 whatever the aspect ratio.
     */
    public static String getThumbUrl(String photoUrl, int photoW, int photoH, ImageSize size) {
        String thumbUrl = photoUrl;
        if (!TextUtils.isEmpty(photoUrl)) {
            int sysW = AppContext.getInstance().getSysWidth();
            // A zero dimension is replaced by the screen width, so an unknown size is treated as
            // square for that side.
            photoW = photoW == 0 ? sysW : photoW;
            photoH = photoH == 0 ? sysW : photoH;

            // 以屏幕宽度为基准，按原图宽高比计算高度
            int thumbW = sysW;

            // Multiplying before dividing keeps integer precision: 1080*333/1000 = 359, whereas
            // dividing first would give 0.
            int thumbH = thumbW * photoH / photoW;


            // 调整图片大小
            switch (size) {
                case BIG:
                    thumbW /= RATIO_BIG_IMAGE;
                    thumbH /= RATIO_BIG_IMAGE;
                    break;
                case NORMAL:
                    thumbW /= RATIO_NORMAL_IMAGE;
                    thumbH /= RATIO_NORMAL_IMAGE;
                    break;
                case SMALL:
                    thumbW /= RATIO_SMALL_IMAGE;
                    thumbH /= RATIO_SMALL_IMAGE;
                    break;
                case ICON:
                    thumbW = 128;
                    thumbH = 128;
                    break;
                default:
                    break;
            }
            // The suffix goes at the very end of the whole string, after anything already in the
            // URL.
            thumbUrl = thumbUrl + "_" + thumbW + "x" + thumbH;
        }
        return thumbUrl;
    }


    private static Picasso getPicasso() {

        // The disk cache limit is 150 * 1024 * 1024 = 157,286,400 bytes.
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(AppContext.getInstance())
                    .downloader(new OkHttp3Downloader(new File(FileUtils.getAppCacheDir(AppContext.getInstance())), 150 * 1024 * 1024))
                    .build();
        }

        return sPicasso;
    }


    public static long getPicassoCacheSize() {
        final File cacheDir = new File(FileUtils.getAppCacheDir(AppContext.getInstance()));
        long size = 0;
        try {
            size = FileUtils.getFileSizes(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }


    public static void clearPicassoCacheSize() {
        final File cacheDir = new File(FileUtils.getAppCacheDir(AppContext.getInstance()));
        FileUtils.deleteDir(cacheDir);
        FileUtils.getAppCacheDir(AppContext.getInstance());
    }

    /**
     * Implemented by callers of getBitmap; exactly one of the two methods is called per load
     * through the Target above.
     */
    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap) ;
        void onFailed();
    }

}
