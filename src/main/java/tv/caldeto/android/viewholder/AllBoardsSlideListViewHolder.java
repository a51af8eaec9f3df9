/*
 * Shows one board as a feed row: a header with logo, name, follower count and a follow toggle,
 * above a horizontal RecyclerView of the board's posts. Each bind copies the board's posts into a
 * FollowingFeedCollection. That collection's change observer passes each insert, move, change or
 * removal on to a CollectionAdapter, which renders all six registered post types with
 * SlideBoardItemPostViewHolder. Clicks from inner post cells, the follow button and the header all
 * go to the one listener given to registerClickListener, tagged with this outer holder and an info
 * string. The follow button methods keep the bound Board's following flag in step with how the
 * button looks.
 */
package tv.caldeto.android.viewholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collection;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.react.js.AllBoardsModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.view.FeedRecyclerView;

public class AllBoardsSlideListViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {


    /**
     * Factory the outer feed adapter calls to build this holder; the layout is inflated without
     * attaching it to the parent because RecyclerView attaches item views itself.
     */
    public static final CollectionItemViewHolder.Creator<AllBoardsSlideListViewHolder> CREATOR
            = new CollectionItemViewHolder.Creator<AllBoardsSlideListViewHolder>() {
        @Override
        public AllBoardsSlideListViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new AllBoardsSlideListViewHolder(
                    inflater.inflate(R.layout.all_boards_slide_list, parent, false));
        }
    };
    /**
     * Inner horizontal list of the bound board's posts; it is set up once in the constructor and
     * reused across binds.
     */
    private final FeedRecyclerView mHorizontalRecyclerView;
    protected FeedItemFactory.JsonFeedItemCreator mFeedItemCreator;
    private CollectionAdapter mAdapter;
    private ImageView mBoardLogoImageView;
    private TextView mBoardName;
    private TextView mBoardInfo;
    private TextView mFollowButton;
    private RelativeLayout mBoardRelativeLayout;
    private FeedItemFactory mItemFactory;
    private Board mBoard;
    /**
     * Listener saved by registerClickListener; the inner post click handler set in onBind reads it
     * at click time, so registration has to happen before an inner cell is tapped.
     */
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;
    /**
     * Holds the wrapped posts of the currently bound board; it is cleared and refilled on every
     * onBind, so posts from two boards are not mixed.
     */
    private FollowingFeedCollection mCollection;
    /**
     * Bottom gap in pixels that getDividerOffset adds below this row.
     */
    private int mPadding;


    public AllBoardsSlideListViewHolder(View itemView) {
        super(itemView);
        mFeedItemCreator = FeedItemFactory.JsonFeedItemCreator.getInstance();
        mItemFactory = new FeedItemFactory();
        mPadding = itemView.getResources()
                .getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mHorizontalRecyclerView = (FeedRecyclerView)
                itemView.findViewById(R.id.horizontal_recycler_view);
        // The divider decoration is set to horizontal so its lines separate posts laid side by
        // side.
        PostItemDecoration lineItemDecoration = new PostItemDecoration();
        lineItemDecoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.addItemDecoration(lineItemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(layoutManager);
        // The factory gets its board creator before it is handed to the collection built further
        // down.
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, this.mFeedItemCreator);
        mBoardLogoImageView = (ImageView) itemView.findViewById(R.id.board_logo);
        mBoardName = (TextView) itemView.findViewById(R.id.board_title_name);
        mBoardInfo = (TextView) itemView.findViewById(R.id.board_description);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow);
        mBoardRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.board_relative_layout);
        mAdapter = new CollectionAdapter();
        // All six post types map to the same cell holder, so normal and big variants of gif, video
        // and multi posts share one look in this strip.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_GIF_POST, SlideBoardItemPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_VIDEO_POST, SlideBoardItemPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_MULTI_POST,
                SlideBoardItemPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_MULTI,
                SlideBoardItemPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_GIF,
                SlideBoardItemPostViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.FEED_POST_BIG_VIDEO,
                SlideBoardItemPostViewHolder.CREATOR);

        mCollection = new FollowingFeedCollection(AppContext.getInstance()
                .getJSModule(AllBoardsModule.class), null, mItemFactory);
        // Turns each collection change into the matching adapter notification so the inner list
        // updates in place instead of showing stale rows after an add, remove or move.
        mCollection.addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int index, Object item) {
                mAdapter.notifyItemInserted(index);
            }

            @Override
            public void onItemChanged(int index, Object item) {
                mAdapter.notifyItemChanged(index, item);
            }

            @Override
            public void onItemMoved(int srcIndex, int destIndex) {
                mAdapter.notifyItemMoved(srcIndex, destIndex);
            }

            @Override
            public void onItemRemoved(int index) {
                mAdapter.notifyItemRemoved(index);
            }

            @Override
            public void onItemReplaced(int index, Collection replaced) {
                // A replacement refreshes a range that starts at the index and spans the replaced
                // items; for example, replacing 3 items at index 2 refreshes rows 2, 3 and 4.
                mAdapter.notifyItemRangeChanged(index, replaced.size());
            }

            @Override
            public void onItemsAllReplaced(Collection all) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int postion, Collection added) {
                mAdapter.notifyItemRangeInserted(postion, added.size());
            }

            @Override
            public void onItemsRemoved() {
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    public FollowingFeedCollection getCollection() {
        return mCollection;
    }

    @Override
    public void onBind(FeedItemData<Board> feedItemData) {
        super.onBind(feedItemData);
        // Posts are read by index and cast to Post, so every element of the board's post list must
        // be a Post.
        int size = feedItemData.getModel().getPosts().size();
        // Clearing first makes a recycled holder drop the previous board's posts before the new
        // ones are added.
        mCollection.clear();
        for (int i = 0; i < size; i++) {
            Post item = (Post) feedItemData.getModel().getPosts().get(i);
            // Each post is wrapped with its own type and id; the type picks which cell holder
            // registered in the constructor renders it.
            FeedItemData post = new FeedItemData(item.getType(), item.getId(), item);
            mCollection.add(post);
        }
        // The collection and adapter are attached after the rebuild and then fully refreshed, so
        // the inner list shows the new board's posts whatever incremental notices the refill
        // produced.
        mAdapter.setCollection(mCollection);
        mHorizontalRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Inner cell clicks are re-reported as clicks on this outer holder, keeping the inner
        // cell's model and info, so the outer listener sees each board row as one source.
        mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String info) {
                mOnItemClickListener.onItemClick(AllBoardsSlideListViewHolder.this, view, model, info);
            }
        });
        mBoard = feedItemData.getModel();
        ImageUtils.setImage(mBoardLogoImageView, mBoard.getLogo(),
                ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        mBoardName.setText(mBoard.getName());
        // The follower line is shown only for a positive count; a count of 0 leaves the text empty
        // instead of formatting a zero.
        if (mBoard.getFollowCount() > 0) {
            mBoardInfo.setText(String.format(AppContext.getInstance().getResources()
                    .getString(R.string.board_follower), mBoard.getFollowCount()));
        } else {
            mBoardInfo.setText("");
        }
        // The button state follows the board's flag; both setters also write that same flag back
        // to the model.
        if (mBoard.isFollowing()) {
            setButtonSelected();
        } else {
            setButtonUnselected();
        }
    }

    /**
     * Shows the not-following look: medium sans-serif text in the follow colour with a tinted add
     * icon on the left. It also clears the bound Board's following flag, so it needs a model to be
     * bound first.
     */
    public void setButtonUnselected() {
        mFollowButton.setText(mFollowButton.getContext().getString(R.string.item_button_follow));
        mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        mFollowButton.setTextColor(ContextCompat.getColor(mFollowButton.getContext(), R.color.button_follow));
        mFollowButton.setSelected(false);

        //set Drawable
        int color = (ContextCompat.getColor(mFollowButton.getContext(), R.color.button_follow));
        Drawable drawable = ContextCompat.getDrawable(mFollowButton.getContext(), R.drawable.add_icon);
        // Wrapping and mutating before tinting keeps the tint on this drawable instead of on the
        // state shared with other uses of add_icon.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), color);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mFollowButton.setCompoundDrawables(drawable, null, null, null);

        getItemModel().getModel().setFollowing(false);
    }

    /**
     * Shows the following look: plain sans-serif text in the following colour with no icon, and
     * sets the bound Board's following flag to true.
     */
    public void setButtonSelected() {
        mFollowButton.setText(mFollowButton.getContext().getString(R.string.item_button_following));
        mFollowButton.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        mFollowButton.setTextColor(ContextCompat.getColor(mFollowButton.getContext(), R.color.button_following));
        mFollowButton.setSelected(true);
        getItemModel().getModel().setFollowing(true);
        // Passing zero for every id clears all four compound drawables, which removes the add icon
        // that setButtonUnselected may have set.
        mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }


    @Override
    public void onItemShown() {
        // Both visibility events ask the inner list to re-sync its children, so the post cells
        // react when the whole row scrolls in or out.
        mHorizontalRecyclerView.syncChildVisibilityChange();
    }

    @Override
    public void onItemHidden() {
        mHorizontalRecyclerView.syncChildVisibilityChange();
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mOnItemClickListener = listener;
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NO_POSITION check skips taps on a row that is being removed or is not yet
                // laid out.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(AllBoardsSlideListViewHolder.this, v,
                            getItemModel(), "follow");
                }
            }
        });
        mBoardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(AllBoardsSlideListViewHolder.this, v,
                            getItemModel(), "board");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        // If the next item's type is 0, no gap goes below this row; any other next type gets a
        // bottom gap of mPadding, so with mPadding at 24px the next row starts 24px lower.
        if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mPadding);
        }
    }

    /**
     * Fills the gap rect with the dashboard background colour so the space between rows matches
     * the screen behind them.
     */
    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        Context context = getContext();
        Drawable drawable = context.getResources().getDrawable(R.color.dashboard_background);
        drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
        drawable.draw(canvas);
    }
}
