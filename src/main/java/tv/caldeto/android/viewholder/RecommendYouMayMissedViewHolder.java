/*
 * Shows a horizontal slide list of recommended posts inside one feed row. The layout is inflated
 * by CREATOR, and onBind delegates to the base class before adjusting the inner list.
 * registerAdapter maps post item types to their cell holders, and registerFactory supplies the
 * model creator for the SYS_JUMPER item. getDividerOffset sets the spacing below the row.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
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
import tv.caldeto.android.viewholder.feed.YouMayMissedLoadMoreViewHolder;
import tv.caldeto.android.viewholder.feed.YouMayMissedSlidePostItemViewHolder;

public class RecommendYouMayMissedViewHolder extends RecommendBaseViewHolder {
    public static final Creator<RecommendYouMayMissedViewHolder> CREATOR = new Creator<RecommendYouMayMissedViewHolder>() {
        @Override
        public RecommendYouMayMissedViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            // The final false argument leaves the view unattached, because the RecyclerView
            // attaches the inflated view itself.
            return new RecommendYouMayMissedViewHolder(inflater.inflate(R.layout.youmay_missed_slide_list, viewGroup, false));
        }
    };

    public RecommendYouMayMissedViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(FeedItemData<Recommend> data) {
        super.onBind(data);
        // The null and size checks protect the get(0) call. The value 2 is passed to
        // setSlidAttract only when the first item's model is a Board.
        if (getItemModel().getModel().getItems() != null
                && getItemModel().getModel().getItems().size() > 0
                && getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            mHorizontalRecyclerView.setSlidAttract(2);
        }
    }

    @Override
    public void registerAdapter() {
        // Six post types, normal and big variants of video, GIF and multi posts, share one slide
        // cell holder. Any type registered here must also have a model creator available, or it
        // cannot be shown in the list.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, YouMayMissedSlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, YouMayMissedSlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, YouMayMissedSlidePostItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, YouMayMissedSlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, YouMayMissedSlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, YouMayMissedSlidePostItemViewHolder.CREATOR);

        // SYS_JUMPER uses the load-more cell holder. Its model comes from the creator registered
        // in registerFactory.
        mAdapter.registerViewHolder(FeedItem.Type.SYS_JUMPER, YouMayMissedLoadMoreViewHolder.CREATOR);
    }

    @Override
    public void registerFactory() {
        // Only SYS_JUMPER gets a creator here. It uses the shared SimpleCreator instance.
        mItemFactory.registerModel(FeedItem.Type.SYS_JUMPER, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Only the bottom edge gets space, equal to twice mDividerHeight. For example, a divider
        // height of 8 px gives a 16 px gap. Position and neighbour types are ignored.
        outRect.set(0, 0, 0, mDividerHeight + mDividerHeight);
    }
}
