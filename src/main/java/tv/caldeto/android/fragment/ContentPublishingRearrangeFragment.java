/*
 * Shows a list of media items that the user can drag to reorder and, for new content, swipe to
 * remove, then reports the result through an event. onCreate builds a FeedViewDataCollection from
 * MediaBean arguments and, when an existing Post is being edited, also from that post's feed
 * items. onCreateView attaches the touch helper and the done button, and onViewCreated registers
 * the view holders. When no post is being edited, the touch callback keeps mDataCollection and
 * mDataList in the same order, so their indices must match one to one. On done, it posts either
 * the reordered MediaBean list or the edited Post, then navigates back.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.customview.DefaultItemTouchHelpCallback;
import tv.caldeto.android.customview.DefaultItemTouchHelper;
import tv.caldeto.android.event.UpdatePostEvent;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedViewDataCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.viewholder.contentpost.ContentPostData;
import tv.caldeto.android.viewholder.contentpost.ContentPostForReeditSimpleViewHolder;
import tv.caldeto.android.viewholder.contentpost.ContentPostSimpleViewHolder;

public class ContentPublishingRearrangeFragment extends ListFragment {

    private RecyclerView mRecyclerView;

    private FeedViewDataCollection mDataCollection;
    private ArrayList<MediaBean> mDataList;
    private LinearLayoutManager mLinearLayoutManager;
    private Post mEditPost;

    private DefaultItemTouchHelper mItemTouchHelper;
    private String mTitle;

    /**
     * Receives swipe and drag events from the item touch helper and applies them to the backing
     * lists by adapter position.
     */
    private DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener = new DefaultItemTouchHelpCallback.OnItemTouchCallbackListener() {

        @Override
        public void onSwiped(int adapterPosition) {
            // Swipes only take effect for new content; swipe is also disabled in onCreateView when
            // editing. Removing the same index from both lists keeps them aligned, so removing
            // position 1 from three items leaves both lists with two entries.
            if (mEditPost == null && mDataCollection != null) {
                mDataCollection.remove(adapterPosition);
                mDataList.remove(adapterPosition);
            }
        }

        @Override
        public boolean onMove(int srcPosition, int targetPosition) {
            boolean result = false;
            if (mDataCollection != null) {
                mDataCollection.swap(srcPosition, targetPosition);
                // While editing, only the collection holds the new order; on done it is copied
                // into a Multi post.
                if (mEditPost == null) {
                    Collections.swap(mDataList, srcPosition, targetPosition);
                }
                // The result is false only when there is no collection to swap in.
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onDestroyView() {
        // Clears the view reference, so getRecyclerView returns null until a new view is created.
        mRecyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mDataCollection = new FeedViewDataCollection();

        // Arguments are required here; the list and edit post are read as serialized extras and
        // may be absent.
        mDataList = (ArrayList<MediaBean>) getArguments().getSerializable("extra_models");
        mTitle = getArguments().getString("extra_title", getResources().getString(R.string.fragment_title_no));
        mEditPost = (Post) getArguments().getSerializable("edit_post");

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        for (MediaBean mediaModel : mDataList) {
            // Each MediaBean is wrapped as a CONTENT_TO_POST item keyed by its id, in argument
            // order.
            FeedItemData feedItemData = new FeedItemData<>(FeedItem.Type.CONTENT_TO_POST, mediaModel.getId(), new ContentPostData(mediaModel));
            mDataCollection.add(feedItemData);
        }

        // When editing, the post name replaces the title and the post's feed items are appended
        // after any MediaBean items.
        if (mEditPost != null) {
            mTitle = mEditPost.getName();
            if (mEditPost instanceof Post.Gif) {
                FeedItem feedItem = ((Post.Gif) mEditPost).getItem();
                mDataCollection.add(new FeedItemData(feedItem.getType(), feedItem.getId(), feedItem));
            }

            if (mEditPost instanceof Post.Video) {
                FeedItem feedItem = ((Post.Video) mEditPost).getItem();
                mDataCollection.add(new FeedItemData(feedItem.getType(), feedItem.getId(), feedItem));
            }

            if (mEditPost instanceof Post.Multi) {
                for (FeedItem feedItem : ((Post.Multi) mEditPost).getItems()) {
                    mDataCollection.add(new FeedItemData(feedItem.getType(), feedItem.getId(), feedItem));
                }
            }
        }

        // Built during creation so that onCreateView can attach it to the RecyclerView.
        mItemTouchHelper = new DefaultItemTouchHelper(onItemTouchCallbackListener);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_content_rearrange, null);

        mLinearLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView = (RecyclerView) findViewById(v, R.id.recycler_view);

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mItemTouchHelper.setDragEnable(true);
        // Dragging is always allowed, but swipe-to-remove is allowed only when no post is being
        // edited.
        mItemTouchHelper.setSwipeEnable(mEditPost == null);

        findViewById(v, R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditPost == null) {
                    EventDispatcher.post(new UpdatePostEvent(mDataList, UpdatePostEvent.UPDATE_POST_EDIT_SORT_MEDIA_LIST));
                    getActivity().onBackPressed();
                } else {
                    // A Multi post's item list is cleared and refilled in collection order. Each
                    // model is cast to FeedItem, so the collection must hold only FeedItem models
                    // here. Gif and Video posts are posted without changes.
                    if (mEditPost instanceof Post.Multi) {
                        List<FeedItem> items = ((Post.Multi) mEditPost).getItems();
                        items.clear();
                        for (int i = 0; i < mDataCollection.size(); i++) {
                            items.add((FeedItem) mDataCollection.get(i).getModel());
                        }
                    }
                    EventDispatcher.post(new UpdatePostEvent(mEditPost, UpdatePostEvent.UPDATE_POST_EDIT_DETAIL));
                    getActivity().onBackPressed();
                }
            }
        });

        TextView title = (TextView) findViewById(v, R.id.title);
        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mTitle)) {
            title.setText(mTitle);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CONTENT_TO_POST rows come from MediaBean arguments, and POST_VIDEO and POST_GIF rows
        // come from an edited post's items.
        getAdapter().registerViewHolder(FeedItem.Type.CONTENT_TO_POST, ContentPostSimpleViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.POST_VIDEO, ContentPostForReeditSimpleViewHolder.CREATOR);
        getAdapter().registerViewHolder(FeedItem.Type.POST_GIF, ContentPostForReeditSimpleViewHolder.CREATOR);

        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItem>() {
            @Override
            public void onItemClick(CollectionItemViewHolder itemViewHolder, View sender, FeedItem model, String type) {
                // Only clicks of type "post" start a manual drag; other click types are ignored.
                switch (type) {
                    case "post":
                        mItemTouchHelper.startDrag(itemViewHolder);
                        break;
                }
            }
        });
    }

    /**
     * These three accessors supply the view, data and layout that ListFragment works with.
     */
    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected DataCollection getCollection() {
        return mDataCollection;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLinearLayoutManager;
    }


    /**
     * Adds nothing beyond the superclass's teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
