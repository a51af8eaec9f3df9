/*
 * Shows one recommendation row as a horizontally scrolling list inside a feed item. The
 * constructor builds the inner RecyclerView, a CollectionAdapter and a FeedItemFactory, then lets
 * each subclass register its view-holder creators and model creators through the two abstract
 * hooks. onBind links the inner adapter to the model's FollowingFeedCollection and fills that
 * collection from the model's items the first time. mCollectionObserver then forwards each later
 * change of the collection to the adapter as a RecyclerView notification. Clicks from inner items
 * and from the more view go to the listener given to registerClickListener, and are reported
 * against this outer holder.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionAdapter;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.collection.ViewItem;
import tv.caldeto.android.divider.PostItemDecoration;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FollowingFeedCollection;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.Recommend;
import tv.caldeto.android.react.js.FollowModelModule;
import tv.caldeto.android.view.ListFeedRecyclerView;

public abstract class RecommendBaseViewHolder extends FullyFeedItemViewHolder<FeedItemData<Recommend>> {
    protected final ListFeedRecyclerView mHorizontalRecyclerView ;
    protected final TextView mSlideListTitle;
    protected final TextView mMore;
    /**
     * The model bound last, compared by reference in onBind to tell a new model from a rebind of
     * the same one, so the observer can be moved off the previous model's collection.
     */
    private FeedItemData mFeedItemData;
    /**
     * Set by registerClickListener; the wrapper installed in onBind calls it on every inner item
     * click.
     */
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;

    /**
     * Pixel height read from a dimension resource; getDividerOffset uses it for the top gap and
     * twice it for the bottom gap.
     */
    protected int mDividerHeight;
    protected CollectionAdapter mAdapter;
    protected FeedItemFactory mItemFactory;
    /**
     * Both hooks are called from the base constructor before any subclass field initializer or
     * constructor body runs, so an override may rely only on mAdapter and mItemFactory, which are
     * created first.
     */
    public abstract void registerAdapter();
    public abstract void registerFactory();
    /**
     * Artifact ids of the Post models among the bound items, rebuilt on every onBind that has
     * items; the same list object is reused and handed out by getArtifactIds.
     */
    private List<String> mArtifactIds;
    /**
     * Turns each change of the bound FollowingFeedCollection into the matching adapter
     * notification, so the inner list updates only what changed; indexes pass through unchanged
     * and must match adapter positions.
     */
    private DataCollection.OnDataSetChangedObserver mCollectionObserver = new DataCollection.OnDataSetChangedObserver() {
        @Override
        public void onItemAdded(int index, Object item) {
            mAdapter.notifyItemInserted(index);

        }

        @Override
        public void onItemChanged(int index, Object item) {
            mAdapter.notifyItemChanged(index, item);
        }

        @Override
        public void onItemMoved(int oldIndex, int newIndex) {
            mAdapter.notifyItemMoved(oldIndex, newIndex);
        }

        @Override
        public void onItemRemoved(int index) {
            mAdapter.notifyItemRemoved(index);
        }

        @Override
        public void onItemReplaced(int startIndex, Collection newItems) {
            // A replacement of n items from startIndex becomes a change of that range; for example
            // 3 items replaced from index 2 refresh positions 2, 3 and 4.
            mAdapter.notifyItemRangeChanged(startIndex, newItems.size());
        }

        @Override
        public void onItemsAllReplaced(Collection newItems) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemsAdded(int insertIndex, Collection newItems) {
            mAdapter.notifyItemRangeInserted(insertIndex,newItems.size());
        }

        @Override
        public void onItemsRemoved() {
            // This callback carries no indexes, so the whole list is refreshed.
            mAdapter.notifyDataSetChanged();
        }
    };

    public RecommendBaseViewHolder(View itemView) {
        super(itemView);
        mDividerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_recommend_bottom);
        mHorizontalRecyclerView = (ListFeedRecyclerView) itemView.findViewById(R.id.horizontal_recycler_view);
        PostItemDecoration decoration = new PostItemDecoration();
        decoration.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.addItemDecoration(decoration);
        // Horizontal and not reversed; a subclass may swap in a different layout manager after
        // this constructor returns.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHorizontalRecyclerView.setLayoutManager(layoutManager);
        mSlideListTitle = (TextView) itemView.findViewById(R.id.title);
        mMore = (TextView) itemView.findViewById(R.id.more);


        mAdapter = new CollectionAdapter();
        mArtifactIds = new ArrayList<>();
        mItemFactory = new FeedItemFactory();

        mAdapter.setClickListener(mOnItemClickListener);

        // The hooks run after mAdapter and mItemFactory exist and before the adapter is attached
        // to the list.
        registerAdapter();
        registerFactory();
        mHorizontalRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBind(FeedItemData<Recommend> feedItemData) {
        super.onBind(feedItemData);
        // A model with a null item list is ignored entirely: title, more view and the inner list
        // keep whatever an earlier bind left.
        if (feedItemData.getModel().getItems()!=null) {
            // Only for a different model object: the observer is detached from the previous
            // model's collection so its changes stop reaching this adapter, and the new row starts
            // at its first item.
            if(mFeedItemData!=feedItemData) {
                if (mFeedItemData != null && ((Recommend) mFeedItemData.getModel()).getFollowingFeedCollection() != null) {
                    ((Recommend) mFeedItemData.getModel()).getFollowingFeedCollection().removeOnDataSetChangedObserver(mCollectionObserver);
                }
                mHorizontalRecyclerView.scrollToPosition(0);
                mFeedItemData=feedItemData;
            }
            // A model seen for the first time gets a new collection built with this holder's
            // factory, so it can create the types registered in registerFactory; the collection
            // stays on the model and is reused on later binds.
            if(feedItemData.getModel().getFollowingFeedCollection()==null){
                initRecommendCollection();
            }
            // The no-argument remove runs before this holder's observer is added, on every bind,
            // including a rebind of the same model.
            getItemModel().getModel().getFollowingFeedCollection().removeOnDataSetChangedObserver();
            getItemModel().getModel().getFollowingFeedCollection().addOnDataSetChangedObserver(mCollectionObserver);
            //if nothing has been added to the FollowingFeedCollection yet, add the items here
            if (feedItemData.getModel().getFollowingFeedCollection().size() == 0) {
                // The collection is filled only while it is empty, so rebinding does not add the
                // items twice; for example 5 items give a size of 5 after the first bind, and
                // later binds skip this loop.
                int itemSize = (feedItemData.getModel().getItems() == null) ? 0 : feedItemData.getModel().getItems().size();
                for (int i = 0; i < itemSize; ++i) {
                    feedItemData.getModel().getFollowingFeedCollection().add(feedItemData.getModel().getItems().get(i));
                }
            }
            //get post artifactIds
            mArtifactIds.clear();
            // Null entries and non-Post models are skipped; for example items [Post a, User, Post
            // b] give the ids of a and b, in that order.
            int itemSize = (feedItemData.getModel().getItems() == null) ? 0 : feedItemData.getModel().getItems().size();
            for (int i = 0; i < itemSize; ++i) {
                if (feedItemData.getModel().getItems().get(i) != null && feedItemData.getModel().getItems().get(i).getModel() instanceof Post) {
                    Post item = (Post) feedItemData.getModel().getItems().get(i).getModel();
                    mArtifactIds.add(item.getArtifactId());
                }
            }
            //set the slide list's title
            if (mSlideListTitle != null) {
                mSlideListTitle.setText(feedItemData.getModel().getTitle());
            }
            if(mMore != null) {
                // Hidden when the sub data type is null or its showMore() returns false, visible
                // otherwise.
                mMore.setVisibility(feedItemData.getModel().getSubDataType() == null || !feedItemData.getModel().getSubDataType().showMore() ? View.GONE : View.VISIBLE);
            }
            // A full refresh, because the collection may belong to a different model than the one
            // shown before.
            mAdapter.setCollection(feedItemData.getModel().getFollowingFeedCollection());
            mAdapter.notifyDataSetChanged();

            // Wraps the listener so the outer holder, not the inner item holder, is reported; the
            // inner item argument is dropped while view, model and action pass through.
            mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
                @Override
                public void onItemClick(CollectionItemViewHolder item, final View view, FeedItemData model, String action) {
                    mOnItemClickListener.onItemClick(RecommendBaseViewHolder.this, view, model, action);
                }
            });
        }
    }

    /**
     * Does nothing when the layout has no view with the more id.
     */
    public void setMoreText(String text){
        if(mMore!= null) {
            mMore.setText(text);
        }
    }

    /**
     * Needs a bound item model, since the new collection is stored on getItemModel().getModel().
     */
    private void initRecommendCollection(){
        FollowModelModule module = AppContext.getInstance().getJSModule(FollowModelModule.class);
        getItemModel().getModel().setFollowingFeedCollection(new FollowingFeedCollection(module,null,mItemFactory));
    }

    public FollowingFeedCollection getCollection(){
        return getItemModel().getModel().getFollowingFeedCollection();
    }

    /**
     * Showing and hiding the row both ask the inner list to recheck the visibility of its
     * children.
     */
    @Override
    public void onItemShown() {
        mHorizontalRecyclerView.syncChildVisibilityChange();
    }

    @Override
    public void onItemHidden() {
        mHorizontalRecyclerView.syncChildVisibilityChange();
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Kept for the inner-item wrapper installed in onBind; taps on the more view go to the
        // same listener with the action jump.
        mOnItemClickListener = listener;
        if(mMore != null) {
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored while the holder has no adapter position or the model has no sub
                    // data type.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && getItemModel().getModel().getSubDataType() != null) {
                        listener.onItemClick(RecommendBaseViewHolder.this, mMore, getItemModel(), "jump");
                    }
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy; its contents change on the next onBind.
     */
    public List<String> getArtifactIds(){
        return mArtifactIds;
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                                 int position, int preViewType,int nextViewType) {
        // One divider height above and two below, with no side gaps; with a height of 8 px the row
        // gets 8 px on top and 16 px at the bottom.
        outRect.set(0,mDividerHeight,0,mDividerHeight + mDividerHeight);
    }
}
