/*
 * Forwards video and GIF gallery, draft and publishing-task requests from Java to the JS
 * VideoPostManagerModule, which is looked up once when the singleton is first created. Media lists
 * and single MediaBean items are serialized to JSON with Gson before being passed on. The other
 * calls hand their strings or callback ids over unchanged.
 */
package tv.caldeto.android.publishing;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.react.js.VideoPostManagerModule;

public class VideoPostManager {

    private static VideoPostManager instance;
    /**
     * Fetched once in the constructor and reused by every call.
     */
    private VideoPostManagerModule mManagerModule;

    public static VideoPostManager getInstance() {
        if (instance == null) {
            instance = new VideoPostManager();
        }
        return instance;
    }

    private VideoPostManager() {
        mManagerModule = AppContext.getInstance().getJSModule(VideoPostManagerModule.class);
    }

    public void saveGIFGallery(List<MediaBean> medias){
        // A new Gson is built per call, and the whole list is sent as one JSON string.
        Gson gson = new Gson();
        String json = gson.toJson(medias);
        if(!TextUtils.isEmpty(json)){
            mManagerModule.saveGIFGallery(json);
        }
    }
    public void saveOneGIF(MediaBean bean){
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        if(!TextUtils.isEmpty(json)){
            mManagerModule.saveOneGIF(json);
        }
    }
    public void removeGIFGallery(LinkedList<MediaBean> medias){
        // The null check matters because Gson turns a null list into the text null, which is not
        // empty and would otherwise be sent.
        if (medias != null) {
            Gson gson = new Gson();
            String json = gson.toJson(medias);
            if(!TextUtils.isEmpty(json)){
                mManagerModule.removeGIFGallery(json);
            }
        }
    }

    public void loadVideoGallery(String callbackId) {
        // The callback id is passed through unchanged; this method returns nothing to the caller.
        mManagerModule.loadVideoGallery(callbackId);
    }

    public void saveVideoGallery(List<MediaBean> medias){
        Gson gson = new Gson();
        String json = gson.toJson(medias);
        if(!TextUtils.isEmpty(json)){
            mManagerModule.saveVideoGallery(json);
        }
    }
    public void saveOneVideo(MediaBean bean){
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        if(!TextUtils.isEmpty(json)){
            mManagerModule.saveOneVideo(json);
        }
    }
    public void removeVideoGallery(LinkedList<MediaBean> medias){
        if(medias!=null){
            Gson gson = new Gson();
            String json = gson.toJson(medias);
            if(!TextUtils.isEmpty(json)){
                mManagerModule.removeVideoGallery(json);
            }
        }
    }
    public void loadGIFGallery(String callbackId){
        mManagerModule.loadGIFGallery(callbackId);
    }
    public void createInstance() {
        mManagerModule.createInstance();
    }

    public void publish(String contentJsonStr) {
        mManagerModule.publish(contentJsonStr);
    }


    public void saveEditingPublishing(String contentJsonStr) {
        mManagerModule.saveEditingPublishing(contentJsonStr);
    }

    public void getTasks(String callbackId) {
        mManagerModule.getTasks(callbackId);
    }

    /**
     * The caller must already have encoded the uuid list as a JSON string; unlike the gallery
     * methods, nothing is serialized here.
     */
    public void removeTask(String uuidJsonListStr) {
        mManagerModule.removeTask(uuidJsonListStr);
    }

    public void loadEditingPublishing(String callbackId) {
        mManagerModule.loadEditingPublishing(callbackId);
    }

    public void resumeTask(String uuid) {
        // Delegates to resumeOnePublishingById, so the uuid names a single task.
        mManagerModule.resumeOnePublishingById(uuid);
    }

    public void removeEditingPublishing() {
        mManagerModule.removeEditingPublishing();
    }


}
