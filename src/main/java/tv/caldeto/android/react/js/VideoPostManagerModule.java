/*
 * Java-side proxy for the JS video publishing manager. Most calls pass a single string to save,
 * load or remove galleries and drafts, configure a task, or publish. The last group reports video
 * compression events back to JS.
 */
package tv.caldeto.android.react.js;

import com.facebook.react.bridge.JavaScriptModule;

public interface VideoPostManagerModule extends JavaScriptModule{

    void createInstance();

    void saveVideoGallery(String data);

    void loadVideoGallery(String data);

    void removeVideoGallery(String data);

    void saveOneVideo(String data);

    void saveOneGIF(String data);
    void saveGIFGallery(String data);

    void loadGIFGallery(String data);

    void removeGIFGallery(String data);

    void configure(String data);

    void publish(String data);

    void resumeOnePublishingById(String id);

    void loadEditingPublishing(String data);

    void saveEditingPublishing(String data);

    void getTasks(String tag);

    void removeEditingPublishing();

    void removeTask(String taskId);

    /**
     * Compression callbacks are keyed by path, by uuid, or by both. Success reports the uuid with
     * the resulting width and height.
     */
    void onVideoCompressStart(String videoPath);

    void onVideoCompressProgress(String videoPath, String progress);
    void onVideoCompressFailure(String path, String uuid);

    void onVideoCompressFinish(String path);

    void onVideoCompressSuccess(String uuid, int width, int height);
}
