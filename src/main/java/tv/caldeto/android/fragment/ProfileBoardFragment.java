/*
 * Shows a refreshable list of board and tag feed items fetched through FetchFollowingBoardModule,
 * filtered by a query_arg passed in at creation. The RefreshFeedsFragment hooks overridden here
 * supply the views, the layout manager, the item types to parse and display, and the data
 * collection. The collection is built lazily on first use and rebuilt by resetCollection, both
 * times with the same query_arg. Clicks on board items either toggle follow state, with a
 * confirmation before unfollowing, or open the board.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.js.FetchFollowingBoardModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.BoardFeedViewHolder;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.TagFeedViewHolder;

public class ProfileBoardFragment extends RefreshFeedsFragment {
    private LinearLayoutManager mLayoutManager;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    /**
     * Created on demand by getCollection and replaced by resetCollection; it is not cleared in
     * onDestroyView.
     */
    private FollowingFeedCollection mDataCollection;

    /**
     * Stores query_arg in the arguments; getCollection and resetCollection read it back from there
     * when they build the request parameters.
     */
    public static ProfileBoardFragment newInstance(String query_arg) {
        Bundle args = new Bundle();
        args.putString("query_arg", query_arg);
        ProfileBoardFragment fragment = new ProfileBoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Only the view references are dropped; mLayoutManager and mDataCollection survive until
        // the fragment itself goes away.
        mRecyclerView = null;
        mRefreshListView = null;

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list uses android.R.id.list and its pull-to-refresh wrapper uses
        // android.R.id.widget_frame, both looked up inside the shared refresh_list_view layout.
        View view = inflater.inflate(R.layout.refresh_list_view, container, false);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);

        mRecyclerView.setVisibility(View.VISIBLE);
        // Vertical divider decoration between feed rows, matching the vertical
        // LinearLayoutManager.
        PostItemDecoration decoration = new PostItemDecoration();
        decoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getAdapter() comes from the superclass, so the adapter must already exist when
        // onViewCreated runs.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(final CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                // The model is read from the view holder rather than from the model parameter.
                FeedItemData f = (FeedItemData) item.getItemModel();
                // Only Board items react to clicks; tag items and the load-more or empty rows fall
                // through and do nothing.
                if (f.getModel() instanceof Board) {
                    final Board board = (Board) f.getModel();
                    // A "follow" click on a followed board asks for confirmation before
                    // unfollowing, while an unfollowed board is followed at once without a dialog.
                    if ("follow" == type) {
                        if (board.isFollowing()) {
                            SCDialogFragment.showTipsDialog(
                                    getContext(),
                                    getResources().getString(R.string.unfollow_dialog_title),
                                    String.format(getString(R.string.dialog_content_board_unfollow), board.getName()),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    getResources().getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View v) {
                                            // Unfollow happens only when the confirm button was
                                            // pressed; the dialog is dismissed whichever button
                                            // was clicked.
                                            if (v.getId() == R.id.confirm) {
                                                getCollection().unFollow((FeedItemData) item.getItemModel(), null);
                                            }
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        } else {
                            getCollection().follow((FeedItemData) item.getItemModel(), null);
                        }
                    } else {
                        // Any click type other than "follow" opens the board screen.
                        JumpHelper.enterBoard(getContext(), board);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    /**
     * Feed item types parsed from the response; this set must match the view holders registered
     * below, or an item would have no way to be shown.
     */
    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_BOARD, BoardFeedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_TAG, TagFeedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NORMAL_POSTS);
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FollowingFeedCollection getCollection() {
        // Lazily builds the collection on first call. With no arguments, a null query_arg is put
        // into the request map.
        if (mDataCollection == null) {
            WritableMap param = new WritableNativeMap();
            param.putString("query_arg", getArguments() == null ? null : getArguments().getString("query_arg"));
            mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(FetchFollowingBoardModule.class), param, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // Unlike getCollection, this always replaces the collection, destroying the old one first
        // so it stops its work before the new one is created with the same query_arg.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }
        WritableMap param = new WritableNativeMap();
        param.putString("query_arg", getArguments() == null ? null : getArguments().getString("query_arg"));
        mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(FetchFollowingBoardModule.class), param, mItemFactory);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }
}
