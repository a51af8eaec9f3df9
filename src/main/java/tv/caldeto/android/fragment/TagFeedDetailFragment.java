/*
 * Shows the post feed for one tag under a collapsing app bar, with the tag's name, post and
 * follower counts, cover image, a follow button and a sort menu. The arguments carry the tag id
 * and optionally a serialized Tag. onCreate always asks DashboardModule for the tag, and the
 * success callback stores the result, posts it in a PublishPostEvent and calls renderTag.
 * renderTag draws only once both the tag and the views exist, so it is called from onViewCreated
 * and again after the fetch or a follow change completes. The app bar listener keeps
 * mAppbarIsClose current so that a later redraw shows whichever header matches the bar's state.
 */
package tv.caldeto.android.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.event.PublishPostEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.view.AppBarStateChangeListener;

public class TagFeedDetailFragment extends PostsFragment {

    private RelativeLayout mRelativeLayout;

    private Toolbar mToolbar;

    private AppBarLayout mAppBarLayout;

    private TextView mPostNumTextView;

    private TextView mTagLargeNameTextView;

    private TextView mSortInfoView;

    private TextView mTagNameTextView;

    private TextView mCheck;

    private Tag mTag;

    private ImageView mBackgroundImageView;

    private View.OnClickListener mClickListener;

    /**
     * Starts true and becomes false only after the user confirms an unfollow in the dialog, so
     * later unfollows skip the dialog for the life of this fragment instance.
     */
    private boolean mIsFirstUnFollowTag = true;

    /**
     * Stores only the id, so mTag stays null and the header stays empty until the fetch in
     * onCreate returns; the sort argument starts as "newest", matching mSelectedSortId.
     */
    public static TagFeedDetailFragment newInstance(String id) {
        TagFeedDetailFragment f = new TagFeedDetailFragment();
        Bundle b = new Bundle();
        b.putString("query_type", "tag");
        b.putString("query_arg", id);
        b.putString("query_sort", "newest");
        f.setArguments(b);
        return f;
    }

    /**
     * Also stores the Tag itself, so renderTag can draw the header from it before the fetch
     * finishes; tag must not be null because its id is read here.
     */
    public static TagFeedDetailFragment newInstance(Tag tag) {
        TagFeedDetailFragment f = new TagFeedDetailFragment();
        Bundle b = new Bundle();
        b.putString("query_arg", tag.getId());
        b.putString("query_type", "tag");
        b.putString("query_sort", "newest");
        b.putSerializable("extra_model", tag);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the id argument; a passed Tag that has an id overrides it, and a Tag without
        // an id is dropped, so renderTag will not draw it.
        String tagID = getArguments().getString("query_arg");

        mTag = (Tag) getArguments().getSerializable("extra_model");
        if (mTag != null && mTag.getId() != null) {
            tagID = mTag.getId();
        } else {
            mTag = null;
        }

        // The fetch runs even when a Tag was passed, so counts and follow state are refreshed, and
        // the returned model replaces mTag.
        AppContext.getInstance().getJSModule(DashboardModule.class).getTag(
                tagID, ReactCallback.obtain(new JSModelCallback<Tag>(mItemFactory) {
                    @Override
                    void success(Tag model) {
                        mTag = model;
                        EventDispatcher.post(new PublishPostEvent(null, mTag));
                        renderTag();
                    }

                    @Override
                    boolean error(ReactCallback.ErrorInfo error) {
                        return false;
                    }

                }));
    }

    private void renderTag() {
        // The fetch can complete before onCreateView or after the views are released, so nothing
        // is drawn unless the tag and mRecyclerView are both non-null.
        if (mTag != null && mRecyclerView != null) {
            // Groups digits with the default locale's separator, e.g. a post count of 1234567 is
            // shown as 1,234,567 in an English locale.
            DecimalFormat decFormat = new DecimalFormat("#,###,###");
            mPostNumTextView.setText(String.format(getResources().getString(R.string.board_post_follow_text),
                    decFormat.format(mTag.getPostCount()), decFormat.format(mTag.getFollowCount())));

            mTagNameTextView.setText(mTag.getName());
            mTagLargeNameTextView.setText(mTag.getName());
            // Follows the last app bar state, so a redraw while the bar is collapsed keeps the
            // toolbar name visible and the large header hidden.
            mTagNameTextView.setVisibility(mAppbarIsClose ? View.VISIBLE : View.GONE);
            mRelativeLayout.setVisibility(mAppbarIsClose ? View.GONE : View.VISIBLE);

            // Besides styling the button, this sets its selected flag, which the click listener
            // reads to choose between follow and unfollow.
            if (mTag.isFollowing()) {
                setButtonselect(true);
            } else {
                setButtonselect(false);
            }

            ImageUtils.setImage(mBackgroundImageView, mTag.getCover(), ImageUtils.ImageSize.BIG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tag_feed_detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mAppBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mTagNameTextView = (TextView) mToolbar.findViewById(R.id.tag_name);
        mPostNumTextView = (TextView) v.findViewById(R.id.post_count);
        mTagLargeNameTextView = (TextView) v.findViewById(R.id.tag_title);
        mSortInfoView = (TextView) v.findViewById(R.id.sort_info);
        mRelativeLayout = (RelativeLayout) v.findViewById(R.id.anime_root);
        mCheck = (TextView) v.findViewById(R.id.follow);
        mBackgroundImageView = (ImageView) v.findViewById(R.id.background);
        mClickListener = createClickListener();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in onViewCreated, so each created view registers the listener exactly
        // once.
        mAppBarLayout.removeOnOffsetChangedListener(mStateChangeListener);
        mTagNameTextView = null;
        mToolbar = null;
        mAppBarLayout = null;
        mPostNumTextView = null;
        mTagLargeNameTextView = null;
        mSortInfoView = null;
        mRelativeLayout = null;
        mBackgroundImageView = null;
    }

    /**
     * True after the bar reports COLLAPSED and false after EXPANDED; any other state leaves it
     * unchanged.
     */
    private Boolean mAppbarIsClose = false;
    AppBarStateChangeListener mStateChangeListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state == State.EXPANDED) {
                mTagNameTextView.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.VISIBLE);
                mAppbarIsClose = false;
            } else if (state == State.COLLAPSED) {
                mTagNameTextView.setVisibility(View.VISIBLE);
                mRelativeLayout.setVisibility(View.GONE);
                mAppbarIsClose = true;
            }
        }
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);

            // Skipped once the views are released, because the alpha step below needs the toolbar
            // and header.
            if (mToolbar != null) {

                int toolBarHeight = mToolbar.getMeasuredHeight();
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses, so the header fades out over the scroll range. E.g. with an app bar
                // of 300 and a toolbar of 100: an offset of 0 gives 200/200 = 1, an offset of -100
                // gives 0.5, and an offset of -200 gives 0.
                Float alpha = (float)(verticalOffset + appBarHeight - toolBarHeight) / (float)(appBarHeight - toolBarHeight);
                mRelativeLayout.setAlpha(alpha);
            }
        };
    };

    /**
     * Starts at newest to match the "newest" sort set in the arguments; it is not saved, so a
     * recreated fragment starts at newest again.
     */
    private int mSelectedSortId = R.id.sort_newest;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAppBarLayout.addOnOffsetChangedListener(mStateChangeListener);

        // Shows the label of the sort in effect when the view is built.
        mSortInfoView.setText(mSelectedSortId == R.id.sort_popular ?
                R.string.menu_sort_popularity : R.string.feed_sort_newest);

        mToolbar.setTitle(null);
        mToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_sort));

        setToolBar(mToolbar);
        mCheck.setOnClickListener(mClickListener);
        // Runs before super.onViewCreated, so a Tag passed in the arguments fills the header as
        // soon as the view appears.
        renderTag();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTag != null) {
            // Republishes the current tag each time the fragment returns to the foreground;
            // onPause posts an event with both values null.
            EventDispatcher.post(new PublishPostEvent(null, mTag));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventDispatcher.post(new PublishPostEvent(null, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void registerModel(FeedItemFactory f) {
        super.registerModel(f);
        // Adds tag and board feed item types on top of the ones PostsFragment registers.
        f.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        f.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_posts_def, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing the sort already in effect consumes the click without reloading and without
        // calling super.
        if (mSelectedSortId == item.getItemId()) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.sort_newest:
                    mSelectedSortId = R.id.sort_newest;
                    mSortInfoView.setText(R.string.menu_sort_newest);
                    // Reloads with the original query type and tag id from the arguments and only
                    // the sort value changed.
                    updateCollection(getArguments().getString("query_type"),
                            getArguments().getString("query_arg"), "newest", null, null);
                    break;
                case R.id.sort_popular:
                    mSelectedSortId = R.id.sort_popular;
                    mSortInfoView.setText(R.string.menu_sort_popularity);
                    updateCollection(getArguments().getString("query_type"),
                            getArguments().getString("query_arg"), "popularity", null, null);
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Takes its input from renderTag, so the button always mirrors mTag.isFollowing() after each
     * redraw.
     */
    private void setButtonselect(Boolean isFollowing){

        mCheck.setVisibility(View.VISIBLE);

        if (isFollowing) {
            mCheck.setText(getResources().getString(R.string.item_button_following));
            mCheck.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mCheck.setTextColor(ContextCompat.getColor(mCheck.getContext(), R.color.button_following_second));
            mCheck.setSelected(true);

            // Clears the plus icon that the not-following branch sets.
            mCheck.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            mCheck.setText(getResources().getString(R.string.item_button_follow));

            mCheck.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mCheck.setTextColor(ContextCompat.getColor(mCheck.getContext(), R.color.button_follow));
            mCheck.setSelected(false);

            int color = ContextCompat.getColor(mCheck.getContext(), R.color.white);
            Drawable addDrawable = ContextCompat.getDrawable(mCheck.getContext(), R.drawable.ic_add_8px);
            // The drawable is wrapped and mutated before tinting so that the white tint stays on
            // this copy and does not change the shared drawable used elsewhere.
            addDrawable = DrawableCompat.wrap(addDrawable);
            DrawableCompat.setTint(addDrawable.mutate(),color);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            addDrawable.setBounds(0,0, addDrawable.getIntrinsicWidth(), addDrawable.getIntrinsicHeight());
            mCheck.setCompoundDrawables(addDrawable, null, null, null);
        }
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.follow:
                        // Clicks made before any tag is known are ignored.
                        if(mTag != null){
                            if (mCheck.isSelected()) {
                                // Only the first confirmed unfollow goes through the dialog;
                                // Cancel leaves the flag true, so the next unfollow asks again.
                                if (mIsFirstUnFollowTag) {
                                    SCDialogFragment.showDialog(
                                            getActivity(),
                                            R.drawable.ic_dialog_error,
                                            getString(R.string.dialog_title_board_unfollow),
                                            String.format(getString(R.string.dialog_content_board_unfollow), mTag.getName()),
                                            getString(R.string.dialog_save_board_unfollow),
                                            getString(R.string.cancel),
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment df, View v) {

                                                    switch (v.getId()) {
                                                        case R.id.confirm:
                                                            followTag(false);
                                                            mIsFirstUnFollowTag = false;
                                                            df.dismiss();
                                                            break;
                                                        case R.id.cancel:
                                                            df.dismiss();
                                                            break;
                                                    }
                                                }
                                            });
                                } else {
                                    followTag(false);
                                }
                            } else {
                                followTag(true);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * On success, mTag is updated locally (follow flag and a follower count changed by one) and
     * redrawn rather than fetched again. An error with code CODE_ERROR_FAKE_USER opens the login
     * dialog and returns true; any other error returns false.
     */
    void followTag(Boolean isFollow) {
        if(isFollow){
            AppContext.getInstance().getJSModule(DashboardModule.class).
                    followPostTag(this.mTag.getId(), ReactCallback.obtain(new JSCallback() {
                        @Override
                        void success(ReactObject model) {
                            mTag.setFollowing(true);
                            // E.g. 41 followers become 42 without another request.
                            mTag.setFollowCount(mTag.getFollowCount() + 1);
                            renderTag();
                        }

                        @Override
                        boolean error(ReactCallback.ErrorInfo error) {
                            // -401: not signed in
                            if (error.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                LoginDialogFragment.show("tag",
                                    getFragmentManager());
                                return true;
                            }
                            return false;
                        }
                    }));
        } else {
            AppContext.getInstance().getJSModule(DashboardModule.class)
                    .unfollowPostTag(this.mTag.getId(), ReactCallback.obtain(new JSCallback() {
                        @Override
                        void success(ReactObject model) {
                            mTag.setFollowing(false);
                            // Mirrors the follow case, e.g. 42 followers become 41.
                            mTag.setFollowCount(mTag.getFollowCount() - 1);
                            renderTag();
                        }

                        @Override
                        boolean error(ReactCallback.ErrorInfo error) {
                            if (error.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                LoginDialogFragment.show("tag",
                                    getFragmentManager());
                                return true;
                            }
                            return false;
                        }
                    }));
        }
    }
}
