/*
 * Tag picker for a new post. Every edit of the search box sends a query to SearchTagResultModule
 * with query_type "search", the text as query_arg and "new_post" as the extra, and the list shows
 * a title item followed by tag items. Tapping a tag, or pressing the editor action when the top
 * result matches the input, posts a Tag.Add event through EventDispatcher and goes back. Otherwise
 * DashboardModule.addTag creates the tag, and the new tag is posted on success or an error dialog
 * is shown. refreshData runs the same query with empty text.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.react.js.SearchTagResultModule;
import tv.caldeto.android.utils.IMUtils;
import tv.caldeto.android.utils.ViewUtils;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.contentpost.ContentPostSuggestTagsTitleViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostSuggestTagsViewHolder;

public class SuggestedTagsFragment extends FeedsFragment {

    private static final String TAG_INPUT = "tag_input";

    private LinearLayoutManager mLayoutManager;

    private FeedRecyclerView mRecyclerView;

    private RefreshListView mRefreshListView;

    private FeedCollection mDataCollection;

    private EditText mEditText;

    public SuggestedTagsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The collection is built before super.onCreate and uses the inherited mItemFactory, so
        // both must exist by this point. This initial map stays empty because each refresh passes
        // its own map.
        WritableMap argMap = new WritableNativeMap();
        mDataCollection = new FeedCollection(
                AppContext.getInstance().getJSModule(SearchTagResultModule.class),
                argMap, mItemFactory);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mRefreshListView = null;
        mLayoutManager = null;
        mEditText = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_tags_suggested, null);
        mRecyclerView = (FeedRecyclerView) findViewById(rootView, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(rootView, android.R.id.widget_frame);
        mLayoutManager = new LinearLayoutManager(getContext());
        mEditText = (EditText) findViewById(rootView, R.id.edit_query);
        // The keyboard is closed before leaving, so it does not stay open over the previous
        // screen.
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMUtils.hideIM(v);
                getActivity().onBackPressed();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a separate refresh with the full current text. For example,
                // typing "cat" one letter at a time sends "c", "ca" and then "cat". The keys match
                // those in refreshData.
                WritableMap argMap = Arguments.createMap();
                argMap.putString("query_type", "search");
                argMap.putString("query_arg", s.toString());
                argMap.putString("query_arg_extra_1", "new_post");
                refreshTags(argMap);
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ViewUtils.hideIme(getView());
                // The top result is reused only if its name equals the trimmed input, ignoring case.
                // Otherwise, including for empty input, a new tag is requested.
                String tag = mEditText.getText().toString().trim();
                Tag tagModel = null;
                // position 0 holds the title item, so the best match sits at position 1
                if (mDataCollection.size() > 1) {
                    // The unchecked conversion assumes the item after the title holds a Tag.
                    FeedItemData<Tag> tagItemData = mDataCollection.get(1);
                    tagModel = tagItemData.getModel();
                    // Example: input "Music" with top tag "music" reuses that tag, while input
                    // "musician" with top tag "music" requests a new tag.
                    if (!tagModel.getName().equalsIgnoreCase(tag)) {
                        tagModel = null;
                    }
                }

                if (tagModel == null) {
                    createNewTag(tag);
                } else {
                    postTagAndClose(tagModel);
                }
                // Returning true consumes every editor action, whatever its actionId.
                return true;
            }
        });
        mEditText.requestFocus();
        return rootView;
    }

    /**
     * The event is posted before the fragment is popped, so the receiver gets the tag while this
     * screen is still the current one.
     */
    private void postTagAndClose(Tag tagModel) {
        EventDispatcher.post(new Tag.Add(tagModel));
        getActivity().onBackPressed();
    }

    /**
     * JSModelCallback uses mItemFactory to turn the bridge response into a Tag before success
     * runs.
     */
    private void createNewTag(final String tag) {
        AppContext.getInstance().getJSModule(DashboardModule.class)
                .addTag(tag, ReactCallback.obtain(
                        new JSModelCallback<Tag>(mItemFactory) {

                            @Override
                            void success(Tag model) {
                                postTagAndClose(model);
                            }

                            @Override
                            public boolean error(ReactCallback.ErrorInfo error) {
                                // Once the fragment is gone, no dialog is shown and false is
                                // returned.
                                if (!isAlive()) {
                                    return false;
                                }
                                // The reason is appended to the dialog text only when a message
                                // exists. A message "duplicate" gives " ,duplicate", and an empty
                                // message gives "". The tag and the reason fill the format
                                // string's two placeholders in that order.
                                String errorReason = TextUtils.isEmpty(error.getMessage())
                                        ? "" : " ," + error.getMessage();
                                SCDialogFragment.showDialog(
                                        getContext(),
                                        R.drawable.ic_dialog_error,
                                        getResources().getString(R.string.dialog_title_invalid_add_tag),
                                        String.format(getResources().getString(R.string.dialog_content_add_tag), tag, errorReason),
                                        getResources().getString(R.string.dialog_button_text_ok), null,
                                        new SCDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog, View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                // true is returned only after the dialog has been shown.
                                return true;
                            }
                        }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only FEED_TAG rows respond. The row's adapter position indexes mDataCollection directly,
        // which relies on the adapter showing the collection in the same order, with the title at
        // index 0.
        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(CollectionItemViewHolder holder, View view, Object data, String clickType) {
                switch (holder.getItemViewType()) {
                    case FeedItem.Type.FEED_TAG:
                        IMUtils.hideIM(view);
                        int position = holder.getAdapterPosition();
                        FeedItemData<Tag> tagItemData = mDataCollection.get(position);
                        Tag tagModel = tagItemData.getModel();
                        EventDispatcher.post(new Tag.Add(tagModel));
                        getActivity().onBackPressed();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void registerModel(FeedItemFactory itemFactory) {
        // Registers only the title and tag types, with no load-more or empty rows. Each type needs
        // a matching view holder in registerViewHolder.
        itemFactory.registerModel(FeedItem.Type.FEED_TAG
                , FeedItemFactory.JsonFeedItemCreator.getInstance());
        itemFactory.registerModel(FeedItem.Type.CONTENT_TO_POST_SUGGEST_TAG_TITLE
                , FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.CONTENT_TO_POST_SUGGEST_TAG_TITLE
                , ContentPostSuggestTagsTitleViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.FEED_TAG
                , ContentPostSuggestTagsViewHolder.CREATOR);
    }

    @Override
    protected void resetCollection() {

    }

    @Override
    public void refreshData() {
        // Uses the same keys as the text watcher with an empty query_arg, so the first load shows
        // the result set for empty input.
        WritableMap argMap = Arguments.createMap();
        argMap.putString("query_type", "search");
        argMap.putString("query_arg", "");
        argMap.putString("query_arg_extra_1", "new_post");
        refreshTags(argMap);
    }

    private void refreshTags(WritableMap argMap) {
        // On success the list scrolls back to the top, so a new result set starts at the title.
        // Errors are ignored and the current list stays.
        mDataCollection.refresh(argMap,
                new FeedCollection.RequestCallback() {
                    @Override
                    public void onSuccess(List<FeedItemData> models, int total) {
                        if (isAlive()) {
                            mRecyclerView.scrollToPosition(0);
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo error) {
                        return false;
                    }
                });
    }

    @Override
    protected FeedRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected RefreshListView getRefreshListView() {
        return mRefreshListView;
    }

    @Override
    protected FeedCollection getCollection() {
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }
}
