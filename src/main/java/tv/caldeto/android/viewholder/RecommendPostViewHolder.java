/*
 * Recommendation row shown among posts, inflated from recommend_post_slide_list. It adds a
 * checkbox bound to the auto-play-next user setting. It registers holders for boards, users, six
 * post types and tags, and model creators only for users, tags and boards. Its getDividerOffset is
 * empty, so none of the base divider gaps are applied.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.viewholder.feed.SlidePostItemViewHolder;

public class RecommendPostViewHolder extends RecommendBaseViewHolder {

    public static final CollectionItemViewHolder.Creator<RecommendPostViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RecommendPostViewHolder>() {
        @Override
        public RecommendPostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendPostViewHolder(inflater.inflate(R.layout.recommend_post_slide_list, parent, false));
        }
    };

    private CheckBox mAutoPlayCheckBox;

    public RecommendPostViewHolder(View itemView) {
        super(itemView);
        // Each new holder reads the stored setting when it is built, and every change is written
        // straight back.
        mAutoPlayCheckBox = (CheckBox) itemView.findViewById(R.id.auto_play);
        mAutoPlayCheckBox.setChecked(UserSettings.getPlayControlAutoNext());
        // The listener is attached after the initial setChecked, so building the holder saves
        // nothing; afterwards it runs on taps and on any programmatic change of the checked state.
        mAutoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserSettings.savePlayControlAutoNext(b);
            }
        });
    }

    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);

        // When the first item's model is a board, passes 2 to setSlidAttract on the inner list.
        if (getItemModel().getModel().getItems() != null && getItemModel().getModel().getItems().size() > 0 &&
                getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            mHorizontalRecyclerView.setSlidAttract(2);
        }
    }


    @Override
    public void registerAdapter() {
        // Boards use the list-item board holder in this row.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_BOARD, BoardListItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_USER, HomePeopleViewHolder.CREATOR);
        //post viewholders
        mAdapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, SlidePostItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_TAG, NavigationTagListItemViewHolder.CREATOR);
    }

    @Override
    public void registerFactory() {
        // Only these three types are registered with this factory; each uses the shared JSON
        // creator.
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    /**
     * Leaves outRect unchanged instead of applying the base top gap and double bottom gap.
     */
    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                                 int position, int preViewType, int nextViewType) {


    }
}
