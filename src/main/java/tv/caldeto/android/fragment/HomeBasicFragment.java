/*
 * Runs a home feed page whose list comes from a HomePostsCollection built from the fragment
 * arguments. An item click listener set in the constructor sends feed card taps to navigation,
 * follow, dismiss and recommendation requests. A hidden navigation-option child fragment can be
 * opened to change category and sort. Duplicate tab clicks switch between a HOME state that jumps
 * to the top and a BACK_TO_LAST_POSITION state that returns to the saved row, using lastPosition
 * and lastPositionOffset. A recommendation result is held in mRecommendData until scrolling
 * settles, then mRecommendScrollListener posts mRecommendInsertCallback to place it in the list.
 * For TYPE_POSTS, a reused CheckNewPostsCountEvent polls while the page is active, and a tip view
 * slides in to show the new-post count.
 */
package tv.caldeto.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.customview.AnimationManager;
import tv.caldeto.android.customview.BoomEnum;
import tv.caldeto.android.customview.CustomRecyclerViewItemAnimator;
import tv.caldeto.android.customview.Ease;
import tv.caldeto.android.customview.EaseEnum;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.ChangeStyleEvent;
import tv.caldeto.android.event.CheckNewPostsCountEvent;
import tv.caldeto.android.event.HomeButtonStateChangeEvent;
import tv.caldeto.android.event.UpdateHomeButtonEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.feed.HomePostsCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.model.RecommendDataSubType;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.PostsModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.viewholder.GPFeedViewHolder;
import tv.caldeto.android.viewholder.MostViralGuideViewHolder;
import tv.caldeto.android.viewholder.RecommendBaseViewHolder;
import tv.caldeto.android.viewholder.RecommendHomeViewHolder;

/**
 * Expects setAppBarLayout and setNavigationContentLayout to be called before onCreateView, and
 * also setNewPostCountTipView when mFragmentType is TYPE_POSTS, because onCreateView reads those
 * views without null checks.
 */
public class HomeBasicFragment extends PostsFragment implements OnTabChangeListener {

    /**
     * onItemShow sends a "no_action" recommend request once a shown item is more than this many
     * positions past mLastActionPosition. For example, with a last action at 10, showing item 16
     * gives 16 - 10 = 6 > 5, so it fires and 16 becomes the new reference.
     */
    private static final int MUTE_SCROLL_LIMIT = 5;
    /**
     * Duration in milliseconds used by both the slide-in and the slide-out animators of the
     * new-post count tip.
     */
    private static final long TIP_NEW_COUNT_ANIM_SHOW_DURATION = 500;

    /**
     * Interval of 60,000 ms between new-post count checks. It is also the delay before the first
     * check on the first activation and after a category change.
     */
    private static long CHECK_NEW_POST_TIME = 60 * 1000;
    /**
     * How long the count tip stays raised (2,000 ms) after its show animation ends, before the
     * hide animation is posted.
     */
    private static long CHECK_NEW_POST_SHOW_TIME = 2 * 1000;

    /**
     * The rate-us guide button tries this store URI first. The web URI below is used only when no
     * activity handles it.
     */
    private static final String MARKET_6CHAN = "market://details?id=tv.caldeto.android";
    private static final String GOOGLE_PLAY_6CHAN = "http://play.google.com/store/apps/details?id=tv.caldeto.android";

    /**
     * Otto subscriber for navigation, style-change and polling events. onCreate registers it only
     * for TYPE_POSTS, and onDestroy unregisters it.
     */
    private EventHandler mEventHandler;

    protected AppBarLayout mAppBarLayout;

    protected View mFragmentContainer;
    protected MostViralNavigationOptionFragment mNavigationOptionFragment;
    /**
     * The current category and sort. They are handed to the navigation fragment each time it opens
     * and are replaced when a NavigationEvent arrives.
     */
    protected String mCategoryId = "most_viral";
    protected String mSelectedSortId = "newest";

    // icon of the selected sort
    private int mSelectedSortIcon = R.drawable.ic_newest_orange_12px;

    /**
     * Adapter position of the most recent item action, or of the last shown item that triggered a
     * "no_action" request. It is the reference for MUTE_SCROLL_LIMIT and the preferred slot for
     * inserting a recommendation. onRefreshed resets it to 0.
     */
    private int mLastActionPosition = 0;

    /**
     * Holds getFragmentManager(), the same manager onViewCreated uses to add the navigation
     * fragment, so toggleNavigation shows and hides it through the manager that owns it.
     */
    private FragmentManager mChildFragmentManager;

    protected AppCompatImageView mFeedSortIconView;
    protected View mFeedRightView;

    protected ViewGroup mContentLayout;

    /**
     * Makes the first activation wait a full CHECK_NEW_POST_TIME before checking for new posts.
     * onActive clears it, so later activations check at once.
     */
    private boolean mFirstShow = true;
    /**
     * The delayed task that hides the count tip. onShowAnimatorEnd creates it anew each time.
     */
    private Runnable mHideNewPostsTipCount;
    /**
     * True from onInactive until the next onActive. While set, polling stops and arriving
     * recommendations are deferred through needShowRecommendListOnResume.
     */
    private boolean paused;
    private float mNewPostsCountTipContentHeight;

    /**
     * A single event instance is reused, so EventDispatcher.remove can cancel a delayed post of it
     * before a new one is scheduled.
     */
    private CheckNewPostsCountEvent mCheckNewPostsCountEvent;

    /**
     * Home-button state shared with the tab bar through HomeButtonStateChangeEvent. lastPosition
     * of -1 means no saved position to return to.
     */
    private UpdateHomeButtonEvent.HomeButtonStatus mCurrentHomeButtonStatus;
    private int lastPosition = -1;
    private int lastPositionOffset;

    private View mNewPostCountTipView;
    private TextView mNewPostCountTipTextView;

    private AnimatorSet mAnimatorShow;
    private AnimatorSet mAnimatorHide;

    /**
     * Set when onActive runs before the view exists. onResume then calls onActive again once the
     * view is there.
     */
    private boolean needShowNewPostCountTipOnResume = false;
    /**
     * Remembers that the build-feed banner should be visible, so onViewCreated can show it again
     * after the view is recreated.
     */
    private boolean mShouldShowBuildFeedView;
    private View mBuildFeedView;
    private ViewStub mBuildFeedStub;
    /**
     * Set when a recommendation arrives while paused. The next idle scroll callback then scrolls
     * back to mLastActionPosition before inserting.
     */
    private boolean needShowRecommendListOnResume;

    /**
     * Opens or closes the navigation panel, animating the fade-out when closing.
     */
    private View.OnClickListener mNaviClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleNavigation(true);
        }
    };

    protected FragmentType mFragmentType;

    /**
     * Receives the number of new items after a refresh. It acts only when the fragment is
     * attached, visible and the count is positive. The toast and HOME broadcast need mActive, but
     * the button state and saved position are reset either way, because the list now starts from
     * the top.
     */
    private FeedCollection.RefreshCountListener mRefreshCountListener = new FeedCollection.RefreshCountListener() {

        @Override
        public void onRefresh(int count) {
            if (getView() != null && getActivity() != null && isVisible() && (count > 0)) {
                if (mActive) {
                    SCToastUtils.showTopToast(getActivity(), mContentLayout, getResources().getQuantityString(R.plurals.new_posts, count, count));
                    EventDispatcher.post(new HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus.HOME));
                }
                mCurrentHomeButtonStatus = UpdateHomeButtonEvent.HomeButtonStatus.HOME;
                lastPosition = 0;
                lastPositionOffset = 0;
            }
        }
    };

    /**
     * Used for TYPE_POSTS only. The tip appears only for more than two new posts, so a count of 3
     * shows it and 2 does not. It slides from the bottom edge of the content layout (y = height)
     * up by the tip height.
     */
    private FeedCollection.NewPostsCountListener mNewPostsCountListener = new FeedCollection.NewPostsCountListener() {
        @Override
        public void onNewPosts(int count) {
            if (FragmentType.TYPE_POSTS == mFragmentType) {
                if (mActive && getActivity() != null && isVisible() && count > 2) {
                    mNewPostCountTipTextView.setText(getResources().getQuantityString(R.plurals.new_posts, count, count));
                    mNewPostCountTipView.setVisibility(View.VISIBLE);

                    List<Animator> animators = generateShowNewPostCountTipAnimators(mNewPostCountTipView,
                            new PointF(0, mContentLayout.getHeight()),
                            new PointF(0, mContentLayout.getHeight() - mNewPostsCountTipContentHeight),
                            mContentLayout.getWidth(), mNewPostsCountTipContentHeight);

                    // The x and y keyframe animators run together so the tip follows the curved
                    // path computed in generateShowNewPostCountTipAnimators.
                    mAnimatorShow = new AnimatorSet();
                    mAnimatorShow.playTogether(animators);
                    mAnimatorShow.start();
                    // Whether the show animation ends or is cancelled, onShowAnimatorEnd schedules
                    // the delayed hide.
                    mAnimatorShow.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onShowAnimatorEnd();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            onShowAnimatorEnd();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }
    };

    /**
     * Installs the item click listener. It first forwards to the base mInitItemClickListener, then
     * acts on the holder's view type and, for most types, on the action string passed as type. The
     * adapter position of every click is recorded for recommendation placement.
     */
    public HomeBasicFragment() {
        super();

        setOnItemClickListener(new CollectionItemViewHolder.OnItemClickListener<Object>() {
            @Override
            public void onItemClick(final CollectionItemViewHolder item, View view, Object model, String type) {
                mInitItemClickListener.onItemClick(item, view, model, type);
                // The holder's model is cast to FeedItemData for every view type before the
                // switch, so each item routed here must carry a FeedItemData.
                final FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                switch (item.getItemViewType()) {
                    case FeedItem.Type.SYS_JUMPER:
                        RecommendDataSubType jumper;
                        switch (type) {
                            // "holder" opens the jumper's target; "close" removes the jumper card
                            // from the main collection.
                            case "holder":
                                jumper = (RecommendDataSubType) model;
                                JumpHelper.jumpToCustomFragment(getContext(), null, jumper, null, null, true);
                                break;
                            case "close":
                                mDataCollection.remove(item.getItemModel());
                                break;
                        }
                        break;
                    case FeedItem.Type.FEED_RECOMMEND_COUNTED:
                    case FeedItem.Type.FEED_RECOMMEND:
                    case FeedItem.Type.FEED_RECOMMEND_YOU_MAY_MISSED:

                        // For recommendation cards the wrapped model is the parent Recommend, and
                        // the holder's artifact ids feed the blob id list passed to the opened
                        // page.
                        Recommend parent = (Recommend) feedItemData.getModel();
                        // Stays null for "jump", so getBlobIds keeps the holder's artifact order
                        // unchanged.
                        String cardId = null;

                        List<String> artifactIds = ((RecommendBaseViewHolder) item).getArtifactIds();

                        switch (type) {
                            case "jump":
                                jumper = parent.getSubDataType();
                                JumpHelper.jumpToCustomFragment(getContext(), parent, jumper, null, getBlobIds(cardId, artifactIds), true);
                                break;
                            case "follow":
                                // Follow requests go to the nested collection shown inside this
                                // recommendation card, not to the main feed collection.
                                final FollowingFeedCollection collection = ((RecommendHomeViewHolder) item).getCollection();

                                collection.follow((FeedItemData) model, new FeedCollection.RequestCallback() {
                                    @Override
                                    public void onSuccess(List<FeedItemData> models, int count) {
                                        // After a successful follow of a related board, tag or
                                        // user head, that entry is removed from the nested
                                        // collection by matching id. Only the first match is
                                        // removed, because the loop breaks.
                                        if (((FeedItemData) model).getType() == FeedItem.Type.FEED_RELATED_HEAD_BOARD
                                                || ((FeedItemData) model).getType() == FeedItem.Type.FEED_RELATED_HEAD_TAG
                                                || ((FeedItemData) model).getType() == FeedItem.Type.FEED_RELATED_HEAD_USER) {
                                            Iterator iterator = collection.iterator();
                                            while (iterator.hasNext()) {
                                                FeedItem feedItem = (FeedItem) iterator.next();
                                                if (feedItem.getId().equals(((FeedItemData) model).getId())) {
                                                    collection.remove(feedItem);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                        // Returns false if the fragment is no longer alive.
                                        // Otherwise every path below returns true.
                                        if (!isAlive()) {
                                            return false;
                                        }
                                        // A fake-user error on a board, tag or user item opens the
                                        // login dialog. Its source key depends on the item kind
                                        // and on whether this is a posts or feeds page, e.g. a tag
                                        // on TYPE_FEEDS gives "feed_slide_tag".
                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                            if (((FeedItemData) model).getType() == FeedItem.Type.FEED_BOARD) {
                                                if (mFragmentType == FragmentType.TYPE_POSTS) {
                                                    LoginDialogFragment.show("slide_board", getFragmentManager());
                                                } else if (mFragmentType == FragmentType.TYPE_FEEDS) {
                                                    LoginDialogFragment.show("feed_slide_board", getFragmentManager());
                                                }
                                                return true;
                                            } else if (((FeedItemData) model).getType() == FeedItem.Type.FEED_TAG) {
                                                if (mFragmentType == FragmentType.TYPE_POSTS) {
                                                    LoginDialogFragment.show("slide_tag", getFragmentManager());
                                                } else if (mFragmentType == FragmentType.TYPE_FEEDS) {
                                                    LoginDialogFragment.show("feed_slide_tag", getFragmentManager());
                                                }
                                                return true;
                                            } else if (((FeedItemData) model).getType() == FeedItem.Type.FEED_USER) {
                                                if (mFragmentType == FragmentType.TYPE_POSTS) {
                                                    LoginDialogFragment.show("slide_people", getFragmentManager());
                                                } else if (mFragmentType == FragmentType.TYPE_FEEDS) {
                                                    LoginDialogFragment.show("feed_slide_people", getFragmentManager());
                                                }
                                                return true;
                                            }
                                        }
                                        return true;
                                    }
                                });

                                break;
                            case "holder_item_in_slide":
                                jumper = parent.getSubDataType();
                                // When the tapped slide item carries a StatisticsFeedItem, its
                                // artifact id becomes cardId, and getBlobIds moves that id to the
                                // front of the list.
                                if (((FeedItemData) model).getModel() instanceof StatisticsFeedItem) {
                                    cardId = ((StatisticsFeedItem) ((FeedItemData) model).getModel()).getArtifactId();
                                }
                                JumpHelper.jumpToCustomFragment(getContext(), parent, jumper, (FeedItemData) model, getBlobIds(cardId, artifactIds), false);
                                break;
                            case "close":
                                // Dismissing a slide item removes it from the nested collection.
                                // Dismissing a tag or board description card also marks that
                                // description read through PostsModule.
                                final FollowingFeedCollection followingFeedCollection = ((RecommendHomeViewHolder) item).getCollection();

                                followingFeedCollection.remove(model);

                                int modelType = ((FeedItemData) model).getType();


                                if (modelType == FeedItem.Type.FEED_RECOMMEND_TAG_DESC) {
                                    AppContext.getInstance().getJSModule(PostsModule.class).setTagDescRead();
                                } else if (modelType == FeedItem.Type.FEED_RECOMMEND_BOARD_DESC) {
                                    AppContext.getInstance().getJSModule(PostsModule.class).setBoardDescRead();
                                }

                                break;
                            case "tag":
                                Tag tag = (Tag) ((FeedItemData) model).getModel();
                                JumpHelper.enterTag(getContext(), tag);
                                break;
                            case "board":
                                Board board = (Board) ((FeedItemData) model).getModel();
                                JumpHelper.enterBoard(getContext(), board);
                                break;
                        }
                        break;
                    case FeedItem.Type.FEED_GUIDE:
                        switch (view.getId()) {

                            // Rate-us opens the store app through the market URI, with no-history
                            // and new-document/multiple-task flags. If no activity can handle it,
                            // it falls back to the web store page. Rate-us and feedback both then
                            // send a "hide_gp" action for this guide item.
                            case R.id.rate_us:
                                Uri uri = Uri.parse(MARKET_6CHAN);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(GOOGLE_PLAY_6CHAN)));
                                }
                                mDataCollection.action("hide_gp", feedItemData, null, null);
                                break;
                            case R.id.feedback:
                                JumpHelper.replaceFragment(getContext(), SettingFeedbackFragment.class);
                                mDataCollection.action("hide_gp", feedItemData, null, null);
                                break;
                            // Closing the guide card only removes it from the collection; no
                            // "hide_gp" action is sent.
                            case R.id.close:
                                mDataCollection.remove(item.getItemModel());
                                break;
                        }
                        break;
                    case FeedItem.Type.FEED_GIF_POST:
                    case FeedItem.Type.FEED_VIDEO_POST:
                    case FeedItem.Type.FEED_MULTI_POST:
                    case FeedItem.Type.FEED_POST_BIG_VIDEO:
                    case FeedItem.Type.FEED_POST_BIG_MULTI:
                    case FeedItem.Type.FEED_POST_BIG_GIF:
                        switch (type) {
                            // Tapping a board or user inside a post requests recommendations keyed
                            // by that board or user id.
                            case "board":
                                recommendRequest("recommend_board", ((Board) model).getId());
                                break;
                            case "user":
                                recommendRequest("recommend_user", ((User) model).getId());
                                break;
                            case "holder":
                                // The "holder" request is only sent when the item type has any bit
                                // of VALID_MASK set. For example, 0x7001 qualifies but 0x0801
                                // does not.
                                if ((feedItemData.getType() & FeedItem.Type.VALID_MASK) > 0) {
                                    recommendRequest("related", feedItemData.getId());
                                }
                                break;
                        }
                        break;
                }
                // Recorded for every click, whatever the type, so the next recommendation can be
                // placed near the card just acted on.
                mLastActionPosition = item.getAdapterPosition();
            }
        });
    }

    /**
     * onCreateView looks up the sort icon inside this layout, so it must be set first. The offset
     * listener keeps the build-feed banner in step with the collapsing bar: translationY =
     * -verticalOffset - action bar size. For example, an offset of -40 with a 56-pixel bar gives
     * 40 - 56 = -16.
     */
    public void setAppBarLayout(AppBarLayout appBarLayout) {
        mAppBarLayout = appBarLayout;

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (mBuildFeedView != null) {
                    mBuildFeedView.setTranslationY((-verticalOffset) - getResources().getDimension(R.dimen.action_bar_size));
                }
            }
        });
    }

    /**
     * Required for TYPE_POSTS before onCreateView, which finds the tip text inside it and hides
     * it. onDestroyView clears it.
     */
    public void setNewPostCountTipView(View newPostCountTipView) {
        mNewPostCountTipView = newPostCountTipView;
    }

    /**
     * Required before onCreateView. The navigation container is looked up inside it, and the count
     * tip animates within its width and height.
     */
    public void setNavigationContentLayout(ViewGroup contentLayout) {
        mContentLayout = contentLayout;
    }

    /**
     * Acts as a two-state toggle and always returns true. In HOME it jumps to the top and, if the
     * first visible row was past position 1, saves that row and its top and switches to
     * BACK_TO_LAST_POSITION. For example, first row 8 at top -120 saves (8, -120); the next
     * duplicate click scrolls back to row 8 at offset -120 and restores HOME.
     */
    @Override
    public boolean onTabDuplicateClick(int index) {
        if (mCurrentHomeButtonStatus == UpdateHomeButtonEvent.HomeButtonStatus.HOME) {
            // With no rows laid out there is nothing to scroll, and no statistics event is logged.
            if (getLayoutManager().getChildCount() == 0) {
                return true;
            }

            Bundle bundle = new Bundle();
            bundle.putString("page_name", getPageName());
            bundle.putString("sort_name", mSelectedSortId);
            StatisticsManager.getInstance().onEvent("back_top", bundle);

            View firstView = getLayoutManager().getChildAt(0);
            if (firstView != null) {
                int firstShowPosition = getLayoutManager().getPosition(firstView);
                int firstViewTop = firstView.getTop();

                // The app bar is expanded without animation so the header is fully shown along
                // with row 0.
                mAppBarLayout.setExpanded(true, false);

                mRecyclerView.scrollToPosition(0);
                if (firstShowPosition > 1) {
                    lastPositionOffset = firstViewTop;
                    lastPosition = firstShowPosition;
                    EventDispatcher.post(new HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus.BACK_TO_LAST_POSITION));
                    mCurrentHomeButtonStatus = UpdateHomeButtonEvent.HomeButtonStatus.BACK_TO_LAST_POSITION;
                }
                // The recycler slide animation plays only for jumps of more than three rows. In
                // both branches dispatchUpdateOnAnimationFinished(true) runs, after the animation
                // when there is one.
                if (firstShowPosition > 3) {
                    Animation smallToBigOpenAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.home_recycle_up);
                    smallToBigOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getRecyclerView().dispatchUpdateOnAnimationFinished(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    getRecyclerView().startAnimation(smallToBigOpenAnimation);
                } else {
                    getRecyclerView().dispatchUpdateOnAnimationFinished(true);
                }
            }
        } else if (mCurrentHomeButtonStatus == UpdateHomeButtonEvent.HomeButtonStatus.BACK_TO_LAST_POSITION) {
            // Does nothing unless a position was saved; lastPosition stays -1 until the first jump
            // to the top.
            if (lastPosition > -1) {
                Bundle bundle = new Bundle();
                bundle.putString("page_name", getPageName());
                bundle.putString("sort_name", mSelectedSortId);
                StatisticsManager.getInstance().onEvent("back_last", bundle);

                mLayoutManager.scrollToPositionWithOffset(lastPosition, lastPositionOffset);
                EventDispatcher.post(new HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus.HOME));

                mCurrentHomeButtonStatus = UpdateHomeButtonEvent.HomeButtonStatus.HOME;

                // Same threshold as the jump up: only returns past row 3 play the downward slide
                // animation before the update dispatch.
                if (lastPosition > 3) {
                    Animation smallToBigOpenAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.home_recycle_down);
                    smallToBigOpenAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getRecyclerView().dispatchUpdateOnAnimationFinished(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    getRecyclerView().startAnimation(smallToBigOpenAnimation);
                } else {
                    getRecyclerView().dispatchUpdateOnAnimationFinished(true);
                }
            }

        }
        return true;
    }

    /**
     * Tab changes need no handling here; activation is driven through onActive and onInactive.
     */
    @Override
    public void onTabChanged(String tabId) {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_page_home;
    }

    /**
     * Logs an "auto_refresh" statistics event with the page and sort before the base class loads
     * data.
     */
    @Override
    protected void preloadData() {
        Bundle bundle = new Bundle();
        bundle.putString("page_name", getPageName());
        bundle.putString("sort_name", mSelectedSortId);
        StatisticsManager.getInstance().onEvent("auto_refresh", bundle);
        super.preloadData();
    }

    private Uri mDispatcherUri;

    public void setDispatcherUri(Uri dispatcherUri) {
        mDispatcherUri = dispatcherUri;
    }


    /**
     * The handler and event must exist before super.onCreate, and registration depends on
     * mFragmentType, so the type must already be set. The button state is reset to HOME with no
     * saved position, and HOME is broadcast.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        mEventHandler = new HomeBasicFragment.EventHandler();
        mCheckNewPostsCountEvent = new CheckNewPostsCountEvent();

        if (mFragmentType == FragmentType.TYPE_POSTS) {
            EventDispatcher.register(mEventHandler);
        }

        super.onCreate(savedInstanceState);
        AppContext.getInstance().syncSetting();
        lastPosition = -1;
        mCurrentHomeButtonStatus = UpdateHomeButtonEvent.HomeButtonStatus.HOME;
        EventDispatcher.post(new HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus.HOME));
    }

    /**
     * Finds the sort icon, the build-feed stub and the navigation container. For TYPE_POSTS it
     * also wires the count tip, so a tap logs, refreshes and slides the tip away. It adds a scroll
     * listener and a custom item animator.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mFeedSortIconView = (AppCompatImageView) mAppBarLayout.findViewById(R.id.sort_info);

        mBuildFeedStub = (ViewStub) view.findViewById(R.id.build_feed_stub);

        // Assigned from getFragmentManager(), the same manager onViewCreated uses to add the
        // navigation fragment.
        mChildFragmentManager = getFragmentManager();
        mFragmentContainer = findViewById(mContentLayout, R.id.navigation_container);

        if (mFragmentType == FragmentType.TYPE_POSTS) {

            mFeedRightView = findViewById(mAppBarLayout, R.id.menu_right_layout);

            // The tip's height in pixels, used as the slide distance for both the show and hide
            // animations.
            mNewPostsCountTipContentHeight = getResources().getDimension(R.dimen.new_posts_count_tip_height);

            mNewPostCountTipTextView = (TextView) mNewPostCountTipView.findViewById(R.id.new_post_count_tip_text);

            mNewPostCountTipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("page_name", getPageName());
                    bundle.putString("sort_name", mSelectedSortId);
                    StatisticsManager.getInstance().onEvent("click_popup_refresh", bundle);

                    refreshData();
                    hideNewPostCountTipView();
                }
            });

            // The tip starts hidden; the new-posts listener makes it visible only when it is about
            // to animate in.
            mNewPostCountTipView.setVisibility(View.GONE);

        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Without children, getChildAt(0) would return null, so the position lookup is
                // skipped.
                if (mLayoutManager.getChildCount() == 0) {
                    return;
                }

                int firstShowPosition = mLayoutManager.getPosition(mLayoutManager.getChildAt(0));

                // Starting a drag while row 0 is the first child means the user is already at the
                // top, so any saved return position is dropped in favour of HOME.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (firstShowPosition == 0) {
                        EventDispatcher.post(new HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus.HOME));
                        mCurrentHomeButtonStatus = UpdateHomeButtonEvent.HomeButtonStatus.HOME;
                    }
                }
            }
        });

        // Added items, such as an inserted recommendation, animate in over 500 ms through this
        // animator.
        CustomRecyclerViewItemAnimator animator = new CustomRecyclerViewItemAnimator();
        animator.setAddDuration(500);

        mRecyclerView.setItemAnimator(animator);

        return view;
    }

    /**
     * Fills 61 x and y values (60 frames plus the start) with AnimationManager.calculateShowXY,
     * using EaseOutBack along the HORIZONTAL_THROW_2 path. Easing is passed into the frame
     * calculation, so the keyframe animators on "x" and "y" run with a linear interpolator over
     * TIP_NEW_COUNT_ANIM_SHOW_DURATION.
     */
    private List<Animator> generateShowNewPostCountTipAnimators(View showView, PointF fromPoint, PointF toPoint, float width, float height) {
        final LinkedList<Animator> animatorList = new LinkedList<Animator>();

        int frames = 60;
        float[] xFrames = new float[frames + 1];
        float[] yFrames = new float[frames + 1];

        final EaseEnum showRotateEase = EaseEnum.EaseOutBack;

        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEase),
                frames,
                fromPoint,
                toPoint,
                xFrames,
                yFrames);

        animatorList.add(AnimationManager.animate(showView, "x", 0, TIP_NEW_COUNT_ANIM_SHOW_DURATION, new LinearInterpolator(), xFrames));
        animatorList.add(AnimationManager.animate(showView, "y", 0, TIP_NEW_COUNT_ANIM_SHOW_DURATION, new LinearInterpolator(), yFrames));

        return animatorList;
    }

    /**
     * Mirrors the show animation with EaseInBack. Callers pass the same from and to points as for
     * showing, and the swap here makes the frames run from the raised position back down to the
     * bottom edge.
     */
    private List<Animator> generateHideNewPostCountTipAnimators(View hideView, PointF fromPoint, PointF toPoint, float width, float height) {
        final LinkedList<Animator> animatorList = new LinkedList<Animator>();

        int frames = 60;
        float[] xFrames = new float[frames + 1];
        float[] yFrames = new float[frames + 1];

        final EaseEnum showRotateEase = EaseEnum.EaseInBack;
        AnimationManager.calculateShowXY(
                BoomEnum.HORIZONTAL_THROW_2,
                new PointF(width, height),
                Ease.getInstance(showRotateEase),
                frames,
                toPoint,
                fromPoint,
                xFrames,
                yFrames);

        animatorList.add(AnimationManager.animate(hideView, "x", 0, TIP_NEW_COUNT_ANIM_SHOW_DURATION, new LinearInterpolator(), xFrames));
        animatorList.add(AnimationManager.animate(hideView, "y", 0, TIP_NEW_COUNT_ANIM_SHOW_DURATION, new LinearInterpolator(), yFrames));

        return animatorList;
    }

    /**
     * Returns false by default, which disables new-post polling in onActive and the polling
     * handler. Subclasses override it to turn polling on.
     */
    protected boolean shouldCheckNewPostCount() {
        return false;
    }

    /**
     * Returns false by default. Then no new-posts listener is attached, recommendation results are
     * never stored, and the insert callback drops any pending item.
     */
    protected boolean shouldGetRecommend() {
        return false;
    }

    /**
     * Each view creation makes a new navigation fragment and adds it hidden to
     * navigation_container, so toggleNavigation's isHidden check starts in the closed state. It
     * then attaches the refresh-count and recommendation listeners, restores the build-feed banner
     * if needed, and sets a pull-to-refresh handler that logs a "refresh" event.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNavigationOptionFragment = new MostViralNavigationOptionFragment();

        if (mFragmentType == FragmentType.TYPE_POSTS) {
            mFeedSortIconView.setImageResource(mSelectedSortIcon);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.navigation_container, mNavigationOptionFragment);
        transaction.hide(mNavigationOptionFragment);
        transaction.commitAllowingStateLoss();

        // mFeedRightView is found only for TYPE_POSTS, so other types get no menu click handler.
        if (mFeedRightView != null) {
            mFeedRightView.setOnClickListener(mNaviClickListener);
        }

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        mDataCollection.setRefreshCountListener(mRefreshCountListener);

        mRecyclerView.addOnScrollListener(mRecommendScrollListener);

        if (shouldGetRecommend()) {
            getCollection().setNewPostCountListener(mNewPostsCountListener);
        }

        // Restores the banner after the view is recreated, since the inflated view does not
        // survive onDestroyView.
        if (mShouldShowBuildFeedView) {
            showBuildFeedView();
        }

        getRefreshListView().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Bundle bundle = new Bundle();
                bundle.putString("page_name", getPageName());
                bundle.putString("sort_name", mSelectedSortId);
                StatisticsManager.getInstance().onEvent("refresh", bundle);

                refreshData();
            }
        });
    }

    /**
     * Inflates the stub at most once per view. A tap refreshes if the user is logged in and
     * otherwise opens the login dialog with source "build_feed". The flag is kept so the banner
     * can be shown again after view recreation.
     */
    private void showBuildFeedView() {
        if (mBuildFeedView == null) {
            mBuildFeedView = mBuildFeedStub.inflate();
            mBuildFeedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.getInstance().isLogin()) {
                        refreshData();
                    } else {
                        LoginDialogFragment.show("build_feed", getFragmentManager());
                    }
                }
            });
        }
        mShouldShowBuildFeedView = true;
        mBuildFeedView.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before the stub is inflated; it only clears the flag then.
     */
    private void hideBuildFeedView() {
        if (mBuildFeedView != null) {
            mBuildFeedView.setVisibility(View.GONE);
        }
        mShouldShowBuildFeedView = false;
    }

    /**
     * After the tip finishes sliding in, or is cancelled, hides it after CHECK_NEW_POST_SHOW_TIME.
     * The delay is posted on the fragment view and skipped if the view is gone.
     */
    private void onShowAnimatorEnd() {
        mHideNewPostsTipCount = new Runnable() {
            @Override
            public void run() {
                hideNewPostCountTipView();
            }
        };

        if (getView() != null) {
            getView().postDelayed(mHideNewPostsTipCount, CHECK_NEW_POST_SHOW_TIME);
        }
    }

    /**
     * Does nothing without a content layout. Otherwise it cancels the pending hide task on that
     * layout and plays the reverse slide. When that animation ends or is cancelled, the tip is set
     * to GONE. Both the tip tap and the delayed task end up here.
     */
    private void hideNewPostCountTipView() {
        if (mContentLayout != null) {
            mContentLayout.removeCallbacks(mHideNewPostsTipCount);
            if (mNewPostCountTipView != null) {
                mNewPostCountTipView.clearAnimation();
                mAnimatorHide = new AnimatorSet();

                final List<Animator> animators = generateHideNewPostCountTipAnimators(mNewPostCountTipView,
                        new PointF(0, mContentLayout.getHeight()),
                        new PointF(0, mContentLayout.getHeight() - mNewPostsCountTipContentHeight),
                        mContentLayout.getWidth(), mNewPostsCountTipContentHeight);

                mAnimatorHide.playTogether(animators);
                mAnimatorHide.start();
                mAnimatorHide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mNewPostCountTipView != null) {
                            mNewPostCountTipView.clearAnimation();
                            mNewPostCountTipView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (mNewPostCountTipView != null) {
                            mNewPostCountTipView.clearAnimation();
                            mNewPostCountTipView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        }
    }

    /**
     * When the panel is hidden, it fades it in, passes the current category and sort, and shows
     * the container. Otherwise it fades out over the short system animation time. With trans true,
     * hiding waits for the animation to end; with false, the end listener runs at once, so the
     * container and fragment are hidden before the fade starts.
     */
    protected void toggleNavigation(boolean trans) {

        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();

        if (mNavigationOptionFragment.isHidden()) {
            transaction.setCustomAnimations(R.anim.catalyst_fade_in, 0);
            transaction.show(mNavigationOptionFragment);
            mNavigationOptionFragment.setUserVisibleHint(true);
            mNavigationOptionFragment.setCategorySort(mCategoryId, mSelectedSortId);
            transaction.commitAllowingStateLoss();
            mFragmentContainer.setVisibility(View.VISIBLE);
        } else {
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.catalyst_fade_out);
            animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Exceptions from hiding the container or committing the transaction are
                    // printed and not rethrown.
                    try {
                        mFragmentContainer.setVisibility(View.GONE);
                        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
                        transaction.hide(mNavigationOptionFragment);
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            if (trans) {
                animation.setAnimationListener(listener);
            } else {
                listener.onAnimationEnd(animation);
            }
            mFragmentContainer.startAnimation(animation);
        }
    }

    // -------------------------------------------------------------------------------
    // Helper Methods

    private void insertRecommendViewHolder(View child) {
        // Prefers mLastActionPosition when it lies after the first visible holder and inside the
        // adapter, and otherwise uses the first visible position. For example, first visible 4,
        // last action 7 and 20 items give slot 7. A FEED_RECOMMEND at the slot is replaced.
        // Otherwise the next slot is replaced or the item is inserted there.
        final RecyclerView.ViewHolder holder = getRecyclerView().getChildViewHolder(child);
        int position;

        if (mLastActionPosition > holder.getAdapterPosition() && mLastActionPosition < getAdapter().getItemCount()) {
            position = mLastActionPosition;
        } else {
            position = holder.getAdapterPosition();
        }

        FeedItemData temp = getCollection().get(position);
        // When the chosen slot has no item, mRecommendData is kept for a later attempt.
        if (temp != null) {
            if (temp.getType() == FeedItem.Type.FEED_RECOMMEND) {
                getCollection().replaceItem(position, mRecommendData);
                mRecommendData = null;
            } else {
                position ++;

                // If the slot is the last item, e.g. slot 7 of 8 gives 8, which is not below 8,
                // nothing is inserted, but the pending item is still discarded below.
                if (position < getCollection().size()) {
                    temp = getCollection().get(position);
                    if (temp.getType() == FeedItem.Type.FEED_RECOMMEND) {
                        getCollection().replaceItem(position, mRecommendData);
                    } else {
                        getCollection().add(position, mRecommendData);
                    }
                }
                mRecommendData = null;
            }
        }
    }

    /**
     * Cancels a pending recommendation insert before reloading, so it does not run against the
     * list while it is being replaced.
     */
    @Override
    public void refreshData() {
        if (getView() != null) {
            getView().removeCallbacks(mRecommendInsertCallback);
        }

        super.refreshData();
    }

    // -------------------------------------------------------------------------------
    // Overridden Methods

    @Override
    protected void onLogin(User user) {
        super.onLogin(user);
        hideBuildFeedView();
    }

    /**
     * Both branches reset mLastActionPosition to 0. When the first item is a
     * FEED_RECOMMEND_FEED_TITLE the build-feed banner is shown, and otherwise it is hidden. A
     * refresh with zero items and no title also asks for "no_more" recommendations. With items,
     * the banner is updated only when the stub exists.
     */
    @Override
    protected void onRefreshed(int num) {
        super.onRefreshed(num);

        if (num == 0) {
            mLastActionPosition = 0;
            if (mDataCollection.size() > 0 && mDataCollection.get(0).getType() == FeedItem.Type.FEED_RECOMMEND_FEED_TITLE) {
                showBuildFeedView();
            } else {
                hideBuildFeedView();
                recommendRequest("no_more", null);
            }
        } else {
            mLastActionPosition = 0;
            if (mBuildFeedStub != null) {
                if (mDataCollection.size() > 0 && mDataCollection.get(0).getType() == FeedItem.Type.FEED_RECOMMEND_FEED_TITLE) {
                    showBuildFeedView();
                } else {
                    hideBuildFeedView();
                }
            }
        }
    }

    /**
     * Triggers a "no_action" recommendation request once the user scrolls more than
     * MUTE_SCROLL_LIMIT items past the last action, then moves the reference to that item so the
     * next request needs another stretch of scrolling.
     */
    @Override
    public void onItemShow(FeedItemViewHolder holder) {
        super.onItemShow(holder);
        if (holder.getAdapterPosition() - mLastActionPosition > MUTE_SCROLL_LIMIT) {
            recommendRequest("no_action", null);
            mLastActionPosition = holder.getAdapterPosition();
        }
    }

    /**
     * The one pending recommended item waiting to be placed. recommendRequest sets it,
     * insertRecommendViewHolder consumes it, and collection resets clear it.
     */
    private FeedItemData mRecommendData;


    /**
     * Only the first returned item is kept, and only when recommendations are enabled. If paused,
     * display waits for the next onActive. Otherwise the scroll listener is called with the
     * current scroll state, so an idle list schedules the insert and a moving one waits for the
     * next idle state.
     */
    private void recommendRequest(String type, String cardId) {
        getCollection().recommendRequest(type, cardId, new HomePostsCollection.RecommendRequestCallback() {

            @Override
            public void onSuccess(List<FeedItemData> data) {
                if (!isAlive()) {
                    return;
                }
                for (FeedItemData feedItemData : data) {
                    if (shouldGetRecommend()) {
                        mRecommendData = feedItemData;
                    }
                    break;
                }

                if (shouldGetRecommend()) {
                    if (paused) {
                        needShowRecommendListOnResume = true;
                    } else {
                        if (getRecyclerView() != null) {
                            mRecommendScrollListener.onScrollStateChanged(getRecyclerView(), getRecyclerView().getScrollState());
                        }
                    }
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // Recommendation errors are ignored and return false.
                return false;
            }
        });
    }

    /**
     * Builds the collection lazily from the fragment arguments: query_type is always put, while
     * query_arg and query_sort are put only if present. Arguments must be set before the first
     * call, and mDataCollection must hold a HomePostsCollection because of the cast.
     */
    @Override
    protected HomePostsCollection getCollection() {
        if (mDataCollection == null) {
            WritableMap map = new WritableNativeMap();
            map.putString("query_type", getArguments().getString("query_type"));
            if (getArguments().containsKey("query_arg")) {
                map.putString("query_arg", getArguments().getString("query_arg"));
            }

            if (getArguments().containsKey("query_sort")) {
                map.putString("query_sort", getArguments().getString("query_sort"));
            }
            mDataCollection = new HomePostsCollection(AppContext.getInstance().getJSModule(PostsModule.class),
                    map, mItemFactory);
        }
        return (HomePostsCollection) mDataCollection;
    }

    /**
     * Destroys any existing collection and builds a new one from the same arguments. It also drops
     * a pending recommendation, since its slot belonged to the old list.
     */
    @Override
    protected void resetCollection() {
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        WritableMap map = new WritableNativeMap();
        map.putString("query_type", getArguments().getString("query_type"));

        if (getArguments().containsKey("query_arg")) {
            map.putString("query_arg", getArguments().getString("query_arg"));
        }

        if (getArguments().containsKey("query_sort")) {
            map.putString("query_sort", getArguments().getString("query_sort"));
        }

        mRecommendData = null;
        mDataCollection = new HomePostsCollection(AppContext.getInstance().getJSModule(PostsModule.class), map, mItemFactory);
    }

    /**
     * Replaces the arguments with the new query, so later getCollection and resetCollection calls
     * rebuild the same query. The old collection is cleared and its refresh listener detached. The
     * caller must reattach listeners to the new collection, as onCategoryChanged does. The spinner
     * is shown while the base updateCollection loads.
     */
    public void updateCollection(String queryType, String queryArg, String querySort) {
        mDataCollection.clear();
        mDataCollection.setRefreshCountListener(null);

        WritableMap map = new WritableNativeMap();
        map.putString("query_type", queryType);
        map.putString("query_arg", queryArg);
        map.putString("query_sort", querySort);

        Bundle bundle = new Bundle();
        bundle.putString("query_type", queryType);
        bundle.putString("query_arg", queryArg);
        bundle.putString("query_sort", querySort);

        setArguments(bundle);

        mRecommendData = null;
        mDataCollection = new HomePostsCollection(AppContext.getInstance().getJSModule(PostsModule.class), map, mItemFactory);

        updateCollection();
        mRefreshListView.setRefreshing(true);
    }

    /**
     * Replays an activation that arrived before the view existed; the flag is cleared first so it
     * runs once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needShowNewPostCountTipOnResume) {
            needShowNewPostCountTipOnResume = false;
            onActive();
        }
    }

    /**
     * Moves cardId to the front of the list in place when it is found past index 0, then joins the
     * ids with commas. For example, [a, b, c] with cardId c gives "c,a,b". A null, missing or
     * already-first cardId leaves the order unchanged.
     */
    private String getBlobIds(String cardId, List<String> artifactIds) {
        if (cardId != null) {
            int i = artifactIds.indexOf(cardId);
            if (i > 0) {
                String tmp = artifactIds.remove(i);
                artifactIds.add(0, tmp);
            }
        }

        return TextUtils.join(",", artifactIds);
    }

    // -------------------------------------------------------------------------------
    // Destroy Methods
    @Override
    public void onDestroy() {
        EventDispatcher.unregister(mEventHandler);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        mDataCollection.setRefreshCountListener(null);

        mRecyclerView.removeOnScrollListener(mRecommendScrollListener);
        if (mNavigationOptionFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(mNavigationOptionFragment)
                    .commitAllowingStateLoss();
        }

        mAppBarLayout = null;
        mFragmentContainer = null;
        mFeedSortIconView = null;
        mFeedRightView = null;
        mNewPostCountTipView = null;
        mNewPostCountTipTextView = null;
        mBuildFeedView = null;
        super.onDestroyView();
    }

    // -------------------------------------------------------------------------------
    // Register ViewHolders
    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        super.registerViewHolder(adapter);
        adapter.registerViewHolder(FeedItem.Type.FEED_GUIDE, GPFeedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_JUMPER, MostViralGuideViewHolder.CREATOR);
    }

    // -------------------------------------------------------------------------------
    // LifeCycle overridden Methods
    @Override
    public void onActive() {

        if (!mActive) {
            if (getView() == null) {
                needShowNewPostCountTipOnResume = true;
            } else {
                super.onActive();

                EventDispatcher.post(new HomeButtonStateChangeEvent(mCurrentHomeButtonStatus));

                // The update dispatch runs only when the app is in the foreground.
                if (SysUtils.isAppForeground()) {
                    getRecyclerView().dispatchUpdateOnAnimationFinished(false);
                }

                paused = false;

                if (mFragmentType == FragmentType.TYPE_POSTS) {
                    EventDispatcher.remove(mCheckNewPostsCountEvent);
                    if (shouldCheckNewPostCount()) {
                        if (mFirstShow) {
                            EventDispatcher.postOnMainThreadDelay(mCheckNewPostsCountEvent, CHECK_NEW_POST_TIME);
                        } else {
                            EventDispatcher.post(mCheckNewPostsCountEvent);
                        }
                    }
                    // Cleared even when polling is disabled, so the first-show delay applies only
                    // to the very first activation.
                    mFirstShow = false;
                } else if (mFragmentType == FragmentType.TYPE_FEEDS) {

                }

                if (needShowRecommendListOnResume) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getRecyclerView() != null) {
                                mRecommendScrollListener.onScrollStateChanged(getRecyclerView(), getRecyclerView().getScrollState());
                            }
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onInactive() {

        if (mActive && getView() != null) {

            super.onInactive();

            if (mNewPostCountTipView != null) {
                mNewPostCountTipView.clearAnimation();
                mNewPostCountTipView.setVisibility(View.GONE);
            }

            EventDispatcher.remove(mCheckNewPostsCountEvent);
            getView().removeCallbacks(mHideNewPostsTipCount);
            getView().removeCallbacks(mRecommendInsertCallback);

            paused = true;
        }
    }

    // -------------------------------------------------------------------------------
    // task runnables

    Runnable mRecommendInsertCallback = new Runnable() {
        @Override
        public void run() {
            if (getRecyclerView() == null || mRecommendData == null) {
                return;
            }

            View view = getRecyclerView().getFirstShowView();
            if (view != null) {
                if (shouldGetRecommend()) {
                    insertRecommendViewHolder(view);
                } else {
                    mRecommendData = null;
                }
            }
        }
    };

    /**
     * With a pending recommendation and rows laid out, the idle state schedules the insert 500 ms
     * later. Any other scroll state cancels it, so the insert happens only after the list has
     * rested. After a pause, the list first returns to mLastActionPosition and the insert is
     * posted for the next frame.
     */
    RecyclerView.OnScrollListener mRecommendScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mRecommendData != null && getLayoutManager().getChildCount() > 0) {
                    if (needShowRecommendListOnResume) {
                        mLayoutManager.scrollToPositionWithOffset(mLastActionPosition, 0);
                        needShowRecommendListOnResume = false;
                        getView().post(mRecommendInsertCallback);
                    } else {
                        getView().postDelayed(mRecommendInsertCallback, 500);
                    }
                }
            } else {
                getView().removeCallbacks(mRecommendInsertCallback);
            }
        }
    };

    // -------------------------------------------------------------------------------
    // Others

    protected enum FragmentType {
        TYPE_POSTS,
        TYPE_FEEDS,
    }

    /**
     * Holds the Otto subscriptions so that registering the fragment's events does not depend on
     * the fragment's own methods.
     */
    private class EventHandler {

        @Subscribe
        public void onCategoryChanged(MostViralNavigationOptionFragment.NavigationEvent event) {
            toggleNavigation(false);

            if (!TextUtils.isEmpty(event.categoryId)) {
                mSelectedSortId = event.querySortId;
                mSelectedSortIcon = event.querySortIcon;

                mCategoryId = event.categoryId;
                updateCollection("feed", event.categoryId, event.querySortId);
                // Cancels any pending check so that at most one delayed check stays queued after
                // the switch.
                EventDispatcher.remove(mCheckNewPostsCountEvent);
                if (shouldGetRecommend()) {
                    mDataCollection.setNewPostCountListener(mNewPostsCountListener);
                    EventDispatcher.postOnMainThreadDelay(mCheckNewPostsCountEvent, CHECK_NEW_POST_TIME);
                }

                if (mFragmentType == FragmentType.TYPE_POSTS) {
                    mFeedSortIconView.setImageResource(event.querySortIcon);
                }

                mDataCollection.setRefreshCountListener(mRefreshCountListener);

                Bundle bundle = new Bundle();
                bundle.putString("page_name", getPageName());
                bundle.putString("sort_name", mSelectedSortId);
                StatisticsManager.getInstance().onEvent("refresh", bundle);

                preloadData();
            }
        }

        @Subscribe
        public void onFeedViewStyleChanged(ChangeStyleEvent event) {
            resetCollection();
            mItemFactory.clearCreators();
            mAdapter.cleanRegisterViewHolder();
            registerModel(mItemFactory);
            registerViewHolder(mAdapter);
            mAdapter.setCollection(getCollection());
            addCollectionObserver();
        }

        @Subscribe
        public void onCheckNewPostsCount(CheckNewPostsCountEvent event) {
            if (!paused && shouldCheckNewPostCount()) {
                checkNewPostsCount();
                EventDispatcher.postOnMainThreadDelay(mCheckNewPostsCountEvent, CHECK_NEW_POST_TIME);
            }
        }

    }

}
