/*
 * Board-only recommendation row for search, inflated from home_slide_list_staggered. It replaces
 * the base linear layout with a two-row horizontal staggered grid and registers boards in both the
 * adapter and the factory. When the first item is a board, it sets the more view's text to All.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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

public class RecommendSearchBoardViewHolder extends RecommendBaseViewHolder {

    public static final CollectionItemViewHolder.Creator<RecommendSearchBoardViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RecommendSearchBoardViewHolder>() {
        @Override
        public RecommendSearchBoardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendSearchBoardViewHolder(inflater.inflate(R.layout.home_slide_list_staggered, parent, false));
        }
    };

    public RecommendSearchBoardViewHolder(View v) {
        super(v);
        // Two spans laid out horizontally, so boards fill two rows and scroll sideways; this
        // replaces the manager set in the base constructor.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public void registerAdapter() {
        // Boards are the only type with a holder registered in this adapter.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_BOARD, SlideItemBoardViewHolder.CREATOR);
    }


    @Override
    public void registerFactory() {
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }


    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Sets the more listener again after the base did, with the same check and action; mMore
        // is used without a null check, so this layout must contain the more view.
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION && getItemModel().getModel().getSubDataType() != null) {
                    listener.onItemClick(RecommendSearchBoardViewHolder.this, mMore, getItemModel(), "jump");
                }
            }
        });
    }
    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);
        // The text is set only when the first item is a board; otherwise the view keeps its
        // current text.
        if(getItemModel().getModel().getItems() != null && getItemModel().getModel().getItems().size() > 0 &&
                getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            setMoreText("All");
        }
    }
}
