package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Board;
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

/**
 * Home feed row. Besides the base row, it can show a heading for the source of the posts and swaps
 * in a title built from that source.
 */
public class RecommendHomeViewHolder extends RecommendBaseViewHolder{

    public static final CollectionItemViewHolder.Creator<RecommendHomeViewHolder> CREATOR = new CollectionItemViewHolder.Creator<RecommendHomeViewHolder>() {
        @Override
        public RecommendHomeViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new RecommendHomeViewHolder(inflater.inflate(R.layout.home_slide_list, parent, false));
        }
    };

    private TextView mPostsFrom;
    private View mUserVIcon;

    public RecommendHomeViewHolder(View v) {
        super(v);
        mPostsFrom = (TextView) v.findViewById(R.id.title_user);
        mUserVIcon = v.findViewById(R.id.big_v_icon);
    }

    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);
        // Applied only when the first item's model is a Board.
        if(getItemModel().getModel().getItems()!=null && getItemModel().getModel().getItems().size() > 0 &&
                getItemModel().getModel().getItems().get(0).getModel() instanceof Board) {
            mHorizontalRecyclerView.setSlidAttract(2);
        }
        // Hidden on every bind because holders are recycled. Only the 81962 branch shows them
        // again.
        mPostsFrom.setVisibility(View.GONE);
        mUserVIcon.setVisibility(View.GONE);
        if(getItemModel().getModel()!= null) {
            Recommend data = getItemModel().getModel();
            if(data != null && data.getPostsFrom() != null) {
                // Titles set here overwrite the one set in super.onBind(). getType() must agree
                // with the runtime class, or these casts throw ClassCastException.
                if (data.getPostsFrom().getType() == 81962) {
                    User user = (User) data.getPostsFrom();
                    mPostsFrom.setVisibility(View.VISIBLE);
                    mUserVIcon.setVisibility(View.VISIBLE);
                    mPostsFrom.setText(user.getName());
                    mSlideListTitle.setText(R.string.more_videos_title_for_tag);
                } else if (data.getPostsFrom().getType() == 81963) {
                    Tag data1 = (Tag) data.getPostsFrom();
                    // The tag name is appended directly to the string resource, with no separator
                    // added.
                    mSlideListTitle.setText(getContext().getResources().getString(R.string.more_videos_title_for_tag) + data1.getName());
                } else if (data.getPostsFrom().getType() == 81964) {
                    Board data1 = (Board) data.getPostsFrom();
                    mSlideListTitle.setText(getContext().getResources().getString(R.string.more_videos_title_for_board) + data1.getName());
                }
            }
        }
    }

    @Override
    public void registerAdapter() {
        // This runs from the base constructor before mPostsFrom and mUserVIcon are assigned, so
        // only mAdapter may be touched here.
        mAdapter.registerViewHolder(69642, HomePeopleViewHolder.CREATOR);
        //post viewholders
        mAdapter.registerViewHolder(77826, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(77825, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(77827, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(77843, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(77842, SlidePostItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(77841, SlidePostItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(69639, NavigationTagListItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(69640, BoardListItemViewHolder.CREATOR);

        mAdapter.registerViewHolder(81960, RecommendTagDescViewHolder.CREATOR);
        mAdapter.registerViewHolder(81959, RecommendBoardDescViewHolder.CREATOR);

        mAdapter.registerViewHolder(81964, SlidePostHead4BoardViewHolder.CREATOR);
        mAdapter.registerViewHolder(81962, SlidePostHead4UserViewHolder.CREATOR);
        mAdapter.registerViewHolder(81963, SlidePostHead4TagViewHolder.CREATOR);

    }


    /**
     * Each type registered here also has a view holder in registerAdapter(). The post types have a
     * holder but no factory entry.
     */
    @Override
    public void registerFactory() {
        mItemFactory.registerModel(69642, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(69639, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(69640, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mItemFactory.registerModel(81962, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(81963, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(81964, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mItemFactory.registerModel(81959, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(81960, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

}
