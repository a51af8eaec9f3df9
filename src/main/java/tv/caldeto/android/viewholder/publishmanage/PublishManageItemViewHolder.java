/*
 * Shows one publishing task as a row with its title, status text and thumbnail, a checkbox in
 * editing mode, a retry view on failure, and a nested list of the task's media that can be
 * expanded. The constructor connects a private DataCollection to a FeedsAdapter and passes each
 * change on to the matching RecyclerView notification, so onBind only has to rebuild the
 * collection. The expand, selected and editing flags are read from and written to the bound
 * PublishViewItem, which keeps them in its sub-object. registerClickListener must be called for
 * taps on the thumbnail, the info area and the checkbox to reach the listener. A tap on a failed
 * task's info area resumes it through VideoPostManager and rebinds the row.
 */
package tv.caldeto.android.viewholder.publishmanage;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.WrapWidthVerticalGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.publishing.VideoPostManager;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.viewholder.contentpost.ContentPostData;

public class PublishManageItemViewHolder extends CollectionItemViewHolder<PublishViewItem> {
    private RecyclerView mMediasRecyclerView;
    /**
     * Holds one ContentPostData for each MediaBean of the bound task and is refilled on every
     * onBind; the nested list shows exactly what is in here.
     */
    private DataCollection<ContentPostData> mDataCollection = new DataCollection<>();
    /**
     * The adapter reads from mDataCollection directly, so it only redraws when the observer
     * registered in the constructor tells it about a change.
     */
    private FeedsAdapter mAdapter = new FeedsAdapter(mDataCollection);
    private View mExpandView;
    private TextView mTitleView;
    private TextView mStatusView;
    private CheckBox mSelectView;
    private View mRetryView;
    private View mBasicInfoView;
    /**
     * True only while onBind calls setChecked, so the checked-change listener can tell a binding
     * update apart from a user tap.
     */
    private boolean mBinding;

    public static final Creator<PublishManageItemViewHolder> CREATOR = new Creator<PublishManageItemViewHolder>() {

        public PublishManageItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PublishManageItemViewHolder(inflater.inflate(R.layout.item_publishing_video, parent, false));
        }
    };

    public PublishManageItemViewHolder(View itemView) {
        super(itemView);
        // Media rows of type CONTENT_TO_POST are created by PublishManageMediaViewHolder; this
        // mapping is registered before the adapter is attached to the list.
        mAdapter.registerViewHolder(FeedItem.Type.CONTENT_TO_POST, PublishManageMediaViewHolder.CREATOR);
        mMediasRecyclerView = (RecyclerView) itemView.findViewById(R.id.medias);
        mMediasRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMediasRecyclerView.setLayoutManager(new WrapWidthVerticalGridLayoutManager());
        mMediasRecyclerView.setAdapter(mAdapter);
        // Each collection change becomes the narrowest notification it allows, so unchanged media
        // rows keep their views and animations; a removal with no index falls back to a full
        // refresh.
        mDataCollection.addOnDataSetChangedObserver(new DataCollection.OnDataSetChangedObserver() {
            @Override
            public void onItemAdded(int startIndex, Object item) {
                mAdapter.notifyItemInserted(startIndex);
            }

            @Override
            public void onItemChanged(int index, Object changeData) {
                mAdapter.notifyItemChanged(index, changeData);
            }

            @Override
            public void onItemMoved(int fromIndex, int toIndex) {
                mAdapter.notifyItemMoved(fromIndex, toIndex);
            }

            @Override
            public void onItemRemoved(int removedIndex) {
                mAdapter.notifyItemRemoved(removedIndex);
            }

            @Override
            public void onItemReplaced(int startIndex, Collection items) {
                // The range comes from the replacement count, e.g. replacing 2 items starting at
                // index 3 refreshes positions 3 and 4.
                mAdapter.notifyItemRangeChanged(startIndex, items.size());
            }

            @Override
            public void onItemsAllReplaced(Collection items) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemsAdded(int startIndex, Collection items) {
                mAdapter.notifyItemRangeInserted(startIndex, items.size());
            }

            @Override
            public void onItemsRemoved() {
                mAdapter.notifyDataSetChanged();
            }

        });

        mExpandView = itemView.findViewById(R.id.expand);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mStatusView = (TextView) itemView.findViewById(R.id.status);
        mSelectView = (CheckBox) itemView.findViewById(R.id.select);
        mRetryView = itemView.findViewById(R.id.click_to_retry);
        mBasicInfoView = itemView.findViewById(R.id.basic_info);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A thumbnail tap is reported with the same "select" tag as the checkbox. The NO_POSITION
        // guard skips taps while the row is being removed or its position is pending.
        itemView.findViewById(R.id.thumb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PublishManageItemViewHolder.this, v, getItemModel(), "select");
                }
            }
        });
        mBasicInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    PublishingTask task = getItemModel().getPublishingTask();
                    // STATUS_FAIL is the value for which onBind shows the retry view. The task is
                    // resumed first, then the task and all its media are set to STATUS_WAITING
                    // locally and expanded. The rebind then takes the non-retry branch, hiding the
                    // retry view and showing the media.
                    if (task.getStatus() == PublishingTask.STATUS_FAIL) {
                        VideoPostManager.getInstance().resumeTask(task.getUuid());
                        task.setStatus(PublishingTask.STATUS_WAITING);
                        getItemModel().setExpand(true);
                        Collection<MediaBean> medias = task.getMedias();
                        Iterator<MediaBean> it = medias.iterator();
                        while (it.hasNext()) {
                            MediaBean mediaBean = it.next();
                            mediaBean.setStatus(MediaBean.STATUS_WAITING);
                        }
                        onBind(getItemModel());
                    } else {
                        // A task that has not failed toggles in place without a rebind. For
                        // example, if expand is true, the media list is hidden, false is stored
                        // and the arrow is unselected.
                        boolean expand = getItemModel().isExpand();
                        mMediasRecyclerView.setVisibility(expand ? View.GONE : View.VISIBLE);
                        getItemModel().setExpand(!expand);
                        mExpandView.setSelected(!expand);
                    }
                }
            }
        });
        // setChecked in onBind also fires this listener when the bound value differs from the
        // current state. Such binding-driven changes are ignored here.
        mSelectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBinding) {
                    return;
                }
                // The new value is stored before the listener is called, so the listener reads the
                // updated flag through getItemModel().
                getItemModel().setSelected(isChecked);
                listener.onItemClick(PublishManageItemViewHolder.this, buttonView, getItemModel(), "select");
            }
        });
    }

    @Override
    public void onBind(PublishViewItem publishViewItem) {
        super.onBind(publishViewItem);

        // The nested list is rebuilt from the task's current medias in their collection order.
        mDataCollection.clear();
        for (MediaBean media : publishViewItem.getPublishingTask().getMedias()) {
            mDataCollection.add(new ContentPostData(media));
        }
        mTitleView.setText(publishViewItem.getPublishingTask().getTitle());
        mStatusView.setText(publishViewItem.getPublishingTask().getStatusString());
        // STATUS_FAIL forces expand to false on the shared sub-object, so the row stays collapsed
        // until the flag is set again.
        if (publishViewItem.getPublishingTask().getStatus() == PublishingTask.STATUS_FAIL) {
            mRetryView.setVisibility(View.VISIBLE);
            publishViewItem.setExpand(false);
            mExpandView.setVisibility(View.GONE);
        } else {
            mRetryView.setVisibility(View.GONE);
            mExpandView.setVisibility(View.VISIBLE);
        }

        // Visibility is applied only when it differs, so a rebind with the same expand state does
        // not touch the media list.
        int visibility = publishViewItem.isExpand() ? View.VISIBLE : View.GONE;
        mExpandView.setSelected(publishViewItem.isExpand());
        if (visibility != mMediasRecyclerView.getVisibility()) {
            mMediasRecyclerView.setVisibility(visibility);
        }

        // The checkbox appears only in editing mode, but its checked state below is set either
        // way.
        if (publishViewItem.isEditing()) {
            itemView.findViewById(R.id.select).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.select).setVisibility(View.GONE);
        }
        // CompoundButton calls its listener inside setChecked, so clearing the flag right
        // afterwards is enough to cover that callback.
        mBinding = true;
        mSelectView.setChecked(publishViewItem.isSelected());
        mBinding = false;

        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        String thumbPath = getItemModel().getPublishingTask().getContentThumbNail();
        if (!TextUtils.isEmpty(thumbPath)) {
            if (!thumbPath.equals(itemView.getTag())) {
                itemView.setTag(thumbPath);
                if (thumbPath.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, thumbPath);
                } else {
                    File file = new File(thumbPath);
                    if (file.exists()) {
                        ImageUtils.setImage(thumb, file);
                    } else {
                        thumb.setImageDrawable(null);
                    }
                }
            }
        } else {
            itemView.setTag(null);
            thumb.setImageDrawable(null);
        }
    }

    /**
     * Rebinds in place. Because the tag check above is kept, a thumbnail with the same path is not
     * loaded again.
     */
    public void update(PublishViewItem publishViewItem) {
        onBind(publishViewItem);
    }
}
