/*
 * A list of all boards, loaded through the JavaScript AllBoardsModule into a
 * FollowingFeedCollection. It is refreshed and paged by the RefreshFeedsFragment base class. This
 * class supplies the parts the base needs: the recycler view, refresh view, layout manager and
 * collection, plus which item types the factory can build and which view holders draw them. Taps
 * are routed by the tapped holder's view type and a type string. The create-board row opens board
 * creation, or asks a guest to log in. A board row can open the board, follow it or unfollow it.
 * Follow changes go through DashboardModule, and the button state is set only once the result
 * comes back.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.AllBoardsModule;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.AllBoardsSlideListViewHolder;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.CreateNewBoardViewHolder;

public class AllBoardsFragment extends RefreshFeedsFragment {

    private LinearLayoutManager mLayoutManager;
    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    private FollowingFeedCollection mDataCollection;

    private Toolbar mToolbar;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Read only in onCreateView, so a subclass can swap the layout by overriding it.
     */
    protected int getLayoutId() {
        return R.layout.all_boards;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super.onCreateView is not called, so this layout replaces any view the base would
        // inflate. The list, refresh frame and toolbar are looked up by id from it.
        View view = inflater.inflate(getLayoutId(), container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = findViewById(view, android.R.id.list);
        mRefreshListView = findViewById(view, android.R.id.widget_frame);
        mToolbar = findViewById(view, R.id.toolbar);
        return view;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = findViewById(view, R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.title_all_board));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_back);
            // The action bar's own title is cleared, so only the toolbar_title text view set above
            // shows the page name.
            ab.setTitle("");
        }
        // The navigation icon goes through the activity's back handling, the same as the system
        // back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(postItemDecoration);
        // One listener serves every row. The holder's view type picks the row kind, and the type
        // string says which part of the row was tapped.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
                @Override
                public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, final String type) {
                    if (item.getItemViewType() == FeedItem.Type.FEED_ITEM_CREATE_BOARD) {
                        if ("create" == type) {
                            // A guest (fake) user cannot create boards, so they see the login
                            // dialog tagged "all_board" instead of CreateBoardFragment.
                            if (AppContext.getInstance().isFakeUser()) {
                                LoginDialogFragment.show("all_board", getFragmentManager());
                            } else {
                                JumpHelper.replaceFragment(getContext(), CreateBoardFragment.class);
                            }
                        }
                    } else if (item.getItemViewType() == FeedItem.Type.FEED_BOARD) {
                        // Known tap types on a board row are "board" and "follow". Any other type
                        // falls to the default branch, which opens a post only when the row's
                        // model is a Post.
                        switch (type) {
                            case "board":{
                                Board board = (Board) model.getModel();
                                JumpHelper.enterBoard(getContext(), board);
                                break;
                            }
                            case "follow": {
                                final Board board = (Board) model.getModel();
                                final AllBoardsSlideListViewHolder itemView = (AllBoardsSlideListViewHolder) item;
                                // The tapped follow button's selected state stands for "currently
                                // following", so a selected button means this tap asks to
                                // unfollow.
                                boolean selected = view.isSelected();
                                if (selected) {
                                    // Unfollowing asks for confirmation first
                                    SCDialogFragment.showDialog(getActivity(), R.drawable.ic_dialog_error, getString(R.string.dialog_title_board_unfollow), String.format(getString(R.string.dialog_content_board_unfollow), board.getName()), getString(R.string.dialog_save_board_unfollow), getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialogFragment, View view) {
                                                switch (view.getId()) {
                                                    case R.id.cancel: {
                                                        dialogFragment.dismiss();
                                                        break;
                                                    }
                                                    case R.id.confirm: {
                                                        // The request is sent and the dialog closed at once.
                                                        // The button changes only when the callback reports
                                                        // back, and JSCallback delivers that only while this
                                                        // fragment is still alive.
                                                        AppContext.getInstance().getJSModule(DashboardModule.class).unfollowBoard(board.getId(), ReactCallback.obtain(new JSCallback() {
                                                                    @Override
                                                                    void success(ReactObject model) {
                                                                        // On success the button shows "not following".
                                                                        itemView.setButtonUnselected();
                                                                    }

                                                                    @Override
                                                                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                                                                        // A fake-user error opens the login dialog and
                                                                        // returns true. Any other error restores the
                                                                        // following look and returns false.
                                                                        if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                                            LoginDialogFragment.show("all_board", getFragmentManager());
                                                                            return true;
                                                                        } else {
                                                                            itemView.setButtonSelected();
                                                                            return false;
                                                                        }
                                                                    }
                                                                }
                                                        ));
                                                        dialogFragment.dismiss();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    );
                                } else {
                                    // Following needs no confirmation. The button turns selected
                                    // only after the module reports success.
                                    AppContext.getInstance().getJSModule(DashboardModule.class).followBoard(board.getId(), ReactCallback.obtain(new JSCallback() {
                                                @Override
                                                void success(ReactObject model) {
                                                    itemView.setButtonSelected();
                                                }

                                                @Override
                                                boolean error(ReactCallback.ErrorInfo errorInfo) {
                                                    // This mirrors the unfollow error handling: login
                                                    // for a guest, otherwise the button goes back to the
                                                    // not-following look.
                                                    if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                        LoginDialogFragment.show("all_board", getFragmentManager());
                                                        return true;
                                                    } else {
                                                        itemView.setButtonUnselected();
                                                        return false;
                                                    }
                                                }
                                            }
                                    ));
                                }
                                break;
                            }
                            default: {
                                if (model.getModel() instanceof Post) {
                                    JumpHelper.enterPost(getContext(), model);
                                }
                            }
                        }
                    }
                }
            });
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Board rows are built from JSON, while the create-board row needs no data and uses the
        // simple creator.
        factory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_CREATE_BOARD, FeedItemFactory.SimpleCreator.getInstance());

        // The factory can also build the three post types. Their taps fall to the default branch
        // of the click listener.
        factory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());

        // The load-more row is a system item, so paging can show a footer.
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        // View holders are registered for board, create-board and load-more rows only.
        adapter.registerViewHolder(FeedItem.Type.FEED_BOARD, AllBoardsSlideListViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_CREATE_BOARD, CreateNewBoardViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected FeedCollection getCollection() {
        // Built lazily on first use with an empty parameter map and the base class's item factory.
        // Later calls return the same instance until resetCollection replaces it.
        if (mDataCollection == null) {
            WritableMap writableMap = new WritableNativeMap();
            mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(AllBoardsModule.class), writableMap, mItemFactory);
        }
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before it is replaced. The new one uses a fresh empty
        // parameter map.
        if (mDataCollection != null)
            mDataCollection.onDestroy();
        WritableMap writableMap = new WritableNativeMap();
        mDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(AllBoardsModule.class), writableMap, mItemFactory);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the recycler view reference is cleared here; the collection and other views are
        // left as they are.
        mRecyclerView = null;
    }
}
