/*
 * Home-feed variant of the recommendation row, inflated from home_slide_list by CREATOR. Besides
 * the base binding, it can label the row with the user, tag or board the posts come from. It
 * registers holder creators for users, six post types, tags, boards, two description types and
 * three related-head types. Its model factory registers only the eight non-post types, all with
 * the shared JSON creator.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.viewholder.feed.RecommendBoardDescViewHolder;
import tv.caldeto.android.viewholder.feed.RecommendTagDescViewHolder;
import tv.caldeto.android.viewholder.feed.SlidePostHead4BoardViewHolder;
import tv.caldeto.android.viewholder.feed.SlidePostHead4TagViewHolder;
import tv.caldeto.android.viewholder.feed.SlidePostHead4UserViewHolder;
import tv.caldeto.android.viewholder.feed.SlidePostItemViewHolder;

public class RecommendHomeViewHolder extends RecommendBaseViewHolder{

    public static final CollectionItemViewHolder.Creator<RecommendHomeViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RecommendHomeViewHolder>() {
        @Override
        public RecommendHomeViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendHomeViewHolder(inflater.inflate(R.layout.home_slide_list, parent, false));
        }
    };

    /**
     * Shows the source user's name; made visible only for a user source.
     */
    private TextView mPostsFrom;
    /**
     * Icon beside the user name, shown only together with it.
     */
    private View mUserVIcon;

    public RecommendHomeViewHolder(View v) {
        super(v);
        mPostsFrom = (TextView) v.findViewById(R.id.title_user);
        mUserVIcon = v.findViewById(R.id.big_v_icon);
    }

    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);
        // When the first item's model is a board, passes 2 to setSlidAttract on the inner list.
        if(getItemModel().getModel().getItems()!=null && getItemModel().getModel().getItems().size() > 0 &&
                getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            mHorizontalRecyclerView.setSlidAttract(2);
        }
        // Both views are hidden first on every bind, so a recycled holder does not keep the user
        // label of the row it showed before.
        mPostsFrom.setVisibility(View.GONE);
        mUserVIcon.setVisibility(View.GONE);
        if(getItemModel().getModel()!= null) {
            Recommend data = getItemModel().getModel();
            // With no posts-from source, the title set by the base bind stays as it is.
            if(data != null && data.getPostsFrom() != null) {
                // The source's type decides the cast and the label; any other type leaves both
                // views hidden and the base title in place.
                if (data.getPostsFrom().getType() == FeedItem.Type.FEED_RELATED_HEAD_USER) {
                    User user = (User) data.getPostsFrom();
                    mPostsFrom.setVisibility(View.VISIBLE);
                    mUserVIcon.setVisibility(View.VISIBLE);
                    mPostsFrom.setText(user.getName());
                    // The title is the more_videos_title_for_tag string with no name appended; the
                    // user name goes into mPostsFrom instead.
                    mSlideListTitle.setText(R.string.more_videos_title_for_tag);
                } else if (data.getPostsFrom().getType() == FeedItem.Type.FEED_RELATED_HEAD_TAG) {
                    Tag tag = (Tag) data.getPostsFrom();
                    // The title is the resource string followed directly by the tag name, with no
                    // separator added here.
                    mSlideListTitle.setText(getContext().getResources().getString(R.string.more_videos_title_for_tag) + tag.getName());
                } else if (data.getPostsFrom().getType() == FeedItem.Type.FEED_RELATED_HEAD_BOARD) {
                    Board board = (Board) data.getPostsFrom();
                    mSlideListTitle.setText(getContext().getResources().getString(R.string.more_videos_title_for_board) + board.getName());
                }
            }
        }
    }

    @Override
    public void registerAdapter() {
        // Each type maps to the creator the inner adapter uses to build holders for items of that
        // type.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_USER, HomePeopleViewHolder.CREATOR);
        //post viewholders
        mAdapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, SlidePostItemViewHolder.CREATOR);
        // The remaining plain and big post types use the same slide post holder as video posts.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO, SlidePostItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_TAG, NavigationTagListItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_BOARD, BoardListItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_TAG_DESC, RecommendTagDescViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_RECOMMEND_BOARD_DESC, RecommendBoardDescViewHolder.CREATOR);

        // Related-head items use the same three types that onBind checks for the posts-from
        // source, each with its own head holder.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_RELATED_HEAD_BOARD, SlidePostHead4BoardViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_RELATED_HEAD_USER, SlidePostHead4UserViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_RELATED_HEAD_TAG, SlidePostHead4TagViewHolder.CREATOR);

    }


    @Override
    public void registerFactory() {
        // Every type registered here uses the single shared JsonFeedItemCreator instance.
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mItemFactory.registerModel(FeedItem.Type.FEED_RELATED_HEAD_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_RELATED_HEAD_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_RELATED_HEAD_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mItemFactory.registerModel(FeedItem.Type.FEED_RECOMMEND_BOARD_DESC, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_RECOMMEND_TAG_DESC, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

}
