/*
 * Renders a post card: a board or author header, a horizontally paged list of the post's gif or
 * video items with dot indicators, a vote and count bar, and an overflow menu. onBind checks the
 * incoming id against the held model before super.onBind, rebuilds mPostItems in renderAdapter,
 * fills the header and bar, then rebuilds the dots from mPostItems. The nested adapter only gets a
 * new collection when the id changes, so rebinding the same post keeps its page.
 * registerClickListener stores the listener that the menu and nested-list clicks later use, so it
 * must run before they fire; each tap is forwarded with a type string such as "like" or "board".
 */
package tv.caldeto.android.viewholder.post;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.like.LikeButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.PostReportFragment;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.utils.ViewUtils;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.PanelButtonsClickListener;
import tv.caldeto.android.viewholder.FullyFeedItemViewHolder;

public class MagazinePostViewHolder extends FullyFeedItemViewHolder<FeedItemData<Post>> {

    public static final Creator<MagazinePostViewHolder> CREATOR = new Creator<MagazinePostViewHolder>() {
        public MagazinePostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflated unattached so the parent RecyclerView can add the card.
            return new MagazinePostViewHolder(inflater.inflate(R.layout.item_magazine_post, parent, false));
        }
    };

    // post底部间隔
    private int mDividerHeight;

    private CircleImageView mPostUserAvatar;
    private TextView mPostTitle;
    private TextView mPostUserIn;
    private TextView mPostUserBoard;
    private TextView mPostUserName;
    private ImageView mPostUserRole;
    private ImageView mPostUserBoardFollowed;
    private ImageView mPostMoreImageView;
    private FeedRecyclerView mRecyclerView;
    private LinearLayout mDotLayout;

    private final LikeButton mPostUpImageView;
    private final AppCompatImageView mPostDownImageView;
    private TextView mPostUpVoteCountView;
    private TextView mPostCommentCountView;
    private TextView mPostViewCountView;
    private ImageView mUpVoteCountIcon;
    private TextView mPostTime;

    // 收藏/举报/分享弹出菜单
    private PopupMenu.OnMenuItemClickListener mMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The bound item is read at tap time, so the menu acts on whatever post the holder
            // shows when an entry is picked.
            FeedItemData<Post> itemData = getItemModel();
            Bundle eventBundle = null;
            // eventBundle stays null unless the model is a StatisticsFeedItem, and only the share
            // entry passes it on.
            if (itemData.getModel() instanceof StatisticsFeedItem) {
                eventBundle = ((StatisticsFeedItem) itemData.getModel()).getEventBundle();
            }
            switch (item.getItemId()) {
                case R.id.post_fav:
                case R.id.post_un_fav:
                    // Both fav and un-fav send the same "fav" type with the overflow icon as the
                    // view; mOnItemClickListener must already have been set by
                    // registerClickListener.
                    mOnItemClickListener.onItemClick(MagazinePostViewHolder.this, mPostMoreImageView, getItemModel(), "fav");
                    break;
                case R.id.post_report:
                    Bundle bundle = new Bundle();
                    // The report screen receives the feed item id under the key "post_id".
                    bundle.putString("post_id", getItemModel().getId());
                    JumpHelper.replaceFragment(mPostMoreImageView.getContext(), PostReportFragment.class, bundle);
                    break;
                case R.id.post_share:
                    // The shared text is the post name, a space, then its share URL; for example,
                    // the name "Cats" and the URL U give "Cats U".
                    JumpHelper.startShare(mPostMoreImageView.getContext(), getItemModel().getModel().getName() + " " + getItemModel().getModel().getShareUrl(), eventBundle);
                    break;
            }
            // Returning true marks every menu tap as handled, including ids not matched above.
            return true;
        }
    };

    private CollectionAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;


    private PanelButtonsClickListener mPanelButtonsClickListener;

    /**
     * Page models for the nested list; renderAdapter clears and refills this list on each bind,
     * and initDotLayout builds one dot per entry.
     */
    private List<FeedItemData<PostItem>> mPostItems;

    /**
     * Null until registerClickListener runs; the menu and nested-list listeners call it.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set by a like tap and consumed by the next initBottomLayoutData, which plays the like
     * animation only then.
     */
    private boolean mVoteUpButtonJustClicked;

    public MagazinePostViewHolder(final View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        // Bottom gap that getDividerOffset adds under every card.
        mDividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_post_big_bottom);

        // Receives clicks from the nested pages first; onBind hands it the current post.
        mPanelButtonsClickListener = new PanelButtonsClickListener(itemView.getContext());

        mPostUserAvatar = (CircleImageView) itemView.findViewById(R.id.post_user_avatar);
        mPostTitle = (TextView) itemView.findViewById(R.id.post_title);
        mPostUserIn = (TextView) itemView.findViewById(R.id.post_user_in);
        mPostUserBoard = (TextView) itemView.findViewById(R.id.post_board);
        mPostUserName = (TextView) itemView.findViewById(R.id.post_user_name);
        mPostUserRole = (ImageView) itemView.findViewById(R.id.post_user_role);

        mPostUserBoardFollowed = (ImageView) itemView.findViewById(R.id.post_follow_status);
        mPostMoreImageView = (ImageView) itemView.findViewById(R.id.post_more);

        mRecyclerView = (FeedRecyclerView) itemView.findViewById(android.R.id.list);
        mDotLayout = (LinearLayout) itemView.findViewById(R.id.dot_layout);

        mPostUpImageView = (LikeButton) itemView.findViewById(R.id.post_up);
        mPostDownImageView = (AppCompatImageView) itemView.findViewById(R.id.post_down);
        mPostUpVoteCountView = (TextView) itemView.findViewById(R.id.post_upvote_count);
        mPostCommentCountView = (TextView) itemView.findViewById(R.id.post_comment_count);
        mPostViewCountView = (TextView) itemView.findViewById(R.id.post_view_count);
        mUpVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_upvote_icon);
        mPostTime = (TextView) itemView.findViewById(R.id.post_time);

        mPostItems = new ArrayList<>();

        // Only POST_GIF and POST_VIDEO pages have a holder registered, and both use
        // SlideVideoViewHolder.
        mAdapter = new CollectionAdapter(new DataCollection());
        mAdapter.registerViewHolder(FeedItem.Type.POST_GIF, SlideVideoViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.POST_VIDEO, SlideVideoViewHolder.CREATOR);

        mLinearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Snapping stops each fling on one whole page, so the first visible position is the page
        // shown, which the dot logic relies on.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 滚动更新小圆点
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // This returns RecyclerView.NO_POSITION (-1) when nothing is laid out; the
                    // range check skips that and any position without a dot. For example, with
                    // three dots and the list settled on page 2, all dots are cleared and dot 2 is
                    // selected.
                    int currentPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (currentPosition < mDotLayout.getChildCount() && currentPosition >= 0) {
                        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
                            mDotLayout.getChildAt(i).setSelected(false);
                        }
                        mDotLayout.getChildAt(currentPosition).setSelected(true);
                    }
                }
            }
        });
    }

    @Override
    public boolean onItemActive() {
        // Passes the card's active state down to the nested FeedRecyclerView; onItemInactive below
        // does the reverse.
        mRecyclerView.setActiveEnable(true);
        return true;
    }

    @Override
    public boolean onItemInactive() {
        mRecyclerView.setActiveEnable(false);
        return true;
    }

    /**
     * Fills the header from the post; a board, when present, supplies the avatar and decides the
     * follow button. Without a board the author must be non-null, since its avatar is read.
     */
    private void initTopLayoutData(Post post) {
        Board board = post.getBoard() != null ? post.getBoard() : null;

        mPostTitle.setText(post.getName());

        // 显示关注
        if (board != null && !board.isFollowing()) {
            // The follow button is reset to enabled and unselected because an earlier follow tap
            // selected, disabled and hid this same view through fadeOut.
            mPostUserBoardFollowed.setVisibility(View.VISIBLE);
            mPostUserBoardFollowed.setSelected(false);
            mPostUserBoardFollowed.setEnabled(true);
        } else {
            mPostUserBoardFollowed.setVisibility(View.GONE);
        }


        // 显示头像
        String avatarUrl = board != null ? board.getLogo() : post.getAuthor().getAvatar();
        // head_default is passed as both fallback drawables for the avatar image.
        ImageUtils.setImage(mPostUserAvatar, avatarUrl, ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);

        // 显示用户名
        initUserName(post);

        // 显示发表时间
        mPostTime.setText(" · " + StringUtils.getElapsedTimeSince(new Date(post.getCreateTime())));
    }

    /**
     * Syncs the vote bar to the like status: UP checks the like button and selects the up icon and
     * count, DOWN selects the dislike button, and any other status leaves them all unselected.
     */
    private void initBottomLayoutData(Post post) {

        mPostUpImageView.setChecked(post.getLikeStatus() == Constant.UpDownStatus.UP);

        // The animation plays only when this bind follows the holder's own like tap and the post
        // is now UP. The flag is cleared either way, so a later bind from scrolling or refresh
        // does not animate.
        if (mVoteUpButtonJustClicked && post.getLikeStatus() == Constant.UpDownStatus.UP) {
            mPostUpImageView.playAnimation();
        }
        mVoteUpButtonJustClicked = false;

        mPostDownImageView.setSelected(post.getLikeStatus() == Constant.UpDownStatus.DOWN);

        mPostUpVoteCountView.setText(StringUtils.getCountString(post.getPoint()));
        mPostCommentCountView.setText(StringUtils.getCountString(post.getCommentCount()));

        mPostViewCountView.setText(StringUtils.getCountString(post.getPv()));

        mUpVoteCountIcon.setSelected((post.getLikeStatus() == Constant.UpDownStatus.UP));
        mPostUpVoteCountView.setSelected((post.getLikeStatus() == Constant.UpDownStatus.UP));
    }

    /**
     * The board name and its "in" label are shown together only when the post has a board.
     * LinkMovementMethod lets link spans in the author name take taps, and stripUnderlines is
     * called after setText, on the view holding the new name.
     */
    private void initUserName(Post post) {
        post.getAuthor().updateUserRoleView(mPostUserRole);
        Board board = post.getBoard() != null ? post.getBoard() : null;
        if (board != null) {
            mPostUserBoard.setVisibility(View.VISIBLE);
            mPostUserIn.setVisibility(View.VISIBLE);

            mPostUserBoard.setText(board.getName());
        } else {
            mPostUserBoard.setVisibility(View.GONE);
            mPostUserIn.setVisibility(View.GONE);
        }
        mPostUserName.setMovementMethod(LinkMovementMethod.getInstance());
        mPostUserName.setText(post.getAuthor().getName());
        StringUtils.stripUnderlines(mPostUserName);
    }

    @Override
    public void onBind(final FeedItemData<Post> feedItemData) {
        // True when nothing is bound yet or the post id differs; it is computed before
        // super.onBind binds the new item. For example, rebinding the same post after a vote gives
        // false, so the nested list keeps its page.
        boolean needRefreshList = !(getItemModel() != null && getItemModel().getId().equals(feedItemData.getId()));

        super.onBind(feedItemData);

        mPanelButtonsClickListener.setPost(feedItemData.getModel());

        final Post model = feedItemData.getModel();

        // renderAdapter must run before initDotLayout and the collection swap, since both read the
        // mPostItems it rebuilds.
        renderAdapter(model);

        initTopLayoutData(model);
        initBottomLayoutData(model);

        // initDotLayout always selects dot 0, which suits a new post; the else branch below
        // re-aligns the selection for a kept page.
        initDotLayout(getContext());

        if (needRefreshList) {
            // A new post gets a fresh collection over mPostItems and a full redraw of the nested
            // list.
            mAdapter.setCollection(new DataCollection<>(mPostItems));
            mAdapter.notifyDataSetChanged();
        } else {
            // The nested list keeps its page, so the dots follow the page it shows.
            int currentPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Page 0 already has dot 0 selected, so only later pages move the selection; for
            // example, page 2 of 3 clears dot 0 and selects dot 2.
            if (currentPosition < mDotLayout.getChildCount() && currentPosition > 0) {
                mDotLayout.getChildAt(0).setSelected(false);
                mDotLayout.getChildAt(currentPosition).setSelected(true);
            }
        }

        // The listener is replaced on every bind, so the menu is chosen from the isFav value of
        // the post bound now.
        mPostMoreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(new ContextThemeWrapper(mPostMoreImageView.getContext(), R.style.AppTheme_AppBarOverlay), v);
                // A favourited post gets the uncollect menu and others the collect menu; both lead
                // to the same "fav" callback.
                menu.inflate(model.isFav() ? R.menu.menu_magazine_post_uncollect
                        : R.menu.menu_magazine_post_collect);
                menu.setOnMenuItemClickListener(mMenuClickListener);
                menu.show();
            }
        });
    }

    /**
     * Turns the post into page models. A Gif or Video post yields one page from its single item, a
     * Multi post yields one page per item, and any other post type yields none, which hides the
     * dots. Each Multi item must be a PostItem, or the cast throws ClassCastException.
     */
    private void renderAdapter(Post model) {

        List<? extends FeedItem> itemList = new ArrayList<>();
        mPostItems.clear();

        if (model instanceof Post.Gif) {
            PostItem item = ((Post.Gif) model).getItem();
            mPostItems.add(new FeedItemData<PostItem>(item.getType(), item.getId(), item));
        } else if (model instanceof Post.Video) {
            PostItem item = ((Post.Video) model).getItem();
            mPostItems.add(new FeedItemData<PostItem>(item.getType(), item.getId(), item));
        } else if (model instanceof Post.Multi) {
            itemList = ((Post.Multi) model).getItems();
            for (FeedItem item : itemList) {
                mPostItems.add(new FeedItemData<PostItem>(item.getType(), item.getId(), (PostItem) item));
            }
        }
    }

    /**
     * Returns the description of the page at position, or null when position is outside
     * mPostItems, such as -1 or the list size.
     */
    private String getItemDescription(int position) {
        if (position < mPostItems.size() && position >= 0) {
            return mPostItems.get(position).getModel().getDesc();
        }
        return null;
    }

    /**
     * Rebuilds the indicator from scratch on each bind: no dots for zero or one page, otherwise
     * one 6dp dot with 4dp margins on each side per page, with the first selected. Three pages
     * therefore take 3 × (6 + 4 + 4) = 42dp of width.
     */
    private void initDotLayout(Context context) {
        mDotLayout.removeAllViews();

        if (mPostItems.size() <= 1) {

            mDotLayout.setVisibility(View.GONE);

        } else {
            mDotLayout.setVisibility(View.VISIBLE);
            for (FeedItemData<PostItem> itemData : mPostItems) {
                View child = new View(context);
                child.setBackground(context.getResources().getDrawable(R.drawable.ic_magazine_dot_selector));
                child.setSelected(false);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dp2px(context, 6), ViewUtils.dp2px(context, 6));
                lp.setMargins(ViewUtils.dp2px(context, 4), 0, ViewUtils.dp2px(context, 4), 0);
                mDotLayout.addView(child, lp);
            }
            mDotLayout.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Wires taps to the feed listener with a type string; most handlers check getAdapterPosition
     * so that a holder with no position ignores taps.
     */
    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);

        this.mOnItemClickListener = listener;

        mPostUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Marks this tap so that the rebind after the like plays the animation in
                    // initBottomLayoutData.
                    mVoteUpButtonJustClicked = true;
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel(), "like");
                }
            }
        });

        mPostDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel(), "dislike");
                }
            }
        });

        // The up icon and the up count are extra targets that send the same "like" type as the
        // button.
        mUpVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel(), "like");
                }
            }
        });

        mPostUpVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel(), "like");
                }
            }
        });

        mPostUserBoardFollowed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The button is selected, then disabled and hidden by fadeOut before the
                    // listener runs; initTopLayoutData restores it on a later bind if the board is
                    // still not followed.
                    mPostUserBoardFollowed.setSelected(true);
                    fadeOut(mPostUserBoardFollowed);
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel(), "follow");
                }
            }
        });

        mPostUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The avatar opens the board when there is one and the author otherwise,
                    // matching what initTopLayoutData showed.
                    Board board = getItemModel().getModel().getBoard();
                    if (board != null) {
                        listener.onItemClick(MagazinePostViewHolder.this, v, board, "board");
                    } else {
                        listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel().getModel().getAuthor(), "user");
                    }
                }
            }
        });

        mPostUserBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel().getModel().getBoard(), "board");
                }
            }
        });

        mPostUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(MagazinePostViewHolder.this, v, getItemModel().getModel().getAuthor(), "user");
            }
        });

        // Taps inside the nested pages go to PanelButtonsClickListener first; when it returns
        // false, they are re-sent as taps on the whole card with the same type.
        mAdapter.setClickListener(new OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                if (!mPanelButtonsClickListener.onItemClick(item, view, model, type)) {
                    mOnItemClickListener.onItemClick(MagazinePostViewHolder.this, view, getItemModel(), type);
                }
            }
        });
    }

    /**
     * Every card gets mDividerHeight below it, and the first also gets 1px above; position 0
     * yields (0, 1, 0, mDividerHeight).
     */
    @Override
    public void getDividerOffset(Rect outRect, RecyclerView view, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        if (position == 0) {
            outRect.set(0, 1, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    /**
     * 渐隐消失
     */
    public static void fadeOut(View view) {
        // Acts only on a visible view: it disables the view, starts a one-second alpha animation
        // from 1 to 0, and sets the view GONE in the same call.
        if (view.getVisibility() == View.VISIBLE) {
            view.setEnabled(false);
            final Animation animation = new AlphaAnimation(1f, 0);
            animation.setDuration(1000);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }
}
