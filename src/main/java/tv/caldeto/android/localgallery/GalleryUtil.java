/*
 * Builds a local video and GIF gallery by merging a cached media list from VideoPostManager with
 * MediaStore queries, then groups the merged list into folder albums for a GalleryLoadCallback.
 * Cached entries are reused when a MediaStore row matches them. Each new row becomes a MediaBean
 * with size, dimensions, audio flag and any existing thumbnail path. The merged list is then
 * saved, and cached entries left unmatched are passed for removal. Missing thumbnails are made one
 * at a time through a shared queue and a single AsyncTask that starts the next item when it
 * finishes, and further helpers pick capture output files, feed files to the media scanner and
 * delete newly recorded DCIM videos.
 */
package tv.caldeto.android.localgallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.VideoPostManager;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.utils.FileUtils;

/**
 * All members are static, so the thumbnail queue and the running task are shared by every caller
 * in the process.
 */
public class GalleryUtil {
    /**
     * Joined under the public Pictures or Movies directory, or under the app files directory, by
     * getOutputMediaFile.
     */
    public static final String VIDEO_DIR = "6chanVideo";//录制的视频存放的目录名
    /**
     * Used only as the action of the broadcast that scanDirAsync sends.
     */
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    /**
     * Non-null while a ThumbGenerateTask is running, which stops generateThumbnailAsync from
     * starting a second one; onPostExecute sets it back to null.
     */
    private static ThumbGenerateTask sCurrentThumbGenerateTask;

    /**
     * Also serves as the lock in generateThumbnailAsync; new requests go to the front, so the most
     * recent request is taken next.
     */
    public static LinkedList<Pair<MediaBean, Runnable>> mediasToGenerateThumb = new LinkedList<>(); //等待异步生成缩略图的媒体队列

    /**
     * A null mediaBean only tries to start the next queued item, which is how a finished
     * ThumbGenerateTask chains to the next. Example: while a task runs, requests A then B leave
     * the queue as [B, A], so B starts when the task ends.
     */
    public static void generateThumbnailAsync(@Nullable final MediaBean mediaBean, final Runnable callback) {


        // The add, the idle check and the removal happen under one lock, so two callers cannot
        // both see an idle state and each start a task.
        synchronized (mediasToGenerateThumb) {
            if (mediaBean != null) {
                mediasToGenerateThumb.addFirst(new Pair<MediaBean, Runnable>(mediaBean, callback));
            }
            // At most one thumbnail task runs at a time; a request made while one is busy waits in
            // the queue.
            if (!mediasToGenerateThumb.isEmpty() && sCurrentThumbGenerateTask == null) {
                try {
                    // The pair leaves the queue before the task starts, so each queued pair is
                    // handled by one task only.
                    Pair<MediaBean, Runnable> mediaBeanRunnablePair = mediasToGenerateThumb.removeFirst();
                    sCurrentThumbGenerateTask = new ThumbGenerateTask();
                    sCurrentThumbGenerateTask.execute(mediaBeanRunnablePair);
                } catch (NoSuchElementException e) {
                    SCLog.d("xgstag_op", "generateThumbnailAsync NoSuchElementException e" + e.getStackTrace());
                }

            }

        }

    }

    //获取所有GIF信息
    public static void getAllGIF(final Context context, final GalleryLoadCallback callback) {

        // loadGIFGallery supplies the cached list as a JSON string; an empty string or an error
        // means the list comes from MediaStore alone.
        VideoPostManager.getInstance().loadGIFGallery(ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
            @Override
            public void onSuccess(final String model) {
                LinkedList<MediaBean> list;
                LinkedList<MediaBean> oldList = null;
                // With no cache, oldList stays null, so onGalleryGIFReadFinish gets nothing to
                // remove.
                if (TextUtils.isEmpty(model)) {
                    //判断从RN是否获取到了本地媒体,如果未获取到再自行根据provider获取媒体列表
                    list = getAllGIFInfosAfterLocalGallery(context, null);
                } else {
                    Gson gson = new Gson();
                    //RN本地媒体
                    oldList = gson.fromJson(model, new TypeToken<LinkedList<MediaBean>>() {
                    }.getType());
                    // cleanExtraInfo runs on every cached bean before it can be reused in the
                    // merged list.
                    for (MediaBean bean : oldList) {
                        bean.cleanExtraInfo();
                    }
                    // The merge removes each matched entry from oldList, so afterwards oldList
                    // holds only cached entries that MediaStore no longer reports.
                    list = getAllGIFInfosAfterLocalGallery(context, oldList);
                }

                // The callback gets the albums before the new list is persisted, with the all-GIF
                // album at index 0.
                callback.onLoad(splitToAlbums(context, list, "GIF"));
                onGalleryGIFReadFinish(oldList, list);
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // On error the gallery is rebuilt from MediaStore alone, with nothing passed for
                // removal.
                LinkedList<MediaBean> list = getAllGIFInfosAfterLocalGallery(context, null);
                callback.onLoad(splitToAlbums(context, list, "GIF"));
                onGalleryGIFReadFinish(null, list);

                // What this return value means is decided by ReactCallback.
                return false;
            }
        }));
    }

    /**
     * Same flow as getAllGIF, except that the merge, callback and save run in a Runnable given to
     * AppContext.executeRunnable rather than inside the callback itself.
     */
    public static void getAllVideo(final Context context, final GalleryLoadCallback callback) {
        VideoPostManager.getInstance().loadVideoGallery(ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
            @Override
            public void onSuccess(final String model) {
                AppContext.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LinkedList<MediaBean> beans = null;
                        LinkedList<MediaBean> oldList = null;
                        if (TextUtils.isEmpty(model)) {
                            //判断从RN是否获取到了本地媒体,如果未获取到再自行根据provider获取媒体列表
                            beans = getAllVideoInfosAfterLocalGallery(context, null);
                        } else {
                            Gson gson = new Gson();
                            //RN本地媒体
                            oldList = gson.fromJson(model, new TypeToken<LinkedList<MediaBean>>() {
                            }.getType());
                            for (MediaBean bean : oldList) {
                                bean.cleanExtraInfo();
                            }
                            // After this call oldList holds only the cached videos with no
                            // matching MediaStore row, and those are what onGalleryVideoReadFinish
                            // passes for removal.
                            beans = getAllVideoInfosAfterLocalGallery(context, oldList);
                        }

                        // The callback runs inside the Runnable, before the new list is saved.
                        callback.onLoad(splitToAlbums(context, beans, "VIDEO"));
                        onGalleryVideoReadFinish(oldList, beans);
                    }
                });
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // Without a cache, the gallery is built from MediaStore and null is passed as the
                // removal list.
                AppContext.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LinkedList<MediaBean> beans = getAllVideoInfosAfterLocalGallery(context, null);
                        callback.onLoad(splitToAlbums(context, beans, "VIDEO"));
                        onGalleryVideoReadFinish(null, beans);
                    }
                });


                return false;
            }
        }));
    }

    /**
     * listNeedRemove is the remainder of the cached list after merging, or null when there was no
     * cache; newList replaces it in storage.
     */
    private static void onGalleryGIFReadFinish(LinkedList<MediaBean> listNeedRemove, LinkedList<MediaBean> newList) {
        //对比,进行操作
        VideoPostManager.getInstance().removeGIFGallery(listNeedRemove);
        VideoPostManager.getInstance().saveGIFGallery(newList);
    }

    /**
     * Mirrors onGalleryGIFReadFinish for videos.
     */
    private static void onGalleryVideoReadFinish(LinkedList<MediaBean> listNeedRemove, LinkedList<MediaBean> newList) {
        //对比,进行操作
        VideoPostManager.getInstance().removeVideoGallery(listNeedRemove);
        VideoPostManager.getInstance().saveVideoGallery(newList);
    }


    //结合从RN中获取到的本地媒体生成媒体列表,并按时间排序
    private static LinkedList<MediaBean> getAllMediaInfosAfterLocalGallery(Context context, final LinkedList<MediaBean> list) {
        // The same cached list goes to both scans, so the video scan consumes its matches before
        // the GIF scan sees what is left.
        LinkedList<MediaBean> videos = getAllVideoInfos(context, list);
        // GIF beans are appended after all videos; the sort below interleaves them.
        LinkedList<MediaBean> gifs = getAllGifInfo(context, list);
        videos.addAll(gifs);

        // Returns -1 when o1 is newer and 1 otherwise, so newer entries come first.
        Comparator<MediaBean> comparator = new Comparator<MediaBean>() {
            @Override
            public int compare(MediaBean o1, MediaBean mediaBean) {
                return o1.getModifyTime() > mediaBean.getModifyTime() ? -1 : 1;
            }
        };
        Collections.sort(videos, comparator);

        return videos;
    }

    //结合从RN中获取到的本地媒体生成媒体列表,并按时间排序
    private static LinkedList<MediaBean> getAllGIFInfosAfterLocalGallery(Context context, final LinkedList<MediaBean> list) {

        // The GIF query is already ordered newest first, but reused cached entries carry their own
        // stored modify time, so the list is sorted again.
        LinkedList<MediaBean> gifs = getAllGifInfo(context, list);

        // Arguments are reversed for a descending order. Example: times 100 and 200 sort as 200,
        // then 100.
        Comparator<MediaBean> comparator = new Comparator<MediaBean>() {
            @Override
            public int compare(MediaBean o1, MediaBean mediaBean) {
                return Long.compare(mediaBean.getModifyTime(), o1.getModifyTime());
            }
        };
        Collections.sort(gifs, comparator);

        return gifs;
    }

    /**
     * Same as the GIF variant, but over the results of getAllVideoInfos.
     */
    private static LinkedList<MediaBean> getAllVideoInfosAfterLocalGallery(Context context, final LinkedList<MediaBean> list) {

        LinkedList<MediaBean> videos = getAllVideoInfos(context, list);


        Comparator<MediaBean> comparator = new Comparator<MediaBean>() {
            @Override
            public int compare(MediaBean o1, MediaBean mediaBean) {
                return Long.compare(mediaBean.getModifyTime(), o1.getModifyTime());
            }
        };
        Collections.sort(videos, comparator);

        return videos;
    }

    /**
     * Returns (thumbnail path, (width, height)) as strings, and each part stays "" when the step
     * that sets it is not reached. The dimensions are raw metadata with no rotation swap, unlike
     * getAllVideoInfos.
     */
    public static Pair<String, Pair<String, String>> getVideoThumbnailAndSize(String videoPath) {
        Bitmap bitmap;
        FileOutputStream fos;
        String filesPath = "";
        String width, height;
        width = height = "";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure from here on is only logged, so the caller must check for empty strings
            // rather than expect an exception.
            retriever.setDataSource(videoPath);
            // With no time argument, the retriever chooses which frame to return.
            bitmap = retriever.getFrameAtTime();
            File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // Named by the current millisecond under Pictures/DCIM/.thumbnails. The path is set
            // before the file is written, so a write failure still returns it.
            filesPath = appDir.getPath() + "/DCIM/.thumbnails/" + System.currentTimeMillis() + ".jpg";
            new File(filesPath).getParentFile().mkdirs();
            fos = new FileOutputStream(filesPath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            // Read only after the JPEG is written, so any earlier failure leaves both sizes empty.
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Release runs in finally so the retriever is freed on every path; a failure to
            // release is only logged.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }

        // The two sizes come back as strings and are not parsed here.
        return new Pair<>(filesPath, new Pair<>(width, height));
    }

    /**
     * Unlike getVideoThumbnailAndSize, this has no catch: a failure in setDataSource reaches the
     * caller after the retriever is released.
     */
    public static Pair<String, String> getVideoSize(String videoPath) {
        String width, height;
        width = height = "";
        // Start time for the elapsed milliseconds written in the log line below.
        long t1 = System.currentTimeMillis();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }

        SCLog.d("xgstag_op", "path=" + videoPath + "+\n(" + width + "," + height + ")" + " t = " + (System.currentTimeMillis() - t1));

        // Values are raw metadata strings, not swapped for rotation.
        return new Pair<>(width, height);
    }


    /**
     * Lists MediaStore images with MIME type image/gif, newest first, reusing entries from
     * localStorageGallery where one matches and removing every match from it. The caller can then
     * treat what remains as stale entries.
     */
    public static LinkedList<MediaBean> getAllGifInfo(Context context, LinkedList<MediaBean> localStorageGallery) {
        LinkedList<MediaBean> newList = new LinkedList<>();

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projImage = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED};
        // A null cursor makes this return an empty list.
        Cursor imageCursor = context.getContentResolver().query(imageUri, projImage, MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (imageCursor != null) {
            SCLog.d("xgstag_op", "getAllGifInfo mCursor = " + imageCursor.getCount());
            while (imageCursor.moveToNext()) {
                MediaBean mediaBean = new MediaBean();
                // The bean first holds only the row id, so the contains/indexOf lookup below
                // depends on how MediaBean.equals matches such a bare bean.
                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                mediaBean.setId(id + "");
                // A reused cached entry keeps all its stored fields, and no column past the id is
                // read for it.
                if (localStorageGallery != null && localStorageGallery.contains(mediaBean)) {
                    MediaBean element = localStorageGallery.get(localStorageGallery.indexOf(mediaBean));
                    // A cached entry flagged with an error is left out of the result, and because
                    // it is also removed below, it reaches neither the save list nor the removal
                    // list.
                    if (!element.hasError()) {
                        newList.add(element);
                    }
                    // Removing the match is what leaves only unmatched entries in
                    // localStorageGallery once the scan ends.
                    localStorageGallery.remove(element);
                    continue;
                }
                String path = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                SCLog.d("xgstag_op", "SYS GIF path = " + path);
                int size = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                long modifyTime = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                int width = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                int height = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));

                String thumbPath = "";

                String[] thumbColumns = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.WIDTH, MediaStore.Video.Thumbnails.HEIGHT};
                // Looks up an existing MediaStore image thumbnail for this row by IMAGE_ID.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                        new String[]{id + ""}, null);
                // Only the first thumbnail row is used.
                if (cursor.moveToNext()) {
                    thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }

                cursor.close();
                // A recorded thumbnail whose file is gone is cleared, so the bean reports no
                // thumbnail and a new one can be generated later.
                if (!TextUtils.isEmpty(thumbPath)) {
                    File f = new File(thumbPath);
                    SCLog.d("xgstag_op", "thumbPath（" + thumbPath + "） 不存在");
                    if (!f.exists()) {
                        thumbPath = "";
                    }
                }

                // Width and height come straight from MediaStore; GIFs are never probed for size
                // or audio.
                mediaBean.setThumbPath(thumbPath);
                SCLog.d("xgstag_op", "GIF thumbPath = " + thumbPath);
                mediaBean.setMediaType(MediaBean.MediaType.GIF);
                mediaBean.setSize(size);
                mediaBean.setPath(path);
                mediaBean.setFileType("gif");
                mediaBean.setModifyTime(modifyTime);
                mediaBean.setHeight(height);
                mediaBean.setWidth(width);
                mediaBean.setHasAudio(false);
                mediaBean.setStatus(1);

                // The thumbnail size is the byte length of the file on disk, set only when a
                // thumbnail path survived the existence check.
                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumb = new File(thumbPath);
                    mediaBean.setThumbSize(thumb.length());
                    SCLog.d("xgstag_op", "length = " + mediaBean.getThumbSize());
                }
                // Beans that fail MediaBean.isValid are dropped; cached entries reused above are
                // not checked here.
                if (mediaBean.isValid()) {
                    newList.add(mediaBean);
                }
            }
            imageCursor.close();
        }

        return newList;
    }


    //按文件夹分类
    public static LinkedList<Album> splitToAlbums(Context context, LinkedList<MediaBean> beanLinkedList, String mediaType) {
        // Groups beans by parent directory, suffixes names that more than one folder shares,
        // orders the albums, and puts an album holding every bean at the front for VIDEO or GIF.
        LinkedList<Album> albumLinkedList = new LinkedList<>();
        Album reuseAlbum;
        for (int i = 0; i < beanLinkedList.size(); i++) {
            MediaBean bean = beanLinkedList.get(i);
            File file = new File(bean.getPath());
            String dir = file.getParent();
            // A bean whose path has no parent goes into no folder album, only into the all-media
            // album.
            if (!TextUtils.isEmpty(dir)) {
                // A throwaway Album used to search the list; Album.equals decides whether it
                // matches an existing album.
                reuseAlbum = new Album(file.getParentFile().getName(), dir);
                // When a match exists, the bean goes into the album already in the list rather
                // than into the new probe object.
                if (albumLinkedList.contains(reuseAlbum)) {
                    reuseAlbum = albumLinkedList.get(albumLinkedList.indexOf(reuseAlbum));
                    reuseAlbum.addMediaBean(bean);
                } else {
                    albumLinkedList.add(reuseAlbum);
                    reuseAlbum.addMediaBean(bean);
                }
            }
        }
        //相同album名称的并排
        HashMap<String, LinkedList<Album>> albumHashMap = new HashMap<>();
        // Buckets albums by display name to find folders in different places that share a name.
        for (int i = 0; i < albumLinkedList.size(); i++) {
            SCLog.d("xgstag_op", "album (" + albumLinkedList.get(i).getName() + "," + albumLinkedList.get(i).getPath() +")");
            Album a = albumLinkedList.get(i);
            String name = a.getName();
            LinkedList<Album> albumlist = albumHashMap.get(name);
            if (albumlist == null) {
                albumlist = new LinkedList<>();
                albumHashMap.put(a.getName(), albumlist);
            }
            albumlist.add(a);
        }

        //相同名称加后缀
        Iterator<LinkedList<Album>> iterator = albumHashMap.values().iterator();
        // Suffix numbering follows each bucket's list order, which is the order the folders first
        // appeared in the media list.
        while (iterator.hasNext()) {
            LinkedList<Album> albums = iterator.next();
            // Only names shared by two or more albums change. Example: /a/Camera and /b/Camera
            // become Camera_1 and Camera_2, while a lone Download keeps its name.
            if (albums.size() > 1) {
                for (int i = 0; i < albums.size(); i++) {
                    String oriName = albums.get(i).getName();

                    // These are the same Album objects held in albumLinkedList, so the new names
                    // show up there too.
                    albums.get(i).setName(oriName + "_" + (i + 1));
                }
            }
        }

        // Orders by the hash code of the final name: fixed for a given set of names, but not
        // alphabetical.
        Collections.sort(albumLinkedList, new Comparator<Album>() {
            @Override
            public int compare(Album o1, Album o2) {
                return Integer.compare(o1.getName().hashCode(), o2.getName().hashCode());
            }
        });

        // Any other mediaType string gets no all-media album.
        if (mediaType.equals("VIDEO")) {
            Album allVideoAlbum = new Album(context.getResources().getString(R.string.album_all_video_name), Album.ALBUM_ALL_PATH);
            // The all-media album receives the full merged list, including beans with no parent
            // folder.
            allVideoAlbum.setMediaBeans(beanLinkedList);
            albumLinkedList.add(0, allVideoAlbum);
        } else if (mediaType.equals("GIF")) {
            Album allGIFAlbum = new Album(context.getResources().getString(R.string.album_all_gif_name), Album.ALBUM_ALL_PATH);
            allGIFAlbum.setMediaBeans(beanLinkedList);
            albumLinkedList.add(0, allGIFAlbum);
        }

        return albumLinkedList;
    }

    /**
     * Asks the platform to index one file so that it gets a MediaStore row; either way the
     * indexing finishes after this method returns.
     */
    private static void updateMediaDataBase(Context context, String filename) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filename)));
        } else {
            // From KitKat on, the scanner is called directly, and its completion callback only
            // logs the path and the new URI.
            MediaScannerConnection.scanFile(context, new String[]{filename}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            SCLog.i("ExternalStorage", "Scanned " + path + ":");
                            SCLog.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
    }


    public static void scanDirAsync(Context context, String dir) {
        Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
        //AndroidManifest.xml
        String authority = context.getApplicationContext().getPackageName() + ".com.opera.six.fileprovider";
        SCLog.d("xgstag_op", "authority = " + authority);

        // FileProvider.getUriForFile throws IllegalArgumentException unless dir lies under a path
        // configured for this authority, which must match a provider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(dir));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }


    //获取手机里所有的视频信息
    private static LinkedList<MediaBean> getAllVideoInfos(Context context, final LinkedList<MediaBean> localStorageGallery) {
        // Lists MediaStore videos with MIME type video/mp4, newest first, reusing cached entries
        // the same way getAllGifInfo does. New rows are kept only when the file exists and its
        // size is positive, and their size is probed with MediaMetadataRetriever.
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] proj = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DATE_MODIFIED};
        // Only video/mp4 rows are read; videos of any other MIME type never reach the gallery.
        Cursor videoCursor = context.getContentResolver().query(videoUri, proj, MediaStore.Video.Media.MIME_TYPE + "=?", new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        LinkedList<MediaBean> newMediaList = new LinkedList<>();
        if (videoCursor != null) {

            while (videoCursor.moveToNext()) {
                MediaBean mediaBean = new MediaBean();
                // Only the id is set before the cache lookup, as in getAllGifInfo.
                int id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                mediaBean.setId(id + "");
                if (localStorageGallery != null && localStorageGallery.contains(mediaBean)) {
                    MediaBean element = localStorageGallery.get(localStorageGallery.indexOf(mediaBean));
                    // An errored cached video is dropped, and it also leaves the cache list, so it
                    // is neither saved nor removed.
                    if (!element.hasError()) {
                        newMediaList.add(element);

                    }
                    // What remains in localStorageGallery after the loop are the cached videos
                    // with no MediaStore row.
                    localStorageGallery.remove(element);
                    continue;
                }

                // DURATION is in milliseconds, and generateVideoThumbnail later uses it to pick a
                // frame; DATE_MODIFIED is in seconds.
                String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                long modifyTime = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                long size = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                int dbWidth = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                int dbHeight = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));


                // A row whose file was deleted is skipped without a bean, and it is not passed for
                // removal either.
                boolean exists = new File(path).exists();
                if (!exists) {
                    continue;
                }

                //缩略图
                String thumbPath = "";
                String[] thumbColumns = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.WIDTH, MediaStore.Video.Thumbnails.HEIGHT};
                // Looks up an existing MediaStore video thumbnail for this row by VIDEO_ID.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                        new String[]{id + ""}, null);
                if (cursor.moveToNext()) {
                    thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    // When MediaStore has no usable width, the thumbnail row's width and height
                    // are used instead; the thumbnail projection above includes columns with those
                    // names.
                    if (dbWidth <= 0) {
                        dbWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                        dbHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                    }
                }
                cursor.close();

                // A thumbnail path whose file is missing becomes "", so the bean counts as having
                // no thumbnail.
                if (!TextUtils.isEmpty(thumbPath)) {
                    File f = new File(thumbPath);
                    SCLog.d("xgstag_op", "thumbPath（" + thumbPath + "） 不存在");
                    if (!f.exists()) {
                        thumbPath = "";
                    }
                }

                mediaBean.setThumbPath(thumbPath);
                mediaBean.setDuration(duration);
                // Takes the text after the last dot, trimmed and lowercased. Example:
                // "/sdcard/a.MP4" gives "mp4"; with no dot, lastIndexOf returns -1 and the whole
                // path is used.
                String fileType = path.substring(path.lastIndexOf(".") + 1).trim().toLowerCase();
                SCLog.d("xgstag_op", "fileType1 = " + fileType);
                // Only a path ending in a dot yields an empty type here, and it then falls back to
                // "mp4".
                if (TextUtils.isEmpty(fileType)) {
                    fileType = "mp4";
                }
                SCLog.d("xgstag_op", "fileType2 = " + fileType + "  size =  " + size + "path = " + path);
                // Zero-byte rows are skipped, but only after the thumbnail query above has already
                // run.
                if (size <= 0) {
                    continue;
                }
                int width, height;
                boolean hasAudio = true;
                // hasAudio starts as true, so if setDataSource throws, the bean is still marked as
                // having audio.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    SCLog.d("xgstag_op", "getAllVideoInfos 111111 path = " + path);
                    // Metadata read from the file takes priority; MediaStore's width and height
                    // are kept only as the fallback in the catch.
                    retriever.setDataSource(path);

                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);



                    SCLog.d("xgstag_op", "getAllVideoInfos 22222 path = " + path);

                    // Only the value "yes", in any case, counts as having audio.
                    if (!TextUtils.isEmpty(hasAudioStr) && hasAudioStr.toLowerCase().equals("yes")) {
                        hasAudio = true;
                    } else {
                        hasAudio = false;
                    }

                    SCLog.d("xgstag_op", "widthStr = " + widthStr + "  heightStr = " + heightStr +"  rotation = " + rotation+" hasAudio = " + hasAudio);
                    // For 90 or 270 degree rotation, width and height swap so they describe the
                    // upright picture. Example: 1920x1080 at rotation 90 becomes width 1080,
                    // height 1920.
                    if (!TextUtils.isEmpty(rotation)
                            && (rotation.equals("90") || rotation.equals("270"))) {
                        String temp = widthStr;
                        widthStr = heightStr;
                        heightStr = temp;
                    }
                    // A missing or non-numeric value makes parseInt throw, which falls back to the
                    // MediaStore sizes below.
                    width = Integer.parseInt(widthStr);
                    height = Integer.parseInt(heightStr);

                } catch (Exception e) {
                    // The fallback sizes may come from the thumbnail row and are not corrected for
                    // rotation.
                    width = dbWidth;
                    height = dbHeight;
                    SCLog.d("xgstag_op", "Exception e " + e.getMessage() + "\n" + e.getStackTrace());
                } finally {
                    try {
                        retriever.release();
                    } catch (RuntimeException | IOException ex) {
                        ex.printStackTrace();
                    }
                }


                mediaBean.setFileType(fileType);
                mediaBean.setHeight(height);
                mediaBean.setWidth(width);
                mediaBean.setModifyTime(modifyTime);
                mediaBean.setPath("file://" + path);
                mediaBean.setHasAudio(hasAudio);
                mediaBean.setSize(size);
                mediaBean.setMediaType(MediaBean.MediaType.VIDEO);
                mediaBean.setStatus(1);

                if (!TextUtils.isEmpty(thumbPath)) {
                    File thumb = new File(thumbPath);
                    mediaBean.setThumbSize(thumb.length());
                    SCLog.d("xgstag_op", "length = " + mediaBean.getThumbSize());
                }

                // Beans failing MediaBean.isValid are left out of the result.
                if (mediaBean.isValid()) {
                    newMediaList.add(mediaBean);
                }

            }
        }
        // The main cursor is closed after the loop; each thumbnail cursor is closed inside it.
        if (videoCursor != null) {
            videoCursor.close();
        }
        return newMediaList;
    }

    /**
     * 递归搜索目录，收集符合过滤条件的文件路径
     */
    private static void searchFile(File dir, List<String> list, FileFilter fileFilter) {
        // Walks depth-first through subdirectories, adding the absolute path of every
        // non-directory file the filter accepts.
        try {
            // Any exception, including one from a directory that cannot be listed, is logged and
            // ends the walk of this directory, while paths already collected stay in list.
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    if (!files[j].isDirectory()) {
                        if (fileFilter.accept(files[j])) {
                            list.add(files[j].getAbsolutePath());
                            SCLog.d("xgstag_op", "files[j].getAbsolutePath() = " + files[j].getAbsolutePath());
                        }
                    } else {
                        searchFile(files[j], list, fileFilter);
                    }
                }

            }
        } catch (Exception e) {
            SCLog.d("xgstag_op", "e  = " + e.getMessage());
        }
    }


    /**
     * Returns (URI to write to, absolute file path), or null when the MediaStore insert fails.
     */
    public static Pair<Uri, String> getOutputMediaFileUri(Context context, int type) {
        // The same type code picks both the directory and the extension in getOutputMediaFile.
        File mediaFile = getOutputMediaFile(type);

        Pair<Uri, String> uriAndFilePath = null;
        // From Android N on, a content URI for a new MediaStore video row pointing at the file is
        // returned instead of a file URI; the row always says video/mp4, whatever the type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Create a content values for MediaStore. Video is saved to be external
                ContentValues contentValue = new ContentValues(1);
                contentValue.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                contentValue.put(MediaStore.Video.Media.DATA, mediaFile.getAbsolutePath());
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValue);
                uriAndFilePath = new Pair<>(uri, mediaFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before N, the file URI is returned directly, and no MediaStore row is created.
            uriAndFilePath = new Pair<>(Uri.fromFile(mediaFile), mediaFile.getAbsolutePath());
        }
        return uriAndFilePath;
    }

    /**
     * Create a file for saving an image or video
     */
    public static File getOutputMediaFile(int type) { // 取得相片要保存到的路径
        SCLog.d("xgstag_op", "getOutputMediaFile type = " + type);
        File mediaStorageDir = null;
        // Only MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO set a base directory here.
        if (FileUtils.hasSDCard()) {
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            }
        } else {
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                mediaStorageDir = new File(AppContext.getInstance().getFilesDir() + "/" + Environment.DIRECTORY_PICTURES);

            }
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                mediaStorageDir = new File(AppContext.getInstance().getFilesDir() + "/" + Environment.DIRECTORY_MOVIES);

            }
        }

        // The base directory is created one level only, with mkdir; the subdirectory below uses
        // mkdirs.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // Both images and videos go into this same subdirectory.
        mediaStorageDir = new File(mediaStorageDir, VIDEO_DIR);//相机拍的照片/视频 存入6chan专有文件夹

        //创建媒体文件存储目录（尝试创建）
        if (!mediaStorageDir.exists()) {
            // If the subdirectory is missing and cannot be created, the method returns null
            // instead of a file.
            if (!mediaStorageDir.mkdirs()) {
                SCLog.d("xgstag_op", "failed to create directory " + mediaStorageDir.getAbsolutePath());
                return null;
            }
        }
        //创建媒体文件命名方式
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The yyyyMMdd_HHmmss stamp has one-second resolution, so two calls within the same second
        // return the same file name.
        File mediaFile = null;
        // The extension follows the type: .jpg for images, .mp4 for videos.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "6chan_" + timeStamp + ".jpg");
            SCLog.d("xgstag_op", "1video record mediaFile = " + mediaFile.getAbsolutePath());
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "6chan_" + timeStamp + ".mp4");
            SCLog.d("xgstag_op", "2video record mediaFile = " + mediaFile.getAbsolutePath());

        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Collects .mp4 files under DCIM modified after timeStamp (milliseconds) and has the scanner
     * index them. The scanner callback then deletes MediaStore video rows from that second onward
     * and deletes the files themselves.
     */
    public static void removeDCIMNewVideo(final Context context, final long timeStamp) {
        // Only the public DCIM tree is searched, although the row delete below covers all external
        // video rows.
        File extStorageVideoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        final LinkedList<String> videoList = new LinkedList<>();
        // The search runs on the calling thread, and the scan and deletions happen afterwards in
        // the scanner callback.
        searchFile(extStorageVideoDirectory, videoList, new FileFilter() {
            @Override
            public boolean accept(File file) {
                // File.lastModified is in milliseconds, as timeStamp is. Files must be strictly
                // newer than timeStamp, while the row delete below uses >= on its seconds.
                return file.exists() && file.getName().toLowerCase().endsWith(".mp4") && file.lastModified() > timeStamp;
            }
        });

        // The callback fires once per scanned path, so the row delete and the file loop repeat for
        // every file; an empty list gives no callback and nothing is deleted.
        MediaScannerConnection.scanFile(context, videoList.toArray(new String[videoList.size()]), null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        SCLog.i("xgstag_op", "removeDCIMNewVideo  Scanned " + path + ":");
                        SCLog.i("xgstag_op", "removeDCIMNewVideo  -> uri=" + uri);

                        //删除媒体库中的记录
                        String where = "date_modified>=?";
                        // The selection arg converts milliseconds to whole seconds by integer
                        // division. Example: a timeStamp of 5500 becomes "5", so rows dated at
                        // second 5 or later are deleted.
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[]{timeStamp / 1000 + ""});

                        //删除文件
                        for (int i = 0; i < videoList.size(); i++) {
                            // Every collected path is deleted on each callback; files already gone
                            // are skipped by the exists check.
                            File f = new File(videoList.get(i));
                            if (f.exists()) {
                                f.delete();
                            }
                        }


                    }
                });
    }

    //解码gif的第一帧
    public static Bitmap loadGifFirstBitmap(String path) {
        // Returns the first GIF frame as an ARGB_8888 bitmap at the movie's own size, or null when
        // the file cannot be opened or decoding fails before the bitmap is created.
        Bitmap bitmap = null;
        try {
            try {

                File f = new File(path);
                FileInputStream fis = new FileInputStream(f);
                // If the stream cannot be decoded, the size calls below throw, and the outer
                // Throwable catch returns null.
                Movie movie = Movie.decodeStream(fis);
                fis.close();
                // Any Throwable, including an out-of-memory error here, is swallowed by the outer
                // catch.
                bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                // Draws at offset 0,0 with the movie's time left untouched.
                movie.draw(canvas, 0, 0);
                canvas.save();
            }catch (IOException e){
                e.printStackTrace();
            }
        } catch (Throwable e) {
            // 解码失败时返回已得到的结果
        }
        // If drawing fails after the bitmap was created, the bitmap is still returned.
        return bitmap;
    }

    /**
     * Writes a JPEG of the GIF's first frame into the Pictures/.nomedia folder, records its path
     * and size on the bean, and can add a MediaStore image thumbnail row. It then saves the bean
     * through VideoPostManager and returns true only when all steps succeed.
     */
    public static boolean generateGifThumbnail(Context context, MediaBean mediaBean, boolean insertToDB) {
        SCLog.d("xgstag_op", "generateGifThumbnail mediaBean.getPath() = " + mediaBean.getPath());
        String filePath = mediaBean.getPath();

        if (mediaBean.getPath().indexOf("file://") > -1) {
            filePath = mediaBean.getPath().substring("file://".length());
        }

        // A failed decode marks the bean with an error, and the gallery scan then skips it.
        Bitmap bitmap = loadGifFirstBitmap(filePath);
        if (bitmap == null) {
            mediaBean.setHasError(true);
            return false;
        }
        FileOutputStream fos;
        try {
            // The output folder is created on demand, and its creation result is not checked.
            File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File appDir = new File(pictureFile.getPath() + "/.nomedia");// 因为要去除视频内容 在资源管理器中的索引，所以用nomedia 所以 应用内部不一定存在
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            // The current millisecond plus a random number from 0 to 9999 keeps two thumbnails
            // made in the same millisecond from sharing a name.
            String filesPath = appDir.getAbsolutePath() + "/" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg";

            fos = new FileOutputStream(filesPath);

            float widthRatio = 480f / bitmap.getWidth();
            if (widthRatio > 1) {
                //fit
                widthRatio = 1f;
            }

            Matrix matrix = new Matrix();
            // The Matrix is the identity, so the copy keeps the frame at its full size.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.flush();
            fos.close();


            // The thumbnail path and size are set on the bean only after the JPEG has been
            // written.
            ContentResolver cr = context.getContentResolver();
            Uri fileUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] columns = {MediaStore.Images.Media._ID};

            // Size is taken from the finished file on disk.
            long thumbSize = new File(filesPath).length();
            mediaBean.setThumbPath(filesPath);
            mediaBean.setThumbSize(thumbSize);


            //缩略图存入数据库
            if (insertToDB) {
                // Matches the image row by its original file path; with no row, nothing is
                // inserted, and only the first row is used.
                Cursor cursor = cr.query(fileUri, columns, MediaStore.Images.Media.DATA + "=?", new String[]{filePath}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    // The thumbnail row stores the bean's width and height, not the JPEG's.
                    if (cursor.moveToNext()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, imageId + "");
                        values.put(MediaStore.Images.Thumbnails.DATA, filesPath);
                        values.put(MediaStore.Images.Thumbnails.WIDTH, mediaBean.getWidth());
                        values.put(MediaStore.Images.Thumbnails.HEIGHT, mediaBean.getHeight());
                        context.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
                    }

                    cursor.close();
                }

            }

            //存入rn数据库

            VideoPostManager.getInstance().saveOneGIF(mediaBean);

            // True is returned only after the bean has been saved; every caught failure returns
            // false.
            return true;


        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }



    /**
     * Writes a JPEG frame from the video into Pictures/.nomedia unless the bean already has an
     * existing thumbnail file. It records the path and size on the bean, optionally adds a
     * MediaStore video thumbnail row, and saves the bean through VideoPostManager.
     */
    public static boolean generateVideoThumbnail(Context context, MediaBean mediaBean, boolean insertToDB) {
        Bitmap bitmap;
        FileOutputStream fos;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String filePath = mediaBean.getPath();

            if (mediaBean.getPath().indexOf("file://") > -1) {
                filePath = mediaBean.getPath().substring("file://".length());
            }

            // An existing thumbnail file ends the call with true before the video is opened; the
            // finally block still releases the retriever.
            if(!TextUtils.isEmpty(mediaBean.getThumbPath()) && new File(mediaBean.getThumbPath()).exists()){
                return true;
            }

            // setDataSource throws IllegalArgumentException for a path it cannot open, which ends
            // in a catch below.
            retriever.setDataSource(filePath);

            // Duration is in milliseconds and getFrameAtTime takes microseconds, so multiplying by
            // 100 lands at one tenth. Example: 30000 ms gives 3,000,000 µs, which is 3 s.
            bitmap = retriever.getFrameAtTime(mediaBean.getDuration() * 100L); //取时长十分之一处的帧
            if (bitmap == null) {
                mediaBean.setHasError(true);
                return false;
            }
            // Same output folder and naming scheme as generateGifThumbnail.
            File pictureFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File appDir = new File(pictureFile.getPath() + "/.nomedia");// 因为要去除视频内容 在资源管理器中的索引，所以用nomedia 所以 应用内部不一定存在
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            // The current millisecond plus a random number from 0 to 9999 keeps same-millisecond
            // thumbnails apart.
            String filesPath = appDir.getAbsolutePath() + "/" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg";

            fos = new FileOutputStream(filesPath);

            float widthRatio = 480f / bitmap.getWidth();
            if (widthRatio > 1) {
                //fit
                widthRatio = 1f;
            }

            Matrix matrix = new Matrix();
            // The identity Matrix keeps the frame at full size.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();


            ContentResolver cr = context.getContentResolver();
            Uri fileUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] columns = {MediaStore.Video.Media._ID};
            long thumbSize = new File(filesPath).length();
            // The bean is updated only after the file has been written and closed.
            mediaBean.setThumbPath(filesPath);
            mediaBean.setThumbSize(thumbSize);


            //缩略图存入数据库
            if (insertToDB) {
                // Matches the video row by its original path; only the first row is used, and with
                // no row nothing is inserted.
                Cursor cursor = cr.query(fileUri, columns, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId + "");
                        values.put(MediaStore.Video.Thumbnails.DATA, filesPath);
                        values.put(MediaStore.Video.Thumbnails.WIDTH, mediaBean.getWidth());
                        values.put(MediaStore.Video.Thumbnails.HEIGHT, mediaBean.getHeight());
                        context.getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);
                    }

                    cursor.close();
                }

            }

            //存入rn数据库

            VideoPostManager.getInstance().saveOneVideo(mediaBean);


            // A release failure in finally returns false and replaces this result.
            return true;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
                // 释放失败时一律视为失败
                return false;
            }
        }
        return false;
    }

    /**
     * Handles exactly one queued pair per execution; the thumbnail and the callback run in
     * doInBackground, and onPostExecute starts the next item.
     */
    private static class ThumbGenerateTask extends AsyncTask<Pair<MediaBean, Runnable>, Void, Void> {

        @Override
        protected Void doInBackground(Pair<MediaBean, Runnable>... params) {
            // Only the first parameter is read, and generateThumbnailAsync always passes exactly
            // one.
            MediaBean mediaBean = params[0].first;
            Runnable runnable = params[0].second;
            // Thumbnails are generated without MediaStore inserts; any other media type generates
            // nothing but still runs the callback.
            if (mediaBean.getMediaType() == MediaBean.MediaType.VIDEO) {
                GalleryUtil.generateVideoThumbnail(AppContext.getInstance(), mediaBean, false);
            } else if (mediaBean.getMediaType() == MediaBean.MediaType.GIF) {
                GalleryUtil.generateGifThumbnail(AppContext.getInstance(), mediaBean, false);
            }
            // The callback runs on the background thread whether or not generation succeeded, so
            // it must not touch views directly.
            if (runnable != null) {
                runnable.run();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread after doInBackground returns.
            super.onPostExecute(aVoid);
            // Clearing the field must come before the next call, or its idle check would see a
            // running task and the queue would stall.
            sCurrentThumbGenerateTask = null;
            GalleryUtil.generateThumbnailAsync(null, null);
        }
    }


    /**
     * Reads size, duration, rotation and audio from a video file, builds a VIDEO bean with a
     * random UUID as id, and generates its thumbnail without a MediaStore insert. It returns null
     * when any step throws.
     */
    public static MediaBean generateAllInfoForVideo(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        MediaBean bean = null;
        try {
            String path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, file.getName());
            values.put(MediaStore.Video.Media.DATA, path);
            // These values are filled and logged but not inserted by this method.
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());

            SCLog.d("xgstag_op", "file.getAbsolutePath() = " + file.getAbsolutePath());
            // Metadata comes from the file itself, not from MediaStore.
            retriever.setDataSource(file.getAbsolutePath());


            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            boolean hasAudio = false;
            if (!TextUtils.isEmpty(hasAudioStr) && hasAudioStr.toLowerCase().equals("yes")) {
                hasAudio = true;
            }

            // Swaps the sizes for portrait rotation. Example: 1280x720 at 270 becomes 720x1280.
            if (rotation.equals("90") || rotation.equals("270")) {
                String temp = width;
                width = height;
                height = temp;
            }

            SCLog.d("xgstag_op", "rotation = " + rotation + "width = " + width + "  height = " + height + "hasAudio = " + hasAudio);
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.Video.Media.SIZE, file.length());

            SCLog.d("xgstag_op", "insert values = " + values.toString());

            bean = new MediaBean();
            // Duration in milliseconds; a missing value makes parseLong throw, and the method then
            // returns null.
            bean.setDuration(Long.parseLong(duration));
            // File.lastModified is in milliseconds, unlike the DATE_MODIFIED seconds stored by the
            // MediaStore scans.
            bean.setModifyTime(file.lastModified());
            bean.setPath("file://" + path);
            bean.setSize(file.length());
            bean.setMediaType(MediaBean.MediaType.VIDEO);
            bean.setWidth(Integer.parseInt(width));
            bean.setHeight(Integer.parseInt(height));
            bean.setFileType("mp4");
            bean.setHasAudio(hasAudio);
            // A random UUID is used because the bean has no MediaStore row id at this point.
            bean.setId(UUID.randomUUID().toString());

            // The thumbnail's boolean result is ignored, so the bean is returned even if no
            // thumbnail was written.
            generateVideoThumbnail(context, bean, false);

        } catch (Exception e) {
            // Any failure, including number parsing, returns null instead of a partly filled bean.
            SCLog.d("xgstag_op", "e = " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return bean;
    }

    /**
     * Builds the bean first and then asks the scanner to index the file, so the returned bean
     * keeps its UUID id rather than a MediaStore id.
     */
    public static MediaBean insertVideoToMediaLib(Context context, File file) {

        // The scan below is requested even when this returns null.
        MediaBean mediaBean = generateAllInfoForVideo(context, file);
        // Indexing finishes after this method returns.
        updateMediaDataBase(context, file.getAbsolutePath());
        return mediaBean;
    }

    /**
     * Receives the albums from splitToAlbums, with the all-media album first. getAllVideo calls it
     * inside its Runnable, while getAllGIF calls it straight from the VideoPostManager callback.
     */
    public interface GalleryLoadCallback {
        void onLoad(List<Album> list);
    }
}
