/*
 * Recommendation row for search results, inflated from home_slide_list and using the base
 * horizontal linear layout. It registers a slide people holder for users and the slide post holder
 * for six post types. Its factory gets model creators for users, tags and boards. When the first
 * item is a board, the more view's text is set to All.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.viewholder.feed.SlidePostItemViewHolder;

public class RecommendSearchViewHolder extends RecommendBaseViewHolder {

    public static final CollectionItemViewHolder.Creator<RecommendSearchViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RecommendSearchViewHolder>() {
        @Override
        public RecommendSearchViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendSearchViewHolder(inflater.inflate(R.layout.home_slide_list, parent, false));
        }
    };

    public RecommendSearchViewHolder(View v) {
        super(v);
    }


    @Override
    public void registerAdapter() {
        // Users get the slide people holder here, while the home and post rows use the home people
        // holder.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_USER, SlideItemPeopleViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, SlidePostItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, SlidePostItemViewHolder.CREATOR);
    }


    @Override
    public void registerFactory() {
        // Each of the three types uses the shared JSON creator.
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }


    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Replaces the base more listener with one that has the same check and action; mMore is
        // used without a null check, so the layout must contain the more view.
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the holder is unbound or the model has no sub data type; otherwise
                // the whole row is reported with the action jump.
                if (getAdapterPosition() != RecyclerView.NO_POSITION && getItemModel().getModel().getSubDataType() != null) {
                    listener.onItemClick(RecommendSearchViewHolder.this, mMore, getItemModel(), "jump");
                }
            }
        });
    }
    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);
        // Runs after the base bind, so All replaces any more text set earlier; without a board as
        // first item the text is left as it was.
        if(getItemModel().getModel().getItems() != null && getItemModel().getModel().getItems().size() > 0 &&
                getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            setMoreText("All");
        }
    }
}
