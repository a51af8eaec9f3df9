/*
 * Runs the search screen: a refreshable home list of suggested boards, tags and users, and a
 * second list of live tag suggestions that replaces it while the search box holds text. Each list
 * has a data collection, created once in onCreate and kept for the fragment's whole life, and an
 * adapter that every onViewCreated builds anew and wires to its collection through a change
 * observer. Query text changes refresh the suggestion collection; submitting a query hides both
 * lists and opens the result fragment. Bus events can fill and submit a query, flag the query to
 * be cleared on the next view restore, or pop the back stack.
 */
package tv.caldeto.android.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.event.BackToHomeEvent;
import tv.caldeto.android.event.ClearQueryEvent;
import tv.caldeto.android.event.SuggestedString;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.SearchBoardModule;
import tv.caldeto.android.react.js.SearchTagResultModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.CommonLoadMoreViewHolder;
import tv.caldeto.android.viewholder.SearchBoardViewHolder;
import tv.caldeto.android.viewholder.SearchOptionLabelViewHolder;
import tv.caldeto.android.viewholder.SearchPeopleViewHolder;
import tv.caldeto.android.viewholder.SearchSuggestionViewHolder;
import tv.caldeto.android.viewholder.SearchTagViewHolder;

public class SearchDetailFragment extends BasicToolbarFragment {
    private RefreshListView mRefreshListView;
    private RecyclerView mSearchExploreHomeRecyclerView;
    private LinearLayoutManager mSearchExploreHomeLayoutManager;
    private RecyclerView mSearchExploreSuggestionRecyclerView;
    private LinearLayoutManager mSearchExploreSuggestionLayoutManager;
    private ActionBar mSupportActionBar;
    /**
     * Loaded from the board JS module; it serves both the home list and the follow and unfollow
     * calls made from either list.
     */
    private FollowingFeedCollection mSearchExploreHomeDataCollection;
    /**
     * Loaded from the tag result JS module with the current query text; it backs the suggestion
     * list.
     */
    private FeedCollection mSearchExploreSuggestionDataCollection;
    private SearchView mSearchView;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    /**
     * Set by a ClearQueryEvent, read in onViewStateRestored and reset in onDestroyView, so one
     * event clears the query for at most one view restore.
     */
    private boolean mClearQueryFlag;
    private EventHandler mEventHandler;

    /**
     * Creator registered for SYS_LABEL rows: it keeps the item's model as a raw Dynamic instead of
     * parsing it, and can write the item back into a map for a request.
     */
    protected FeedItemFactory.FeedItemCreator mSimpleCreator = new FeedItemFactory.FeedItemCreator<Dynamic>() {
        @Override
        public FeedItemData obtainModel(int type, ReactObject model) {
            // The type passed in is ignored; type, id and model are all read from the ReactObject
            // itself.
            return new FeedItemData<>(model.getInt("type"), model.getString("id"), model.getDynamic("model"));
        }

        @Override
        public WritableMap obtainRequestModel(FeedItemData<Dynamic> itemData) {
            WritableMap map = new WritableNativeMap();
            map.putInt("type", itemData.getType());
            map.putString("id", itemData.getId());

            if (itemData.getModel() != null) {
                ReadableType rt = itemData.getModel().getType();
                if (rt == ReadableType.Boolean) {
                    map.putBoolean("model", itemData.getModel().asBoolean());
                } else if (rt == ReadableType.Number) {
                    // Numbers are written with putDouble, so fractional and large values are kept.
                    map.putDouble("model", itemData.getModel().asDouble());
                } else if (rt == ReadableType.String) {
                    map.putString("model", itemData.getModel().asString());
                } else if (rt == ReadableType.Map) {
                    // The map model is merged into a new WritableNativeMap before it is put under
                    // "model".
                    WritableNativeMap writeMap = new WritableNativeMap();
                    writeMap.merge(itemData.getModel().asMap());
                    map.putMap("model", writeMap);
                }
            }

            return map;
        }
    };
    private FeedItemFactory mItemFactory = new FeedItemFactory();
    /**
     * True until the first view is created, so the pull-to-refresh spinner is started only for the
     * load that onCreate kicks off.
     */
    private boolean mFirstEnter = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Creators must be registered before the collections below are built with mItemFactory,
        // since items of each type are turned into models through it; only SYS_LABEL uses the raw
        // Dynamic creator.
        mItemFactory.registerModel(FeedItem.Type.FEED_BOARD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_TAG, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mItemFactory.registerModel(FeedItem.Type.SYS_LABEL, mSimpleCreator);
        mItemFactory.registerModel(FeedItem.Type.COLLECTION_GROUP, FeedItemFactory.JsonFeedItemCreator.getInstance());
        mSearchExploreHomeDataCollection = new FollowingFeedCollection(AppContext.getInstance().getJSModule(SearchBoardModule.class), null, mItemFactory);
        // The first load starts here, before any view exists, so the success callback checks
        // isAlive() before touching the list views, which onCreateView sets up.
        mSearchExploreHomeDataCollection.refresh(null, new FeedCollection.RequestCallback() {
            @Override
            public void onSuccess(List<FeedItemData> items, int validCount) {
                if (isAlive()) {
                    // If the user has already typed and the suggestions are showing, the loaded
                    // home list is kept invisible so it does not appear over them; otherwise it is
                    // made visible.
                    if (mSearchExploreSuggestionRecyclerView.getVisibility() == View.VISIBLE) {
                        mSearchExploreHomeRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        mSearchExploreHomeRecyclerView.setVisibility(View.VISIBLE);
                    }
                    mRefreshListView.setRefreshing(false);
                }
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                // The list view is null before onCreateView and after onDestroyView; in that case
                // the error returns true without stopping any spinner, otherwise it stops the
                // spinner and returns false.
                if (mRefreshListView == null) {
                    return true;
                }

                mRefreshListView.setRefreshing(false);
                return false;
            }
        });
        mSearchExploreSuggestionDataCollection = new FeedCollection(AppContext.getInstance().getJSModule(SearchTagResultModule.class), null, mItemFactory);
        // Registered here and unregistered in onDestroy, so the bus handler lives as long as the
        // fragment, not only as long as its view.
        registerEventHandler();
        super.onCreate(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.search_detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The refresh container is looked up by the platform id widget_frame, which the
        // search_detail layout must use for it.
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        mSearchExploreHomeLayoutManager = new LinearLayoutManager(getActivity());
        mSearchExploreSuggestionLayoutManager = new LinearLayoutManager(getActivity());
        mSearchExploreHomeRecyclerView = (RecyclerView) findViewById(view, R.id.search_option_recycler_view);
        mSearchExploreSuggestionRecyclerView = (RecyclerView) findViewById(view, R.id.search_key_word_suggestion_recycler_view);
        // The home list starts visible and the suggestion list invisible; text and focus listeners
        // in initSearchView switch between them later.
        mSearchExploreHomeRecyclerView.setVisibility(View.VISIBLE);
        mSearchExploreSuggestionRecyclerView.setVisibility(View.INVISIBLE);
        mToolbar = (Toolbar) findViewById(view, R.id.toolbar);
        mSearchView = (SearchView) findViewById(view, R.id.search_view);
        // The inner text field of the SearchView, used to read the current text in the focus
        // listener and to clear it from the navigation button.
        mSearchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        // One decoration instance is added to both lists, so both get the same vertical item
        // dividers.
        PostItemDecoration postItemDecoration = new PostItemDecoration();
        postItemDecoration.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchExploreHomeRecyclerView.addItemDecoration(postItemDecoration);
        mSearchExploreSuggestionRecyclerView.addItemDecoration(postItemDecoration);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Resets the clear-query flag so a ClearQueryEvent affects only the view that was current
        // when it arrived.
        mClearQueryFlag = false;
        mSearchView.clearFocus();
        // Views are set to null so that late callbacks, such as the refresh onError checks, see
        // that no view exists; the collections and layout managers are kept, and onCreateView
        // creates fresh layout managers.
        mRefreshListView = null;
        mSearchExploreHomeRecyclerView = null;
        mSearchExploreSuggestionRecyclerView = null;
        mToolbar = null;
        mSearchView = null;
        mSearchAutoComplete = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar and search view are configured before the adapters, and both methods rely on
        // the views found in onCreateView.
        initToolbar();
        initSearchView();
        mSearchExploreHomeRecyclerView.setLayoutManager(mSearchExploreHomeLayoutManager);
        // The adapter is new for each created view while the collection is the one from onCreate,
        // so items already loaded show at once after the view is recreated.
        final CollectionAdapter exploreHomeAdapter = new CollectionAdapter(mSearchExploreHomeDataCollection);
        exploreHomeAdapter.registerViewHolder(FeedItem.Type.SYS_LABEL, SearchOptionLabelViewHolder.CREATOR);
        exploreHomeAdapter.registerViewHolder(FeedItem.Type.FEED_BOARD, SearchBoardViewHolder.CREATOR);
        exploreHomeAdapter.registerViewHolder(FeedItem.Type.FEED_TAG, SearchTagViewHolder.CREATOR);
        exploreHomeAdapter.registerViewHolder(FeedItem.Type.FEED_USER, SearchPeopleViewHolder.CREATOR);
        exploreHomeAdapter.registerViewHolder(FeedItem.Type.COLLECTION_GROUP, SearchSuggestionViewHolder.CREATOR);
        mSearchExploreHomeRecyclerView.setAdapter(exploreHomeAdapter);
        exploreHomeAdapter.notifyDataSetChanged();
        // Handles taps in the home list by row type: a user row's follow button toggles following,
        // any other tap on a user row opens the profile, and board and tag rows open their pages;
        // taps on label and group rows do nothing.
        exploreHomeAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder holder, View view, FeedItemData data, String params) {
                if (FeedItem.Type.FEED_USER == holder.getItemViewType()) {
                    final FeedItemData feedItemData = (FeedItemData) holder.getItemModel();
                    final User user = (User) feedItemData.getModel();
                    if (view.getId() == R.id.follow) {

                        // Unfollowing needs confirmation in a tips dialog, while following (the
                        // else branch) is sent at once without a dialog.
                        if (user.isFollowing()) {
                            SCDialogFragment.showTipsDialog(getContext(),
                                    getResources().getString(R.string.unfollow_dialog_title),
                                    getResources().getString(R.string.unfollow_dialog_content),
                                    getResources().getString(R.string.dialog_button_text_ok),
                                    getResources().getString(R.string.cancel),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialogFragment, View view) {
                                            // Only the confirm button sends the unfollow; the
                                            // dialog is dismissed whichever button was pressed.
                                            if (view.getId() == R.id.confirm) {
                                                mSearchExploreHomeDataCollection.unFollow(feedItemData, new FeedCollection.RequestCallback() {
                                                    @Override
                                                    public void onSuccess(List<FeedItemData> items, int validCount) {
                                                        if (isAlive()) {
                                                            // The user's following flag is flipped only after
                                                            // the request succeeds and only while the fragment
                                                            // is alive, so a failed call leaves the button state
                                                            // unchanged.
                                                            user.setFollowing(false);
                                                        }
                                                    }

                                                    @Override
                                                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                                        // A fake-user error opens the login dialog and
                                                        // returns true; every other error, or any error
                                                        // after the fragment is gone, returns false.
                                                        if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                            LoginDialogFragment.show("explore_user", getFragmentManager());
                                                            return true;
                                                        }

                                                        return false;
                                                    }
                                                });
                                            }

                                            dialogFragment.dismiss();
                                        }
                                    });
                        } else {
                            mSearchExploreHomeDataCollection.follow(feedItemData, new FeedCollection.RequestCallback() {
                                @Override
                                public void onSuccess(List<FeedItemData> items, int validCount) {
                                    if (isAlive()) {
                                        user.setFollowing(true);
                                    }
                                }

                                @Override
                                public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                                    if (isAlive() && errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                        LoginDialogFragment.show("explore_user", getFragmentManager());
                                        return true;
                                    }

                                    return false;
                                }
                            });
                        }

                    } else {
                        JumpHelper.enterProfile(getContext(), user);
                        // Focus is cleared before leaving the screen, so the keyboard and the
                        // focus listener's list switching do not carry over.
                        mSearchView.clearFocus();
                    }
                } else if (FeedItem.Type.FEED_BOARD == holder.getItemViewType()) {
                    // The cast to SearchBoardViewHolder holds because FEED_BOARD rows are
                    // registered with that holder in this adapter; the FEED_TAG cast below relies
                    // on the same registration.
                    Board board = ((SearchBoardViewHolder) holder).getItemModel().getModel();
                    JumpHelper.enterBoard(getContext(), board);
                    mSearchView.clearFocus();
                } else if (FeedItem.Type.FEED_TAG == holder.getItemViewType()) {
                    Tag tag = ((SearchTagViewHolder) holder).getItemModel().getModel();
                    JumpHelper.enterTag(getContext(), tag);
                    mSearchView.clearFocus();
                }
            }
        });
        // Remove runs before add because each created view builds a new adapter while the
        // collection outlives it; the observer passed next is bound to this view's adapter.
        mSearchExploreHomeDataCollection.removeOnDataSetChangedObserver();
        // Each collection change is forwarded to the matching RecyclerView notify call; a replace
        // becomes a range change sized by the replaced collection, for example 3 replaced items at
        // index 5 notify positions 5 through 7, and replace-all or remove-all fall back to a full
        // data-set change.
        mSearchExploreHomeDataCollection.addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int index, Object item) {
                exploreHomeAdapter.notifyItemInserted(index);
            }

            @Override
            public void onItemChanged(int index, Object item) {
                exploreHomeAdapter.notifyItemChanged(index, item);
            }

            @Override
            public void onItemMoved(int oldIndex, int newIndex) {
                exploreHomeAdapter.notifyItemMoved(oldIndex, newIndex);
            }

            @Override
            public void onItemRemoved(int index) {
                exploreHomeAdapter.notifyItemRemoved(index);
            }

            @Override
            public void onItemReplaced(int index, Collection replaced) {
                exploreHomeAdapter.notifyItemRangeChanged(index, replaced.size());
            }

            @Override
            public void onItemsAllReplaced(Collection replaced) {
                exploreHomeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int index, Collection added) {
                exploreHomeAdapter.notifyItemRangeInserted(index, added.size());
            }

            @Override
            public void onItemsRemoved() {
                exploreHomeAdapter.notifyDataSetChanged();
            }
        });

        mSearchExploreSuggestionRecyclerView.setLayoutManager(mSearchExploreSuggestionLayoutManager);
        final CollectionAdapter exploreSuggestionAdapter = new CollectionAdapter(mSearchExploreSuggestionDataCollection);
        // Only load-more and tag rows have view holders registered here, matching what the tag
        // result module supplies.
        exploreSuggestionAdapter.registerViewHolder(FeedItem.Type.SYS_LOAD_MORE, CommonLoadMoreViewHolder.CREATOR);
        exploreSuggestionAdapter.registerViewHolder(FeedItem.Type.FEED_TAG, SearchTagViewHolder.CREATOR);
        mSearchExploreSuggestionRecyclerView.setAdapter(exploreSuggestionAdapter);
        exploreSuggestionAdapter.notifyDataSetChanged();
        mSearchExploreSuggestionDataCollection.removeOnDataSetChangedObserver();
        // Same forwarding as the home observer, bound to the suggestion adapter.
        mSearchExploreSuggestionDataCollection.addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int index, Object item) {
                exploreSuggestionAdapter.notifyItemInserted(index);
            }

            @Override
            public void onItemChanged(int index, Object item) {
                exploreSuggestionAdapter.notifyItemChanged(index, item);
            }

            @Override
            public void onItemMoved(int oldIndex, int newIndex) {
                exploreSuggestionAdapter.notifyItemMoved(oldIndex, newIndex);
            }

            @Override
            public void onItemRemoved(int index) {
                exploreSuggestionAdapter.notifyItemRemoved(index);
            }

            @Override
            public void onItemReplaced(int index, Collection replaced) {
                exploreSuggestionAdapter.notifyItemRangeChanged(index, replaced.size());
            }

            @Override
            public void onItemsAllReplaced(Collection replaced) {
                exploreSuggestionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int index, Collection added) {
                exploreSuggestionAdapter.notifyItemRangeInserted(index, added.size());
            }

            @Override
            public void onItemsRemoved() {
                exploreSuggestionAdapter.notifyDataSetChanged();
            }
        });
        // Mirrors the home list's listener, but a follow toggle here goes straight through the
        // home collection with a null callback, with no confirmation dialog and no local change to
        // the user's following flag.
        exploreSuggestionAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder holder, View view, FeedItemData data, String params) {
                if (FeedItem.Type.FEED_USER == holder.getItemViewType()) {
                    final User user = (User) ((FeedItemData) holder.getItemModel()).getModel();
                    if (view.getId() == R.id.follow) {

                        if (user.isFollowing()) {
                            mSearchExploreHomeDataCollection.unFollow((FeedItemData) holder.getItemModel(), null);
                        } else {

                            mSearchExploreHomeDataCollection.follow((FeedItemData) holder.getItemModel(), null);
                        }

                    } else {
                        JumpHelper.enterProfile(getContext(), user);
                        mSearchView.clearFocus();
                    }
                } else if (FeedItem.Type.FEED_BOARD == holder.getItemViewType()) {
                    Board board = ((SearchBoardViewHolder) holder).getItemModel().getModel();
                    JumpHelper.enterBoard(getContext(), board);
                    mSearchView.clearFocus();
                } else if (FeedItem.Type.FEED_TAG == holder.getItemViewType()) {
                    Tag tag = ((SearchTagViewHolder) holder).getItemModel().getModel();
                    JumpHelper.enterTag(getContext(), tag);
                    mSearchView.clearFocus();
                }
            }
        });
        // The spinner is started only on the first created view, because onCreate's load is then
        // in flight; later view recreations skip it.
        if (mFirstEnter) {
            mRefreshListView.setRefreshing(true);
            mFirstEnter = false;
        }
        // Pull-to-refresh reloads only the home collection with no query, applying the same
        // visibility rule as the first load so suggestions already on screen stay in front.
        mRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshListView.setRefreshing(true);
                mSearchExploreHomeDataCollection.refresh(null, new FeedCollection.RequestCallback() {
                    @Override
                    public void onSuccess(List<FeedItemData> items, int validCount) {
                        if (isAlive()) {
                            if (mSearchExploreSuggestionRecyclerView.getVisibility() == View.VISIBLE) {
                                mSearchExploreHomeRecyclerView.setVisibility(View.INVISIBLE);
                            } else {
                                mSearchExploreHomeRecyclerView.setVisibility(View.VISIBLE);
                            }
                            mRefreshListView.setRefreshing(false);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        // Unlike the first load's error callback, this one always returns false,
                        // and only stops the spinner when the view still exists.
                        if (mRefreshListView != null) {
                            mRefreshListView.setRefreshing(false);
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Makes the fragment's toolbar the activity's action bar, with a back indicator whose press
     * clears the query, hides the up arrow, drops focus and then performs the activity's back
     * action.
     */
    private void initToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mSupportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mSupportActionBar != null) {
            mSupportActionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            mSupportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is emptied before going back, which fires onQueryTextChange with an
                // empty string and puts the home list back in view.
                mSearchAutoComplete.setText("");
                mSupportActionBar.setDisplayHomeAsUpEnabled(false);
                mSearchView.clearFocus();
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventHandler();
    }

    /**
     * Styles the SearchView, then attaches the listeners that decide which of the two lists is
     * shown and when a query opens the result screen.
     */
    private void initSearchView() {
        ImageView closeViewIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        closeViewIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_12dp));
        // The plain icon set on the line above is replaced at once by this white-tinted copy.
        Drawable drawable = ResourceUtil.tint(getContext(), R.drawable.ic_clear_12dp, R.color.white);
        closeViewIcon.setImageDrawable(drawable);
        EditText editTextView = (EditText) mSearchView.findViewById(R.id.search_src_text);
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.np_search_text_size));

        // Tint the text cursor white through the TextView's hidden editor fields
        try {
            // Reads the cursor drawable resource id and the TextView's editor object, then
            // replaces the editor's cursor drawables with a white-tinted copy. Any missing field
            // or failed access is caught and ignored, which leaves the default cursor in place.
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            int cursorResId = cursorResField.getInt(editTextView);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editTextView);

            Class<?> clazz = editor.getClass();
            Field cursorDrawableField = clazz.getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);

            // A resource id of 0 means no custom cursor drawable is set, so there is nothing to
            // tint and the editor is left unchanged.
            if (cursorResId > 0) {
                Drawable cursorDrawable = ContextCompat.getDrawable(mSearchView.getContext(), cursorResId);

                if (cursorDrawable != null) {
                    cursorDrawable = DrawableCompat.wrap(cursorDrawable);
                    DrawableCompat.setTintList(cursorDrawable, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                    // The same tinted drawable is stored in both slots of the array.
                    Drawable[] cursorDrawables = new Drawable[]{cursorDrawable, cursorDrawable};
                    cursorDrawableField.set(editor, cursorDrawables);
                }
            }
        } catch (Throwable ignored) {
        }

        // Iconified by default, then expanded at once, so the text field is open as soon as the
        // screen shows.
        mSearchView.setIconifiedByDefault(true);
        mSearchView.onActionViewExpanded();
        mSearchView.setFocusable(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Hides both lists and drops focus before opening SearchResultFragment with the query
            // under "extra_text"; returning true marks the submit as handled here.
            @Override
            public boolean onQueryTextSubmit(String newText) {
                mSearchExploreHomeRecyclerView.setVisibility(View.GONE);
                mSearchExploreSuggestionRecyclerView.setVisibility(View.GONE);
                mSearchView.clearFocus();
                Bundle bundle = new Bundle();
                bundle.putString("extra_text", newText);
                JumpHelper.replaceFragment(getContext(), SearchResultFragment.class, bundle);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each non-empty change sends a new suggestion request with query_type "search"
                // and the full current text as query_arg, and shows the suggestion list. Clearing
                // the text switches back to the home list without a request.
                if (!TextUtils.isEmpty(newText)) {
                    mSearchExploreHomeRecyclerView.setVisibility(View.GONE);
                    mSearchExploreSuggestionRecyclerView.setVisibility(View.VISIBLE);
                    WritableMap writableMap = new WritableNativeMap();
                    writableMap.putString("query_type", "search");
                    writableMap.putString("query_arg", newText);
                    mSearchExploreSuggestionDataCollection.refresh(writableMap, null);
                } else {
                    mSearchExploreHomeRecyclerView.setVisibility(View.VISIBLE);
                    mSearchExploreSuggestionRecyclerView.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // Only gaining focus changes visibility: an empty box shows the home list and a non-empty
        // one shows the suggestions. Losing focus leaves both lists as they are.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && TextUtils.isEmpty(mSearchAutoComplete.getText())) {
                    mSearchExploreHomeRecyclerView.setVisibility(View.VISIBLE);
                    mSearchExploreSuggestionRecyclerView.setVisibility(View.GONE);
                } else if (hasFocus && !TextUtils.isEmpty(mSearchAutoComplete.getText())) {
                    mSearchExploreHomeRecyclerView.setVisibility(View.GONE);
                    mSearchExploreSuggestionRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Guarded by null checks, so repeated registration or unregistration calls post at most one
     * handler to the dispatcher.
     */
    private void registerEventHandler() {
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            EventDispatcher.register(mEventHandler);
        }
    }

    private void unregisterEventHandler() {
        if (mEventHandler != null) {
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mClearQueryFlag) {
            mSearchView.setQuery("", false);
        }
    }

    private class EventHandler {
        @Subscribe
        public void onSuggestedString(SuggestedString event) {
            // Setting the query with submit set to true runs onQueryTextSubmit, so a suggested
            // string goes straight to the result screen.
            mSearchView.setQuery(event.getString(), true);
        }

        @Subscribe
        public void onClearQueryEvent(ClearQueryEvent event) {
            // Only records the request; the query is cleared in onViewStateRestored when the view
            // is next restored.
            mClearQueryFlag = true;
        }

        @Subscribe
        public void onBackToHomeEvent(BackToHomeEvent event) {
            getFragmentManager().popBackStack();
        }
    }
}
