/*
 * Shows one notification list, the "follow" or the "you" feed, chosen by an int argument. Its
 * items come from a NotificationFeedCollection, which asks MessageV2Module with a query_arg of
 * "follow" or "you". The item factory maps feed types to model creators, and the adapter maps the
 * same types to view holders. A click listener looks at which view was clicked and then opens
 * posts, profiles or boards, starts a follow request, or shows the login dialog. Follow requests
 * go through the collection, which asks for confirmation before acting on a target that is already
 * followed.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Notification;
import tv.caldeto.android.model.NotificationMostViralBoard;
import tv.caldeto.android.model.NotificationMostViralUser;
import tv.caldeto.android.model.PostSimple;
import tv.caldeto.android.model.RecommendDataSubType;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.MessageV2Module;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.NotificationLoginViewHolder;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.notification.NotificationMultiViewHolder;
import tv.caldeto.android.viewholder.notification.NotificationNormalViewHolder;

public class NotificationMessageFragment extends RefreshFeedsFragment {

    /**
     * These values equal NotificationFragment's PAGE_FOLLOW and PAGE_YOU, which that class passes
     * to newInstance.
     */
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_YOU = 1;

    private NotificationFeedCollection mDataCollection;

    private FeedRecyclerView mRecyclerView;
    private RefreshListView mRefreshListView;
    private LinearLayoutManager mLinearLayoutManager;

    public static NotificationMessageFragment newInstance(int type) {
        Bundle arg = new Bundle();
        // The type is stored under "query_arg". Any value other than TYPE_FOLLOW is treated as the
        // "you" feed by registerViewHolder and by both places that build the collection.
        arg.putInt("query_arg", type);

        NotificationMessageFragment fragment = new NotificationMessageFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the factory already exists for anything the base class
        // does with mItemFactory in its own onCreate.
        mItemFactory = new FeedItemFactory();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Only the views are released. The collection stays, so the list data outlives the view.
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) view.findViewById(android.R.id.widget_frame);
        // A new layout manager is made for each view because a layout manager can be attached to
        // only one RecyclerView at a time.
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is set after the base class has finished onViewCreated. It handles every
        // clickable child of every row.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItem>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItem model, String type) {
                @SuppressWarnings ("unchecked")
                FeedItemData<Notification> data = null;
                // A holder with NO_POSITION, for example one already removed from the adapter,
                // leaves data null. Branches that need data then do nothing.
                if (item.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    data = (FeedItemData<Notification>) getAdapter().getItem(item.getAdapterPosition());
                }

                switch (view.getId()) {
                    case android.R.id.icon:
                        if (data != null) {
                            // A post model opens LoadingPostFragment with its id and the source
                            // "MESSAGE". For anything else, the notification's first source
                            // decides where to go: a User opens a profile, a Board opens a board,
                            // and other types are ignored.
                            if (model instanceof PostSimple) {
                                Bundle args = new Bundle();
                                args.putString("post_id", model.getId());
                                args.putString("source", "MESSAGE");

                                JumpHelper.addFragment(getContext(), LoadingPostFragment.class, args);
                            } else if (data.getModel().getSrcs() != null && data.getModel().getSrcs().size() > 0) {
                                // the first source of the notification is the one that was clicked
                                FeedItem clickItem = (FeedItem) data.getModel().getSrcs().get(0);
                                if (clickItem instanceof User) {
                                    JumpHelper.enterProfile(getContext(), (User) clickItem);
                                } else if (clickItem instanceof Board) {
                                    JumpHelper.enterBoard(getContext(), (Board) clickItem);
                                }
                            }
                        }
                        break;
                    case android.R.id.button1:
                        if (data == null) {
                            break;
                        }
                        // Nothing is done on success, because the collection has already applied
                        // the result in handlerCallbackContent.
                        getCollection().follow(data, new FeedCollection.RequestCallback() {
                            @Override
                            public void onSuccess(List<FeedItemData> models, int totalCount) {

                            }

                            @Override
                            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                // -401: not logged in
                                if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                    LoginDialogFragment.show("message",getFragmentManager());
                                    return true;
                                }
                                return false;
                            }
                        });
                        break;
                    case R.id.image:
                        // Only flips the view's selected state; no request is made.
                        view.setSelected(!view.isSelected());
                        break;
                    case R.id.layout_most_viral_board_user:
                        // A most-viral row opens the user's profile (with the extra true flag) or
                        // the board, depending on its model type.
                        if (model instanceof NotificationMostViralUser) {
                            User user = ((NotificationMostViralUser) model).getUser();
                            JumpHelper.enterProfile(getContext(), user, true);
                        } else if (model instanceof NotificationMostViralBoard) {
                            Board board = ((NotificationMostViralBoard) model).getBoard();
                            JumpHelper.enterBoard(getContext(), board);
                        }
                        break;
                    case R.id.login_button:
                        LoginDialogFragment.show("message",getFragmentManager());
                        break;
                    case R.id.message_content:
                        // Clicks on the message text are taken here, so they do not reach the
                        // default navigation.
                        break;
                    default:
                        // The default branch handles taps on the rest of the row. It acts only on
                        // Notification.Single models; other notification models fall through with
                        // no action.
                        if (data == null || !(data.getModel() instanceof Notification)) {
                            break;
                        }
                        if (data.getModel() instanceof Notification.Single) {
                            Notification.Single singleMsg = (Notification.Single) data.getModel();
                            if (singleMsg.getTarget() instanceof User) {
                                User user = (User) singleMsg.getTarget();
                                JumpHelper.enterProfile(getContext(), user);
                            } else if (singleMsg.getTarget() instanceof PostSimple) {
                                PostSimple postSimple = (PostSimple) singleMsg.getTarget();
                                // A post target with an empty id is ignored rather than opened.
                                if (!TextUtils.isEmpty(postSimple.getId())) {
                                    Bundle args = new Bundle();
                                    args.putString("post_id", postSimple.getId());
                                    args.putString("source", "MESSAGE");

                                    JumpHelper.addFragment(getContext(), LoadingPostFragment.class, args);
                                }
                            } else if(singleMsg.getTarget() instanceof Board){
                                Board board = (Board) singleMsg.getTarget();
                                JumpHelper.enterBoard(getContext(), board);
                            } else if(singleMsg.getTarget() instanceof RecommendDataSubType){
                                RecommendDataSubType recommandData =(RecommendDataSubType) singleMsg.getTarget();
                                // A recommendation target leads anywhere only when its sub type is
                                // "post".
                                if("post".equals(recommandData.getSubType())){
                                    JumpHelper.enterCustomPosts(getContext(), recommandData);
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void registerModel(FeedItemFactory factory) {
        // Message rows and the post types are parsed from JSON. The system rows (load more, empty,
        // login) use SimpleCreator.
        factory.registerModel(FeedItem.Type.FEED_MESSAGE_SINGLE, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MESSAGE_COLLECTION, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_LOAD_MORE, FeedItemFactory.SimpleCreator.getInstance());

        factory.registerModel(FeedItem.Type.FEED_POST_BIG_MULTI, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_GIF, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_POST_BIG_VIDEO, FeedItemFactory.JsonFeedItemCreator.getInstance());

        factory.registerModel(FeedItem.Type.FEED_GIF_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_VIDEO_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_MULTI_POST, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
        factory.registerModel(FeedItem.Type.FEED_ITEM_LOGIN, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_MESSAGE_SINGLE, NotificationNormalViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_MESSAGE_COLLECTION, NotificationMultiViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        // The empty-state holder depends on the feed type, so the follow and you tabs show
        // different empty views.
        if (getArguments().getInt("query_arg") == TYPE_FOLLOW) {
            adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NOTIFICATION_MESSAGE);
        } else {
            adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_NOTIFICATION_YOU);
        }
        adapter.registerViewHolder(FeedItem.Type.FEED_ITEM_LOGIN, NotificationLoginViewHolder.CREATOR);
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected NotificationFeedCollection getCollection() {
        // Created lazily on first use and then reused until resetCollection replaces it.
        if (mDataCollection == null) {
            WritableMap args = new WritableNativeMap();
            args.putString("query_arg", getArguments().getInt("query_arg") == TYPE_FOLLOW ? "follow" : "you");
            mDataCollection = new NotificationFeedCollection(AppContext.getInstance().getJSModule(MessageV2Module.class), args, mItemFactory);
        }

        return mDataCollection;
    }

    @Override
    protected void resetCollection() {
        // The old collection is destroyed before a fresh one is built with the same query_arg.
        // Unlike getCollection, this always replaces the instance.
        if (mDataCollection != null) {
            mDataCollection.onDestroy();
        }

        WritableMap args = new WritableNativeMap();
        args.putString("query_arg", getArguments().getInt("query_arg") == TYPE_FOLLOW ? "follow" : "you");
        mDataCollection = new NotificationFeedCollection(AppContext.getInstance().getJSModule(MessageV2Module.class), args, mItemFactory);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }

    class NotificationFeedCollection extends FeedCollection {

        /**
         * Keeps the module typed as MessageV2Module so follow can call its follow method.
         */
        private MessageV2Module mModule;

        public NotificationFeedCollection(MessageV2Module module, WritableMap args, FeedItemFactory factory) {
            super(module, args, factory);
            mModule = module;
        }

        /**
         * The item must wrap a Notification.Single whose target is a User or a Board. An
         * already-followed target needs confirmation first. Both branches make the same module call.
         */
        public void follow(final FeedItemData model, final RequestCallback callback) {
            // The request parameters are built before any dialog is shown, and the listener below
            // captures them.
            WritableMap param = mFeedItemFactory.createRequestModel(model);
            Notification.Single notification = (Notification.Single) model.getModel();
            FeedItem target = notification.getTarget();
            // A Board target uses Board.isFollowing; any other target is cast to User. Example: an
            // already-followed board shows the unfollow dialog, while a user not yet followed is
            // sent the request at once.
            if (target instanceof Board ? ((Board) target).isFollowing() : ((User) target).isFollowing()) {
                SCDialogFragment.showTipsDialog(getContext(), getResources().getString(R.string.unfollow_dialog_title), getResources().getString(R.string.unfollow_dialog_content),
                        getResources().getString(R.string.dialog_button_text_ok), getResources().getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(DialogFragment fragment, View v) {
                                // Only the confirm button sends the request. Any click dismisses
                                // the dialog.
                                if (v.getId() == R.id.confirm) {
                                    mModule.follow(mId, param, ReactCallback.obtain(new CollectionCallback() {
                                        @Override
                                        public void onSuccess(CollectionResult model) {
                                            // The result is applied to the collection before the
                                            // caller's callback receives the feeds and the valid
                                            // count.
                                            handlerCallbackContent(model);
                                            if (callback != null) {
                                                callback.onSuccess(model.getFeeds(), model.getValidCount());
                                            }
                                        }

                                        @Override
                                        public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                            // Without a callback the error is reported as not
                                            // handled.
                                            return callback != null ? callback.onError(errorInfo) : false;
                                        }
                                    }));
                                }
                                fragment.dismiss();
                            }
                        });
            } else {
                mModule.follow(mId, param, ReactCallback.obtain(new CollectionCallback() {
                    @Override
                    public void onSuccess(CollectionResult model) {
                        handlerCallbackContent(model);
                        if (callback != null) {
                            callback.onSuccess(model.getFeeds(), model.getValidCount());
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        return callback != null ? callback.onError(errorInfo) : false;
                    }
                }));
            }
        }
    }
}
