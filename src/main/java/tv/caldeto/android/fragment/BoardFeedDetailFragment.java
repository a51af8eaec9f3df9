/*
 * Shows one board: a collapsing header with its cover, logo, name, post and follower counts and a
 * follow button, above ten swipeable tabs. The first eight tabs list the board's posts in
 * different orders, and the last two show its about page and its followers. Board data comes from
 * the fragment arguments or from a BoardModule fetch started in onCreate, and renderBoardData
 * copies the current mBoard into the views whenever it changes and the views exist. Editing the
 * cover or logo runs a permission check, the system image picker and the crop screen; the bus
 * subscriber then receives a CropImageEvent and uploads the file. View references live only from
 * onCreateView to onDestroyView, while the tab fragments, board state and bus subscription last
 * from onCreate to onDestroy.
 */
package tv.caldeto.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.CropImageEvent;
import tv.caldeto.android.event.PublishPostEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.BoardModule;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.PermissionUtils;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.view.AppBarStateChangeListener;

/**
 * The host is expected to be a HomeActivity, because onViewCreated casts getActivity() to register
 * for permission results. Every request and tab is keyed by mBoardId, and mBoard supplies what the
 * header shows.
 */
public class BoardFeedDetailFragment extends BasicToolbarFragment {

    /**
     * Tab positions, which must match the order in which initFragments adds fragments and titles.
     * Positions 0 to 7 hold PostsFragment instances and are cast to it directly; 8 and 9 are other
     * fragment types.
     */
    private static final int INDEX_POPULAR = 0;
    private static final int INDEX_NEWEST = 1;
    private static final int INDEX_RISING = 2;
    private static final int INDEX_MOST_VIRAL = 3;
    private static final int INDEX_MODERATOR_PICK = 4;
    private static final int INDEX_MOST_VOTED = 5;
    private static final int INDEX_CONTROVERSIAL = 6;
    private static final int INDEX_NO_VOTE = 7;
    private static final int INDEX_ABOUT = 8;
    private static final int INDEX_FOLLOWER = 9;

    /**
     * Image request codes go through onActivityResult, and permission request codes go through the
     * HomeActivity listener. The two sets reuse the values 1 and 2 without clashing because they
     * travel on separate channels.
     */
    private static final int REQUEST_CODE_IMAGE_EDIT_LOGO = 1;
    private static final int REQUEST_CODE_IMAGE_EDIT_BG = 2;
    private static final int REQUEST_CODE_PERMISSION_EDIT_LOGO = 1;
    private static final int REQUEST_CODE_PERMISSION_EDIT_BG = 2;
    public static final String BOARD_ARG = "board_arg";
    /**
     * When this key is present in the arguments, the pager opens on the Most Viral tab instead of
     * Popular.
     */
    public static final String EXTRA_MESSAGE_SRC = "message_src";
    /**
     * getTabView compares a tab title against these literals to decide which tab icon to remember
     * and which popup to open.
     */
    private final String MOST_VOTED = "Most Voted";
    private final String CONTROVERSIAL = "Controversial";
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private AppBarLayout mAppBarLayout;
    private TextView mBoardNameTextView, mPostNumTextView, mBoardLargeNameTextView;
    private RelativeLayout mRelativeLayout;
    /**
     * Icons inside the custom views of the Most Voted and Controversial tabs. They stay null until
     * getTabView records them, and the tab listener checks for that.
     */
    private ImageView mMostVotedTabIcon, mControversialTabIcon;
    private TextView mCheck;
    private ImageView mBackgroundImageView;
    private ViewPager mViewPager;
    private CircleImageView mLogoImageView;
    private View mEditBg, mEditLogo;
    /**
     * Mirrors the collapsed or expanded state reported by mStateChangeListener, so that
     * renderBoardData shows the small toolbar name or the large header to match.
     */
    private Boolean mAppbarIsClose = false;
    /**
     * Local file of the last cropped cover or logo awaiting or after upload. onViewCreated shows
     * it instead of the server image, and an upload error clears it.
     */
    private String mNewBgPath;
    private String mNewLogoPath;
    private ArrayList<FeedsFragment> mTabFragments = new ArrayList<>();
    private ArrayList<String> mBoardTabTitle = new ArrayList<>();
    private String mBoardId;
    private Board mBoard;
    private EventHandler mEventHandler;
    /**
     * Visibility of the toolbar name and the header, saved in onDestroyView so a recreated view
     * can restore them.
     */
    private boolean mBoardNameVisible;
    private boolean mBoardDetailVisible;
    /**
     * Only the first unfollow confirmed in this fragment instance asks for confirmation.
     * Cancelling the dialog keeps the flag true, so the next unfollow asks again.
     */
    private boolean mIsFirstUnFollowBoard = true;
    /**
     * Starts true and flips on every onViewCreated call.
     */
    private boolean mIsRecreateView = true;
    /**
     * Passed to the JS model callbacks, which turn responses into models; onCreate registers the
     * board feed type on it.
     */
    protected FeedItemFactory mItemFactory = new FeedItemFactory();
    /**
     * One of "list", "gallery" or "big". The value chooses the toolbar icon and is passed to every
     * post tab. onCreate replaces the default with the saved user setting.
     */
    private String mSelectedViewType = "gallery";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view style must be read before initFragments, because each tab fragment is built
        // with it.
        mSelectedViewType = UserSettings.getBoardViewStyle();
        // "query_arg" carries a bare board id. "extra_model" may carry a full Board; when that
        // Board has an id, the id overrides the bare one.
        mBoardId = getArguments().getString("query_arg");
        mBoard = (Board) getArguments().getSerializable("extra_model");

        if (mBoard != null && mBoard.getId() != null) {
            mBoardId = mBoard.getId();
        } else {
            // A Board without an id is dropped, so the header stays hidden until the fetch below
            // fills mBoard.
            mBoard = null;
        }

        // Tabs are created once per fragment instance, after mBoardId and mSelectedViewType are
        // final. The pager adapter and the view-type switch both index into this list.
        initFragments();

        // The board is fetched even when one came in the arguments, so counts, follow state and
        // permissions are refreshed.
        AppContext.getInstance().getJSModule(BoardModule.class)
                .getBoardInfo(mBoardId, ReactCallback.obtain(new JSModelCallback<Board>(mItemFactory) {

                    @Override
                    void success(Board board) {
                        // Replaces any passed-in board, then shows the follow button and redraws
                        // the header. renderBoardData returns early if no view exists yet.
                        mBoard = board;
                        mCheck.setVisibility(View.VISIBLE);
                        renderBoardData();
                        if (mBoard != null && mBoard.isFollowing()) {
                            // While a followed board is on screen, a PublishPostEvent carrying it
                            // is posted. onResume repeats this and onPause clears it with nulls.
                            EventDispatcher.post(new PublishPostEvent(mBoard, null));
                        }
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        // Returning false leaves the fetch error unhandled here, so the header
                        // keeps whatever board it already had.
                        return false;
                    }

                }));

        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());

        mEventHandler = new EventHandler();
        // Subscribes the inner EventHandler to the app's event bus so that crop results reach it.
        // onDestroy unregisters the same instance.
        EventDispatcher.register(mEventHandler);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated without a parent, so no layout params are taken from the container.
        View view = inflater.inflate(R.layout.fragment_board_feed_detail, null);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mBoardNameTextView = (TextView) mToolbar.findViewById(R.id.board_name);
        mPostNumTextView = (TextView) view.findViewById(R.id.post_count);
        mBoardLargeNameTextView = (TextView) view.findViewById(R.id.board_title);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.anime_root);
        mCheck = (TextView) view.findViewById(R.id.follow);
        mBackgroundImageView = (ImageView) view.findViewById(R.id.background);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab);
        mLogoImageView = (CircleImageView) view.findViewById(R.id.logo);
        mEditBg = view.findViewById(R.id.edit_bg);
        mEditLogo = view.findViewById(R.id.edit_logo);

        // The Most Voted and Controversial tab icons are enabled only while their own tab is
        // selected; every other selection disables both. This does nothing until getTabView has
        // stored both icons.
        mTabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (mControversialTabIcon != null && mMostVotedTabIcon != null) {
                            if (tab.getPosition() == INDEX_MOST_VOTED) {
                                mMostVotedTabIcon.setEnabled(true);
                                mControversialTabIcon.setEnabled(false);
                            } else if (tab.getPosition() == INDEX_CONTROVERSIAL) {
                                mMostVotedTabIcon.setEnabled(false);
                                mControversialTabIcon.setEnabled(true);
                            } else {
                                mControversialTabIcon.setEnabled(false);
                                mMostVotedTabIcon.setEnabled(false);
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that menus added by other fragments or by earlier calls do
        // not pile up.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_board, menu);

        // Item 0 of menu_board is the view-style toggle; its icon shows the current style. An
        // unknown style keeps the icon from the menu resource.
        switch (mSelectedViewType) {
            case "list":
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_list_view_white));
                break;
            case "gallery":
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_gallery_view_white));
                break;
            case "big":
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_magazine_view_white));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each tap moves to the next style in the cycle list, gallery, big, list. The new style is
        // saved and all eight post tabs are reloaded with the same parameters initFragments used.
        // The Most Voted and Controversial tabs therefore drop back to the "all" period, even if a
        // narrower range had been picked.
        if (item.getItemId() == R.id.list_view) {
            switch (mSelectedViewType) {
                case "list":
                    mSelectedViewType = "gallery";
                    UserSettings.saveBoardViewStyle("gallery");
                    item.setIcon(getResources().getDrawable(R.drawable.ic_gallery_view_white));

                    ((PostsFragment) mTabFragments.get(INDEX_POPULAR)).updateCollection("board", mBoardId, "popularity", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NEWEST)).updateCollection("board", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_RISING)).updateCollection("board", mBoardId, "rising", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VIRAL)).updateCollection("board_most_viral", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MODERATOR_PICK)).updateCollection("board_moderator_pick_post", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VOTED)).updateCollection("most_voted", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_CONTROVERSIAL)).updateCollection("controversial", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NO_VOTE)).updateCollection("no_vote", mBoardId, "newest", null, mSelectedViewType);

                    break;
                case "gallery":
                    mSelectedViewType = "big";
                    UserSettings.saveBoardViewStyle("big");
                    item.setIcon(getResources().getDrawable(R.drawable.ic_magazine_view_white));

                    ((PostsFragment) mTabFragments.get(INDEX_POPULAR)).updateCollection("board", mBoardId, "popularity", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NEWEST)).updateCollection("board", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_RISING)).updateCollection("board", mBoardId, "rising", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VIRAL)).updateCollection("board_most_viral", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MODERATOR_PICK)).updateCollection("board_moderator_pick_post", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VOTED)).updateCollection("most_voted", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_CONTROVERSIAL)).updateCollection("controversial", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NO_VOTE)).updateCollection("no_vote", mBoardId, "newest", null, mSelectedViewType);
                    break;
                case "big":
                    mSelectedViewType = "list";
                    UserSettings.saveBoardViewStyle("list");
                    item.setIcon(getResources().getDrawable(R.drawable.ic_list_view_white));

                    ((PostsFragment) mTabFragments.get(INDEX_POPULAR)).updateCollection("board", mBoardId, "popularity", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NEWEST)).updateCollection("board", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_RISING)).updateCollection("board", mBoardId, "rising", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VIRAL)).updateCollection("board_most_viral", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MODERATOR_PICK)).updateCollection("board_moderator_pick_post", mBoardId, "newest", null, mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_MOST_VOTED)).updateCollection("most_voted", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_CONTROVERSIAL)).updateCollection("controversial", mBoardId, null, "all", mSelectedViewType);
                    ((PostsFragment) mTabFragments.get(INDEX_NO_VOTE)).updateCollection("no_vote", mBoardId, "newest", null, mSelectedViewType);
                    break;
                default:
                    break;
            }
        }
        // Every item is also passed to the base class, including the toggle already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        View.OnClickListener clickListener = createClickListener();

        // Without a board there is nothing to follow yet. The fetch success callback makes the
        // button visible again.
        if (mBoard == null) {
            mCheck.setVisibility(View.GONE);
        }

        mAppBarLayout.addOnOffsetChangedListener(mStateChangeListener);

        // When the flag ends up true, the visibility that onDestroyView saved is applied again.
        mIsRecreateView = !mIsRecreateView;
        if (mIsRecreateView) {
            if (mBoardNameVisible) {
                mBoardNameTextView.setVisibility(View.VISIBLE);
            }
            if (mBoardDetailVisible) {
                mRelativeLayout.setVisibility(View.VISIBLE);
            }
        }

        mCheck.setOnClickListener(clickListener);
        mEditLogo.setOnClickListener(clickListener);
        mEditBg.setOnClickListener(clickListener);


        // The adapter is set before setupWithViewPager, because TabLayout builds its tabs from the
        // adapter's page titles. Child fragment manager keeps the tab fragments owned by this
        // fragment.
        mViewPager.setAdapter(new BoardTabPagerAdapter(getChildFragmentManager()));

        mTabLayout.setupWithViewPager(mViewPager);

        // The custom tab views can only be attached after setupWithViewPager has created the tabs.
        // getTabView records each tab's icon as a side effect.
        mTabLayout.getTabAt(INDEX_MOST_VOTED).setCustomView(getTabView(getString(R.string.board_title_most_voted)));
        mTabLayout.getTabAt(INDEX_CONTROVERSIAL).setCustomView(getTabView(getString(R.string.board_title_controversial)));

        // The title is cleared so the toolbar shows no text until the app bar collapses and
        // mStateChangeListener sets the board name.
        mToolbar.setTitle(null);

        setToolBar(mToolbar);

        // Covers the case where the board was already known, either from the arguments or from a
        // fetch that finished before this view existed.
        renderBoardData();

        if (getArguments() != null && getArguments().containsKey(EXTRA_MESSAGE_SRC)) {
            mViewPager.setCurrentItem(INDEX_MOST_VIRAL);
        }

        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // Only the Popular tab gets this wrapper listener. Tapping an announcement item removes it
        // from the list and tells BoardModule it was deleted for this board. Every tap,
        // announcements included, is then passed to the fragment's own original listener.
        final PostsFragment postsFragment = (PostsFragment) mTabFragments.get(INDEX_POPULAR);

        postsFragment.setOnItemClickListener(new CollectionItemViewHolder.OnItemClickListener<Object>() {
            @Override
            public void onItemClick(CollectionItemViewHolder itemView, View view, Object feedItemData, String object) {
                switch (itemView.getItemViewType()) {
                    case FeedItem.Type.FEED_BOARD_ANNOUNCEMENT:
                        postsFragment.getCollection().remove(itemView.getItemModel());
                        AppContext.getInstance().getJSModule(BoardModule.class).updateAnnouncementBoardDelete(mBoardId);
                        break;
                }
                postsFragment.mInitItemClickListener.onItemClick(itemView, view, feedItemData, object);
            }
        });

        // A crop uploaded or pending before the view was recreated is shown from its local file,
        // so the old server image does not reappear.
        if (!TextUtils.isEmpty(mNewLogoPath)) {
            ImageUtils.setImage(mLogoImageView, new File(mNewLogoPath));
        }

        if (!TextUtils.isEmpty(mNewBgPath)) {
            ImageUtils.setImage(mBackgroundImageView, new File(mNewBgPath));
        }

        ((HomeActivity) getActivity()).setRequestPermissionsResultListener(new HomeActivity.RequestPermissionsResultListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {

                // Permissions and results are parallel arrays. Only a granted
                // WRITE_EXTERNAL_STORAGE opens the picker, and the request code sent with the
                // permission request decides whether the picked image is for the cover or the
                // logo.
                for (int i = 0; i < grantResult.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {

                            if (requestCode == REQUEST_CODE_PERMISSION_EDIT_BG) {
                                Intent intentEditBg = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intentEditBg, REQUEST_CODE_IMAGE_EDIT_BG);
                            } else if (requestCode == REQUEST_CODE_PERMISSION_EDIT_LOGO) {
                                Intent intentEditLogo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intentEditLogo, REQUEST_CODE_IMAGE_EDIT_LOGO);
                            }
                        }
                    }
                }
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the tab fragment at the pager's current position, or null when the position falls
     * outside the list.
     */
    protected FeedsFragment getCurrentFragment() {
        final int index = mViewPager.getCurrentItem();
        return (index >= 0 && index < mTabFragments.size()) ? mTabFragments.get(index) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts the board again each time the fragment returns to the foreground, so it is
        // republished after onPause cleared it.
        if (mBoard != null && mBoard.isFollowing()) {
            EventDispatcher.post(new PublishPostEvent(mBoard, null));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An event carrying nulls replaces the board posted while this screen was visible.
        EventDispatcher.post(new PublishPostEvent(null, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tab lists and the bus subscription end here, after the view has already been
        // destroyed.
        mBoardTabTitle = null;
        mTabFragments = null;
        EventDispatcher.unregister(mEventHandler);
        mEventHandler = null;
    }

    /**
     * Redraws the whole header from mBoard. A null mViewPager shows that no view exists, since
     * onDestroyView nulls it. Calling this again after any change to mBoard is how follow counts
     * and button state refresh.
     */
    private void renderBoardData() {

        if (mBoard == null || mViewPager == null) {
            return;
        }

        // Adds grouping separators every three digits. For example, a post count of 1234567
        // becomes "1,234,567" and 12345678 becomes "12,345,678".
        DecimalFormat formatter = new DecimalFormat("#,###,###");

        mPostNumTextView.setText(String.format(getResources().getString(R.string.board_post_follow_text),
                formatter.format(mBoard.getPostCount()),
                formatter.format(mBoard.getFollowCount())));

        mBoardNameTextView.setText(mBoard.getName());
        mBoardLargeNameTextView.setText(mBoard.getName());

        // Uses the last app bar state so a redraw does not show the large header while the bar is
        // collapsed.
        mBoardNameTextView.setVisibility(mAppbarIsClose ? View.VISIBLE : View.GONE);
        mRelativeLayout.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);

        ImageUtils.setImage(mBackgroundImageView, mBoard.getCover(), ImageUtils.ImageSize.BIG);

        ImageUtils.setImage(mLogoImageView,
                mBoard.getLogo(), ImageUtils.ImageSize.ICON,
                R.drawable.head_default,
                R.drawable.head_default);

        // The button's selected state doubles as the follow state that the click handler reads.
        if (mBoard.isFollowing()) {
            setButtonselect(true);
        } else {
            setButtonselect(false);
        }

        // The edit buttons appear only when the board's permission value grants the cover or logo
        // update right.
        mEditBg.setVisibility(PermissionUtils.getPermission(mBoard.getPermission(), PermissionUtils.ManagementPermission.UPDATE_COVER) ? View.VISIBLE : View.GONE);
        mEditLogo.setVisibility(PermissionUtils.getPermission(mBoard.getPermission(), PermissionUtils.ManagementPermission.UPDATE_LOGO) ? View.VISIBLE : View.GONE);
    }

    /**
     * Styles the follow button in one of two states. "Following" uses a plain font, the secondary
     * colour and no icon. "Follow" uses a medium font and a white-tinted plus icon on its left.
     */
    private void setButtonselect(Boolean isSelected) {

        mCheck.setVisibility(View.VISIBLE);
        if (isSelected) {

            mCheck.setVisibility(View.VISIBLE);
            mCheck.setText(getResources().getString(R.string.item_button_following));
            mCheck.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mCheck.setTextColor(ContextCompat.getColor(mCheck.getContext(), R.color.button_following_second));
            mCheck.setSelected(true);
            mCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else {
            mCheck.setText(getResources().getString(R.string.item_button_follow));
            mCheck.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mCheck.setTextColor(ContextCompat.getColor(mCheck.getContext(), R.color.button_follow));
            mCheck.setSelected(false);
            int tintColor = ContextCompat.getColor(mCheck.getContext(), R.color.white);
            Drawable drawable = ContextCompat.getDrawable(mCheck.getContext(), R.drawable.ic_add_8px);
            // Wrapping and then mutating tints only this drawable instance, not other users of the
            // same resource. setBounds is needed because setCompoundDrawables uses the drawable's
            // own bounds rather than its intrinsic size.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), tintColor);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mCheck.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Serves the tab fragments and titles by position from the two parallel lists built in
     * initFragments, so their order decides which tab is which.
     */
    private class BoardTabPagerAdapter extends FragmentPagerAdapter {

        public BoardTabPagerAdapter(FragmentManager fm) {super(fm);}

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }


        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mBoardTabTitle.get(position);
        }
    }

    /**
     * Builds ten fragments and ten titles in the same order as the INDEX_ constants. Post tabs get
     * a collection type, the board id, and either a sort order or, for Most Voted and
     * Controversial, a time period starting at "all". Changing the order here means changing those
     * constants and the casts that rely on them.
     */
    public void initFragments() {

        mTabFragments = new ArrayList<>();
        mTabFragments.add(PostsFragment.newInstance("board", mBoardId, "popularity", null, mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("board", mBoardId, "newest", null, mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("board", mBoardId, "rising", null, mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("board_most_viral", mBoardId, "newest", null, mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("board_moderator_pick_post", mBoardId, "newest", null, mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("most_voted", mBoardId, null, "all", mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("controversial", mBoardId, null, "all", mSelectedViewType));
        mTabFragments.add(PostsFragment.newInstance("no_vote", mBoardId, "newest", null, mSelectedViewType));
        mTabFragments.add(BoardAboutFragment.newInstance(mBoardId));
        mTabFragments.add(BoardFollowerFragment.newInstance(mBoardId));

        mBoardTabTitle = new ArrayList<>();
        mBoardTabTitle.add(getString(R.string.board_title_popular));
        mBoardTabTitle.add(getString(R.string.board_title_new));
        mBoardTabTitle.add(getString(R.string.board_title_rising));
        mBoardTabTitle.add(getString(R.string.board_title_most_viral));
        mBoardTabTitle.add(getString(R.string.board_title_moderator_pick));
        mBoardTabTitle.add(getString(R.string.board_title_most_voted));
        mBoardTabTitle.add(getString(R.string.board_title_controversial));
        mBoardTabTitle.add(getString(R.string.board_title_no_vote));
        mBoardTabTitle.add(getString(R.string.board_title_about));
        mBoardTabTitle.add(getString(R.string.board_title_follower));
    }

    /**
     * One listener serves the cover edit button, the logo edit button and the follow button, and
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_bg:
                        // With write access the system picker opens at once. Otherwise a dialog
                        // explains the need. Confirming requests the permission with the cover
                        // code, and the HomeActivity listener opens the picker once the permission
                        // is granted.
                        if (SysUtils.hasWriteExternalPermission(getContext())) {
                            Intent intentEditBg = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentEditBg, REQUEST_CODE_IMAGE_EDIT_BG);
                        } else {
                            SCDialogFragment.showDialog(
                                    getContext(),
                                    R.drawable.ic_dialog_error,
                                    getString(R.string.dialog_notice),
                                    getString(R.string.dialog_content_permission),
                                    getString(R.string.dialog_button_text_ok),
                                    getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.confirm:
                                                    dialog.dismiss();
                                                    SysUtils.requestWriteExternalPermission(getActivity(), REQUEST_CODE_PERMISSION_EDIT_BG);
                                                    break;
                                                case R.id.cancel:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        break;
                    case R.id.edit_logo:
                        // Same flow as the cover button, with the logo request codes, so the
                        // picked image is later cropped in logo mode.
                        if (SysUtils.hasWriteExternalPermission(getContext())) {
                            Intent intentEditLogo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentEditLogo, REQUEST_CODE_IMAGE_EDIT_LOGO);
                        } else {
                            SCDialogFragment.showDialog(
                                    getContext(),
                                    R.drawable.ic_dialog_error,
                                    getString(R.string.dialog_notice),
                                    getString(R.string.dialog_content_permission),
                                    getString(R.string.dialog_button_text_ok),
                                    getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            switch (view.getId()) {
                                                case R.id.confirm:
                                                    dialog.dismiss();
                                                    SysUtils.requestWriteExternalPermission(getActivity(), REQUEST_CODE_PERMISSION_EDIT_LOGO);
                                                    break;
                                                case R.id.cancel:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        break;
                    case R.id.follow:
                        // Does nothing until a board is loaded. A selected button means the user
                        // follows the board, so a tap unfollows it; otherwise a tap follows it.
                        if (mBoard != null) {
                            if (mCheck.isSelected()) {
                                if (mIsFirstUnFollowBoard) {
                                    SCDialogFragment.showDialog(
                                            getActivity(),
                                            R.drawable.ic_dialog_error,
                                            getString(R.string.dialog_title_board_unfollow),
                                            String.format(getString(R.string.dialog_content_board_unfollow), mBoard.getName()),
                                            getString(R.string.dialog_save_board_unfollow),
                                            getString(R.string.cancel),
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    switch (view.getId()) {
                                                        case R.id.confirm:
                                                            followBoard(false);
                                                            mIsFirstUnFollowBoard = false;
                                                            dialog.dismiss();
                                                            break;
                                                        case R.id.cancel:
                                                            dialog.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                } else {
                                    followBoard(false);
                                }
                            } else {
                                followBoard(true);
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image URI goes to the crop screen in the logo or the cover crop mode,
        // matching EventHandler. The cropped file comes back as a CropImageEvent. Cancelled picks
        // or empty results do nothing.
        if (requestCode == REQUEST_CODE_IMAGE_EDIT_LOGO && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = new Bundle();
            bundle.putString(CropImageFragment.KEY_IMAGE_URI, data.getData().toString());
            bundle.putInt(CropImageFragment.KEY_CROP_MODE, CropImageFragment.CROP_MODE_BOARD_LOGO);
            JumpHelper.replaceFragment(getContext(), CropImageFragment.class, bundle);

        } else if (requestCode == REQUEST_CODE_IMAGE_EDIT_BG && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = new Bundle();
            bundle.putString(CropImageFragment.KEY_IMAGE_URI, data.getData().toString());
            bundle.putInt(CropImageFragment.KEY_CROP_MODE, CropImageFragment.CROP_MODE_BOARD_BG);
            JumpHelper.replaceFragment(getContext(), CropImageFragment.class, bundle);
        }
    }

    /**
     * Uploads a cropped cover file. On error the pending local path is dropped and the server
     * cover is shown again. Returning false leaves the error unhandled here.
     */
    void updateCover(String path) {
        AppContext.getInstance().getJSModule(BoardModule.class).updateBoardCover(mBoard.getId(), path,
                ReactCallback.obtain(new JSModelCallback<FeedItem>(mItemFactory) {

                    @Override
                    void success(FeedItem board) {
                        // mBoard's cover is not updated on success; the local file stays on screen
                        // through mNewBgPath.
                        SCToastUtils.showToast("Update success.");
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        mNewBgPath = null;
                        ImageUtils.setImage(mBackgroundImageView, mBoard.getCover(), ImageUtils.ImageSize.BIG);
                        return false;
                    }

                }));
    }

    /**
     * Uploads a cropped logo file, with the same error fallback as updateCover: the local path is
     * cleared and the server logo is reloaded with the default head image.
     */
    void updateLogo(String path) {
        AppContext.getInstance().getJSModule(BoardModule.class).updateBoardLogo(mBoard.getId(), path,
                ReactCallback.obtain(new JSModelCallback<FeedItem>(mItemFactory) {

                    @Override
                    void success(FeedItem board) {
                        SCToastUtils.showToast("Update success.");
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                        mNewLogoPath = null;
                        ImageUtils.setImage(mLogoImageView, mBoard.getLogo(),
                                ImageUtils.ImageSize.ICON,
                                R.drawable.head_default,
                                R.drawable.head_default);
                        return false;
                    }

                }));
    }

    /**
     * Sends a follow or unfollow request. Only on success is the local board changed, its follow
     * count moved by one and the header redrawn. For example, 10 followers becomes 11 on follow,
     * and that also flips the button's state.
     */
    void followBoard(Boolean isFollow) {
        if (isFollow) {
            AppContext.getInstance().getJSModule(DashboardModule.class)
                    .followBoard(mBoard.getId(), ReactCallback.obtain(new JSCallback() {
                        @Override
                        void success(ReactObject reactObject) {
                            mBoard.setFollowing(true);
                            mBoard.setFollowCount(mBoard.getFollowCount() + 1);
                            renderBoardData();
                        }

                        @Override
                        boolean error(ReactCallback.ErrorInfo errorInfo) {
                            boolean handled = false;
                            // A fake-user error code opens the login dialog and marks the error as
                            // handled. Any other error is returned as unhandled.
                            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                LoginDialogFragment.show("board", getFragmentManager());
                                handled = true;
                            }
                            return handled;
                        }

                    }));
        } else {
            AppContext.getInstance().getJSModule(DashboardModule.class)
                    .unfollowBoard(mBoard.getId(), ReactCallback.obtain(new JSCallback() {
                        @Override
                        void success(ReactObject reactObject) {
                            mBoard.setFollowing(false);
                            mBoard.setFollowCount(mBoard.getFollowCount() - 1);
                            renderBoardData();
                        }

                        @Override
                        boolean error(ReactCallback.ErrorInfo errorInfo) {
                            boolean handled = false;
                            if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                LoginDialogFragment.show("board", getFragmentManager());
                                handled = true;
                            }
                            return handled;
                        }

                    }));
        }
    }

    /**
     * Builds the custom view for a ranked tab. Its icon starts disabled; the tab listener enables
     * it while the tab is selected, and tapping it opens a time-range popup.
     */
    View getTabView(final String tabName) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_rank, null);
        TextView textView = (TextView) view.findViewById(R.id.tab_name);
        textView.setText(tabName);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.icon);
        tabIcon.setEnabled(false);

        int position = -1;

        // The icon is recorded only when the title equals one of the two literals. For any other
        // title no field is set, and the click handler below matches no case.
        switch (tabName) {
            case MOST_VOTED:
                position = 0;
                break;
            case CONTROVERSIAL:
                position = 1;
                break;
        }

        switch (position) {
            case 0:
                mMostVotedTabIcon = tabIcon;
                break;
            case 1:
                mControversialTabIcon = tabIcon;
                break;
        }

        tabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (tabName) {
                    case MOST_VOTED:
                        // Both popups inflate menu_most_voted. Each item reloads this tab with one
                        // period: hour, day, week, month or all. The current view style is kept.
                        PopupMenu mostVotedpopupMenu = new PopupMenu(
                                new ContextThemeWrapper(getContext(), R.style.AppTheme_AppBarOverlay)
                                , v);
                        mostVotedpopupMenu.getMenuInflater().inflate(R.menu.menu_most_voted, mostVotedpopupMenu.getMenu());
                        mostVotedpopupMenu.show();
                        mostVotedpopupMenu.setOnMenuItemClickListener(
                                new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        PostsFragment fragment = (PostsFragment) mTabFragments.get(INDEX_MOST_VOTED);
                                        switch (item.getItemId()) {
                                            case R.id.last_hour:
                                                fragment.updateCollection("most_voted", mBoardId, null, "hour", mSelectedViewType);
                                                break;
                                            case R.id.last_24_hour:
                                                fragment.updateCollection("most_voted", mBoardId, null, "day", mSelectedViewType);
                                                break;
                                            case R.id.last_7_days:
                                                fragment.updateCollection("most_voted", mBoardId, null, "week", mSelectedViewType);
                                                break;
                                            case R.id.last_month:
                                                fragment.updateCollection("most_voted", mBoardId, null, "month", mSelectedViewType);
                                                break;
                                            case R.id.all_time:
                                                fragment.updateCollection("most_voted", mBoardId, null, "all", mSelectedViewType);
                                                break;
                                            default:
                                                break;
                                        }
                                        // Returning true marks every item click as consumed,
                                        // including ids the switch ignores.
                                        return true;
                                    }
                                });

                        mostVotedpopupMenu.setOnDismissListener(
                                new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {

                                    }
                                });

                        break;
                    case CONTROVERSIAL:
                        // The Controversial popup reuses the Most Voted menu and its periods, but
                        // reloads the Controversial tab with the "controversial" collection type.
                        PopupMenu popupMenu = new PopupMenu(
                                new ContextThemeWrapper(getContext(), R.style.AppTheme_AppBarOverlay)
                                , v);
                        popupMenu.getMenuInflater().inflate(R.menu.menu_most_voted, popupMenu.getMenu());
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(
                                new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        PostsFragment fragment = (PostsFragment) mTabFragments.get(INDEX_CONTROVERSIAL);
                                        switch (item.getItemId()) {
                                            case R.id.last_hour:
                                                fragment.updateCollection("controversial", mBoardId, null, "hour", mSelectedViewType);
                                                break;
                                            case R.id.last_24_hour:
                                                fragment.updateCollection("controversial", mBoardId, null, "day", mSelectedViewType);
                                                break;
                                            case R.id.last_7_days:
                                                fragment.updateCollection("controversial", mBoardId, null, "week", mSelectedViewType);
                                                break;
                                            case R.id.last_month:
                                                fragment.updateCollection("controversial", mBoardId, null, "month", mSelectedViewType);
                                                break;
                                            case R.id.all_time:
                                                fragment.updateCollection("controversial", mBoardId, null, "all", mSelectedViewType);
                                                break;
                                            default:
                                                break;
                                        }
                                        return true;
                                    }
                                });

                        popupMenu.setOnDismissListener(
                                new PopupMenu.OnDismissListener() {
                                    @Override
                                    public void onDismiss(PopupMenu menu) {

                                    }
                                });
                        break;

                }
            }
        });
        return view;
    }

    /**
     * Bus subscriber that receives results from the crop screen. The crop mode tells logo from
     * cover, matching the mode onActivityResult passed in. Registered in onCreate and unregistered
     * in onDestroy.
     */
    private class EventHandler {

        @Subscribe
        public void cropImage(CropImageEvent event) {

            if (event.getCropMode() == CropImageFragment.CROP_MODE_BOARD_LOGO) {
                // Before a new crop is stored, the file from the previous crop is deleted and its
                // path cleared. The new path is then kept for display and uploaded.
                if (!TextUtils.isEmpty(mNewLogoPath)) {
                    File file = new File(mNewLogoPath);
                    if (file != null && file.exists()) {
                    }
                    file.delete();
                    mNewLogoPath = null;
                }
                mNewLogoPath = event.getCropImagePath();
                updateLogo(mNewLogoPath);
            } else if (event.getCropMode() == CropImageFragment.CROP_MODE_BOARD_BG) {

                // Same replacement as for the logo, applied to the cover path and followed by a
                // cover upload.
                if (!TextUtils.isEmpty(mNewBgPath)) {
                    File file = new File(mNewBgPath);
                    if (file != null && file.exists()) {
                    }
                    file.delete();
                    mNewBgPath = null;
                }
                mNewBgPath = event.getCropImagePath();
                updateCover(mNewBgPath);
            }
        }

    }

    /**
     * Fades the header as the app bar collapses and switches between the large header and the
     * toolbar name at the two end states.
     */
    AppBarStateChangeListener mStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);

            final int toolBarHeight = mToolbar.getMeasuredHeight();
            final int appBarHeight = appBarLayout.getMeasuredHeight();

            // verticalOffset runs from 0 when fully expanded down to minus the collapsible range.
            // For example, with an app bar of 600 px and a toolbar of 150 px, an offset of 0 gives
            // (600-150+0)/450 = 1, -225 gives 0.5 and -450 gives 0.
            final Float alpha = (float) (appBarHeight - toolBarHeight + verticalOffset) / (float) (appBarHeight - toolBarHeight);
            mRelativeLayout.setAlpha(alpha);
        }

        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state == State.EXPANDED) {
                mBoardNameTextView.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);
                mAppbarIsClose = false;
            } else if (state == State.COLLAPSED) {
                mBoardNameTextView.setVisibility(View.VISIBLE);
                mRelativeLayout.setVisibility(View.GONE);

                // The toolbar title is set only once a board is loaded. The stored state lets
                // renderBoardData keep this layout on later redraws.
                if (mBoard != null) mToolbar.setTitle(mBoard.getName());
                mAppbarIsClose = true;
            }
        }
    };

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        // Once a swipe goes idle or starts a drag, but not while it settles, the current tab is
        // told to sync its active state. The About and Follower tabs are not PostsFragment
        // instances and are skipped.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state != ViewPager.SCROLL_STATE_SETTLING) {
                FeedsFragment fragment = getCurrentFragment();
                if (fragment != null && fragment instanceof PostsFragment) {
                    PostsFragment postsFragment = (PostsFragment) fragment;
                    postsFragment.syncActiveStatus();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Visibility is saved before the views are dropped, for onViewCreated to restore. The
        // listeners are removed because the app bar and pager go away with the view.
        mBoardDetailVisible = mRelativeLayout.getVisibility() == View.VISIBLE;
        mBoardNameVisible = mBoardNameTextView.getVisibility() == View.VISIBLE;
        mAppBarLayout.removeOnOffsetChangedListener(mStateChangeListener);
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        // Nulling mViewPager is what makes renderBoardData skip its work until a new view is
        // created.
        mToolbar = null;
        mTabLayout = null;
        mAppBarLayout = null;
        mPostNumTextView = null;
        mRelativeLayout = null;
        mCheck = null;
        mBackgroundImageView = null;
        mViewPager = null;
        mLogoImageView = null;
        mEditLogo = null;
        mEditBg = null;
        mBoardNameTextView = null;
        mBoardLargeNameTextView = null;

        super.onDestroyView();
    }
}
