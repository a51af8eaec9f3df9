/*
 * Binds a FeedItemData to a list row and turns changes in visibility into impression tracking.
 * syncVisibility flips the item's visibility flag and calls onItemShown or onItemHidden. The first
 * show sets the impression flag and sends an impression event for models that carry statistics.
 * The first hide after that sets the end-impression flag, which records the viewing duration. The
 * divider and active hooks do nothing here and return defaults.
 */
package tv.caldeto.android.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.react.StatisticsManager;

public class FeedItemViewHolder<T extends FeedItemData>
            extends CollectionItemViewHolder<T>{
    private Context mContext;

    public FeedItemViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onBind(T model) {
        super.onBind(model);
    }

    public void onDrawOver(Rect outRect, Canvas c, RecyclerView parent, int position, int preViewType, int nextViewType) {
    }

    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {

    }


    public void onDrawDivider(Rect r, Canvas c, RecyclerView parent, int position, int preViewType, int nextViewType) {
    }

    /**
     * An event is sent only on the first show while the impression flag stays set. The duration
     * put in the bundle is whatever was last recorded, which is 0 before any end impression.
     */
    public void onItemShown() {
        if(!getItemModel().isStatus(FeedItemData.STATUS_IMPRESSION)) {
            getItemModel().setStatus(FeedItemData.STATUS_IMPRESSION);
            if(getItemModel().getModel() instanceof StatisticsFeedItem) {
                Bundle item = ((StatisticsFeedItem) getItemModel().getModel()).getEventBundle();
                item.putInt("duration", getItemModel().getDuration());
                StatisticsManager.getInstance().onEvent("impression", item);
            }
        }
    }

    public void onItemHidden() {
        if(getItemModel().isStatus(FeedItemData.STATUS_IMPRESSION)
                && !getItemModel().isStatus(FeedItemData.STATUS_END_IMPRESSION)) {
            getItemModel().setStatus(FeedItemData.STATUS_END_IMPRESSION);
        }
    }

    public boolean onItemActive() {
        return false;
    }

    public boolean onItemInactive() {
        return false;
    }

    /**
     * Returns true only when the flag changed and a show or hide hook ran; passing the current
     * value again returns false.
     */
    public boolean syncVisibility(boolean visibilityValue) {
        if(getItemModel().isStatus(FeedItemData.STATUS_VISIBILITY) != visibilityValue) {
            if(visibilityValue) {
                getItemModel().setStatus(FeedItemData.STATUS_VISIBILITY);
                onItemShown();
            } else {
                getItemModel().removeStatus(FeedItemData.STATUS_VISIBILITY);
                onItemHidden();
            }
            return true;
        }
        return false;
    }
}
