/*
 * Pairs a PublishingTask with a sub-object that holds the expand, selected and editing flags.
 * Every flag getter and setter goes through the sub-object, while the task is held directly. Items
 * built with the same sub-object share flag state, so a change made through one is seen by the
 * others.
 */
package tv.caldeto.android.viewholder.publishmanage;

import tv.caldeto.android.collection.ViewItem;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.publishing.PublishingTask;

public class PublishViewItem implements ViewItem {


    private PublishViewItemSubObject mSubObject;
    private PublishingTask publishingTask;

    public PublishViewItem(PublishingTask publishingTask, PublishViewItemSubObject subObject) {
        this.publishingTask = publishingTask;
        this.mSubObject = subObject;
    }
    /**
     * Builds a sub-object with the given editing flag; expand and selected start false, the Java
     * field defaults.
     */
    public static PublishViewItemSubObject generateSubObject(boolean editing){
        return  new PublishViewItemSubObject(editing);
    }

    @Override
    public int getType() {
        return FeedItem.Type.FEED_PUBLISHING;
    }

    @Override
    public String getId() {
        return null;
    }

    public boolean isExpand() {
        return mSubObject.expand;
    }

    public void setExpand(boolean expand) {
        this.mSubObject.expand = expand;
    }

    public boolean isEditing() {
        return mSubObject.editing;
    }

    public void setEditing(boolean editing) {
        this.mSubObject.editing = editing;
    }

    public PublishingTask getPublishingTask() {
        return publishingTask;
    }

    /**
     * Replaces only the task; the flags in the sub-object stay as they were.
     */
    public void setPublishingTask(PublishingTask publishingTask) {
        this.publishingTask = publishingTask;
    }

    public boolean isSelected() {
        return mSubObject.selected;
    }

    public void setSelected(boolean selected) {
        this.mSubObject.selected = selected;
    }

    public PublishViewItemSubObject getSubObject() {
        return mSubObject;
    }

    /**
     * The flags are public and mutable, so anyone holding this object from getSubObject can change
     * them without the item's setters.
     */
    public static class PublishViewItemSubObject{
        public boolean expand;
        public boolean selected;
        public boolean editing;

        public PublishViewItemSubObject(boolean editing) {
            this.editing = editing;
        }
    }
}
