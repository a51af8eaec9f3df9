/*
 * Shows a refreshable list of tag rows, with follow and unfollow actions. RefreshFeedsFragment
 * drives loading through the overridden hooks. registerModel and registerViewHolder map feed types
 * to item creators and holders. getCollection lazily builds a FollowingFeedCollection backed by
 * the FetchFollowingTagModule JS module, using query_arg and query_type from the arguments.
 * resetCollection destroys that collection and builds a fresh one with the same arguments. Tapping
 * a tag's follow control toggles following, with a confirmation dialog before unfollowing; any
 * other tap on a tag opens it.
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
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.react.js.FetchFollowingBoardModule;
import tv.caldeto.android.react.js.FetchFollowingTagModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.TagFeedViewHolder;

public class ProfileTagFragment extends RefreshFeedsFragment {

    private LinearLayoutManager mLayoutManager;
    private  FeedRecyclerView mRecyclerView;
    private FollowingFeedCollection mDataCollection;
    private RefreshListView mRefreshListView;

    public static ProfileTagFragment newInstance(String slug) {
        Bundle b = new Bundle();
        // Only query_arg is set here, so a collection built for a fragment from this factory gets
        // null for query_type.
        b.putString("query_arg", slug);
        ProfileTagFragment fragment = new ProfileTagFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public ProfileTagFragment() {
    }

    @Override
    public void onDestroyView() {
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_list_view, container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        // The list and the pull-to-refresh container come from android.R.id.list and
        // android.R.id.widget_frame in refresh_list_view.
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Vertical item decoration for the tag list.
        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(postItemDecoration);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(final CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                // The model is read from the holder, not the model parameter. Rows whose model is
                // not a Tag ignore clicks.
                FeedItemData f = (FeedItemData) item.getItemModel();
                if (f.getModel() instanceof Tag) {
                    final Tag tag = (Tag) f.getModel();
                    if ("follow".equals(type)) {
                        if (tag.isFollowing()) {
                            // Unfollowing asks first; only the confirm button calls unFollow, and
                            // the dialog is dismissed on either button. The message formats the
                            // tag name into the board-unfollow string.
                            SCDialogFragment.showTipsDialog(getContext(),
                                    getResources().getString(R.string.unfollow_dialog_title),
                                    String.format(getString(R.string.dialog_content_board_unfollow), tag.getName()),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    getResources().getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment d, View v) {
                                            if (v.getId() == R.id.confirm) {
                                                getCollection().unFollow((FeedItemData) item.getItemModel(), null);
                                            }
                                            d.dismiss();
                                        }
                                    });
                        } else {
                            // Following needs no confirmation and passes no callback.
                            getCollection().follow((FeedItemData) item.getItemModel(), null);
                        }
                    } else {
                        // Any click type other than "follow" on a tag row opens that tag.
                        JumpHelper.enterTag(getContext(), tag);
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
    protected void registerModel(FeedItemFactory factory) {
        // Load-more and empty rows use the simple creator, while tag rows are built from JSON.
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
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
        // Built only once; with no arguments bundle, both query values sent to the JS module are
        // null.
        if (mDataCollection == null) {
            WritableMap args = new WritableNativeMap();
            args.putString("query_arg", getArguments() == null ? null : getArguments().getString("query_arg"));
            args.putString("query_type", getArguments() == null ? null : getArguments().getString("query_type"));
            mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(FetchFollowingTagModule.class), args, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        if (mDataCollection != null) {
            // The old collection is destroyed before it is replaced.
            mDataCollection.onDestroy();
        }
        WritableMap args = new WritableNativeMap();
        args.putString("query_arg", getArguments() == null ? null : getArguments().getString("query_arg"));
        args.putString("query_type", getArguments() == null ? null : getArguments().getString("query_type"));
        mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(FetchFollowingTagModule.class), args, mItemFactory);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }
}
