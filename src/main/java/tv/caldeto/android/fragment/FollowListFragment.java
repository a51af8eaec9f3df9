/*
 * Shows a refreshable vertical list of user rows and handles following from that list. The base
 * refresh-feed fragment gets its layout, item creators, view holders, views, layout manager and
 * the subclass's people collection from the hooks here. One click listener picks an action from
 * the clicked row's view type and the type string. On user rows it follows, unfollows after a
 * confirmation dialog, or opens the profile. On the total row it follows everyone. A fake-user
 * error from any follow request opens the login dialog instead of passing the error on.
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

import java.util.List;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.PeopleFeedCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;
import tv.caldeto.android.viewholder.feed.FollowFeedViewHolder;

public abstract class FollowListFragment extends RefreshFeedsFragment {

    /**
     * Found in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    /**
     * Made again on each onCreateView and kept after the view is destroyed.
     */
    private LinearLayoutManager mLayoutManager;

    @Override
    protected int getContentResId() {
        return R.layout.refresh_list_view;
    }

    @Override
    public void onDestroyView() {
        // Drops the destroyed views so the fragment does not keep them; getRecyclerView and
        // getRefreshListView return null until the next onCreateView.
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The inflated view must contain the list and widget_frame ids, or the casts and calls
        // below fail.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        mLayoutManager = new LinearLayoutManager(getContext());
        // Forced visible whatever the layout's initial visibility.
        mRecyclerView.setVisibility(View.VISIBLE);
        PostItemDecoration decoration = new PostItemDecoration();
        // Vertical, matching the default orientation of the LinearLayoutManager above.
        decoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(decoration);
        return view;
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Load-more and empty rows use the simple creator; user rows are built from JSON.
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // One holder for each type registered in registerModel.
        adapter.registerViewHolder(FeedItem.Type.FEED_USER, FollowFeedViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, FeedEmptyViewHolder.CREATOR);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set once per view creation on the adapter from the base class and replaces any earlier
        // listener.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(final CollectionItemViewHolder item, View view, final FeedItemData feedItem, String type) {
                // Rank-user rows are handled here too, though only FEED_USER is registered above;
                // both carry a User model.
                if ((FeedItem.Type.FEED_USER == item.getItemViewType() || FeedItem.Type.FEED_RANK_USER == item.getItemViewType())) {
                    // Reads the model from the holder rather than from the feedItem argument.
                    final FeedItemData feedItemData = (FeedItemData) item.getItemModel();
                    final User user = (User) feedItemData.getModel();
                    if ("follow" == type) {
                        // Unfollowing needs confirmation; following starts at once.
                        if (user.isFollowing()) {
                            SCDialogFragment.showTipsDialog(getContext(), getResources().getString(R.string.unfollow_dialog_title),
                                    getResources().getString(R.string.unfollow_dialog_content),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    getResources().getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            // Only the confirm button sends the unfollow request.
                                            if (view.getId() == R.id.confirm) {
                                                getCollection().unFollow(feedItemData, new FeedCollection.RequestCallback() {
                                                    @Override
                                                    public void onSuccess(List<FeedItemData> models, int validCount) {
                                                        // The reply may arrive after the fragment is gone,
                                                        // so the flag is changed only while it is alive.
                                                        // Only the User object changes here; the adapter is
                                                        // not notified.
                                                        if (isAlive()) {
                                                            user.setFollowing(false);
                                                        }
                                                    }

                                                    @Override
                                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                                        // Returning true marks the fake-user error as
                                                        // handled by showing login. Every other error
                                                        // returns false and is left to whoever calls the
                                                        // callback.
                                                        if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                            LoginDialogFragment.show("follow_list", getFragmentManager());
                                                            return true;
                                                        }
                                                        return false;
                                                    }
                                                });
                                            }
                                            // Runs for either button and closes the dialog before
                                            // any unfollow reply arrives.
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            // Nothing in the success handler here changes the User's following
                            // flag.
                            getCollection().follow(feedItemData, new FeedCollection.RequestCallback() {
                                @Override
                                public void onSuccess(List<FeedItemData> models, int validCount) {

                                }

                                @Override
                                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                    if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                        LoginDialogFragment.show("follow_list", getFragmentManager());
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    } else {
                        // Any other type string on a user row opens that user's profile.
                        JumpHelper.enterProfile(getContext(), user);
                    }
                } else if ((FeedItem.Type.SYS_TOTAL == item.getItemViewType() && "follow" == type)) {
                    // Follows everyone at once, so no single item is passed.
                    getCollection().followAll(null, new FeedCollection.RequestCallback() {

                        @Override
                        public void onSuccess(List<FeedItemData> models, int validCount) {
                            if (isAlive()) {
                                // Walks the whole collection. For example, with [SYS_TOTAL,
                                // FEED_USER a, FEED_USER b, SYS_LOAD_MORE], only a and b are set
                                // to following. Rank-user rows are not changed by this loop.
                                for (int i = 0; i < getCollection().getItems().size(); i++) {
                                    if (FeedItem.Type.FEED_USER == getCollection().getItems().get(i).getType()) {
                                        ((User) getCollection().getItems().get(i).getModel()).setFollowing(true);
                                    }
                                }
                                // A full refresh, because any number of rows may have changed.
                                getAdapter().notifyDataSetChanged();
                            }
                        }

                        @Override
                        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                            if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                LoginDialogFragment.show("follow_list", getFragmentManager());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    protected RefreshListView getRefreshListView() {
        // Null after onDestroyView.
        return mRefreshListView;
    }

    /**
     * Each subclass supplies the people collection whose follow, unFollow and followAll calls
     * drive the list.
     */
    @Override
    protected abstract PeopleFeedCollection getCollection();

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Unlike the other two views, this object is not cleared on view destruction.
        return mLayoutManager;
    }

}
