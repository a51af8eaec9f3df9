/*
 * Lists downloads as a feed of DownloadStatus rows held in one DownloadFeedCollection for the
 * fragment's whole life, and implements the Edit_API for entering edit mode, selecting rows and
 * deleting them. Download events from EventsModule replace rows in place by id, keeping their
 * selection and the current edit flag. Tapping a finished download whose file still exists opens
 * DownloadPreviewFragment. The select checkbox reports all-selected changes to the listener set
 * through setSelectAllChangeListener. Edit and select state lives on each DownloadStatus, and
 * every bulk change ends with a full adapter refresh.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.util.Iterator;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.feed.DownloadFeedCollection;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedsAdapter;
import tv.caldeto.android.feed.FeedsFragment;
import tv.caldeto.android.model.DownloadStatus;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Photo;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.DownloadsModule;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.view.FeedRecyclerView;
import tv.caldeto.android.view.RefreshListView;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.publishmanage.DownLoadViewHolder;

public class ProfileDownLoadQueueFragment extends FeedsFragment implements ProfilePostFragment.Edit_API {
    private RefreshListView mRefreshListView;
    private FeedRecyclerView mRecyclerView;
    private DownloadFeedCollection mDataCollection;
    private LinearLayoutManager mLayoutManager;

    public static ProfileDownLoadQueueFragment newInstance() {
        return new ProfileDownLoadQueueFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_list_view;
    }

    {
        // Runs at construction, before any lifecycle call, so the collection exists before the
        // first view and survives view recreation; the download module is queried with no query
        // map.
        mDataCollection = new DownloadFeedCollection(AppContext.getInstance().getJSModule(DownloadsModule.class),
                null,
                mItemFactory);
        // At construction the fragment has no context yet, so onCreateView builds the manager
        // again from the attached context for each new view.
        mLayoutManager = new LinearLayoutManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the layout named by getLayoutResId; the list and refresh wrapper
        // are then found in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView = (FeedRecyclerView) findViewById(view, android.R.id.list);
        mRefreshListView = (RefreshListView) findViewById(view, android.R.id.widget_frame);
        mLayoutManager = new LinearLayoutManager(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Because the collection outlives the view, rows may still carry an editing flag from an
        // earlier view; clearing it here makes a new view start drawn outside edit mode.
        for (FeedItemData itemData : mDataCollection) {
            if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                DownloadStatus downloadStatus = (DownloadStatus) itemData.getModel();
                downloadStatus.setEditing(false);
            }
        }

        getAdapter().setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItemData>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItemData model, String type) {
                // For the select checkbox the listener fires only when the box's new state equals
                // isAllSelected. Example: three rows with two checked; checking the third makes
                // both true, so the listener gets true. Unchecking one then makes both false, and
                // it gets false. Checking a row while another stays unchecked gives true against
                // false, so no call is made.
                if (view.getId() == R.id.select) {
                    if (null != mSelectAllChangeListener && ((CheckBox) view).isChecked() == isAllSelected())
                        mSelectAllChangeListener.onSelectChange(isAllSelected());
                } else {
                    FeedItemData itemData = (FeedItemData) item.getItemModel();
                    if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                        DownloadStatus downloadStatus = (DownloadStatus) itemData.getModel();
                        // Only STATUS_SUCCESS rows open the preview; other statuses ignore the tap.
                        if (downloadStatus.getStatus() == DownloadStatus.STATUS_SUCCESS) {
                            // A success status does not guarantee the file is still there, so
                            // existence is checked before opening; a missing file shows a toast
                            // instead.
                            File file = new File(downloadStatus.getPath());
                            if (file.exists()) {
                                // The preview's thumbnail is built from the content's cover URL,
                                // width and height.
                                Photo thumb = new Photo();
                                thumb.setUrl(downloadStatus.getContent().getCover());
                                thumb.setWidth(downloadStatus.getContent().getWidth());
                                thumb.setHeight(downloadStatus.getContent().getHeight());

                                //跳转至下载预览界面
                                Bundle bundle = new Bundle();
                                int videoType;
                                // Content type 135169 maps to PREVIEW_TYPE_GIF. Type 135171 and
                                // every other type map to PREVIEW_TYPE_VIDEO.
                                switch (downloadStatus.getContent().getType()) {
                                    case FeedItem.Type.POST_GIF:
                                        videoType = DownloadPreviewFragment.PREVIEW_TYPE_GIF;
                                        break;

                                    case FeedItem.Type.POST_VIDEO:
                                        videoType = DownloadPreviewFragment.PREVIEW_TYPE_VIDEO;
                                        break;

                                    default:
                                        videoType = DownloadPreviewFragment.PREVIEW_TYPE_VIDEO;
                                        break;
                                }
                                bundle.putInt(DownloadPreviewFragment.PREVIEW_TYPE, videoType);
                                bundle.putString(DownloadPreviewFragment.PREVIEW_PATH, downloadStatus.getPath());
                                bundle.putSerializable(DownloadPreviewFragment.PREVIEW_THUMB, thumb);
                                JumpHelper.replaceFragment(getContext(), DownloadPreviewFragment.class, bundle);
                            } else {
                                SCToastUtils.showToast(getResources().getString(R.string.toast_the_download_file_had_invalidate));
                            }
                        }
                    }
                }
            }
        });

        // Registered with each new view and removed in onDestroy; the handler writes into the
        // collection directly.
        EventsModule.getInstance().registerEvent("DOWNLOAD", mEventHandler);
    }

    EventsModule.EventListener<DownloadStatus> mEventHandler = new EventsModule.EventListener<DownloadStatus>() {
        @Override
        public void onEvent(String event, DownloadStatus data) {
            // The incoming status takes the current edit mode and the selection of the row with
            // the same id, so an update does not drop a selection; ids not in the collection are
            // ignored rather than added.
            data.setEditing(mEditing);
            int itemIndex = mDataCollection.indexOf(data.getId());
            if (itemIndex >= 0) {
                FeedItemData item = mDataCollection.get(itemIndex);
                data.setSelected(((DownloadStatus) item.getModel()).isSelected());
                mDataCollection.set(itemIndex, new FeedItemData(data.getType(), data.getId(), data));
            }
        }
    };

    @Override
    protected void registerModel(FeedItemFactory factory) {
        factory.registerModel(FeedItem.Type.FEED_DOWNLOAD, FeedItemFactory.JsonFeedItemCreator.getInstance());
        factory.registerModel(FeedItem.Type.SYS_EMPTY, FeedItemFactory.SimpleCreator.getInstance());
    }

    @Override
    protected void registerViewHolder(FeedsAdapter adapter) {
        adapter.registerViewHolder(FeedItem.Type.FEED_DOWNLOAD, DownLoadViewHolder.CREATOR);
        adapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_DOWNLOAD);
    }

    /**
     * Edit flag for the whole list, read by the event handler so replaced rows match the current
     * mode.
     */
    private boolean mEditing = false;
    private ProfilePostFragment.SelectAllChangeListener mSelectAllChangeListener;

    @Override
    public void enterEditMode() {
        // Entering and leaving edit mode both clear every selection, so each edit session starts
        // with nothing selected.
        mEditing = true;
        for (FeedItemData itemData : mDataCollection) {
            if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                ((DownloadStatus) itemData.getModel()).setEditing(true);
                ((DownloadStatus) itemData.getModel()).setSelected(false);
            }
        }
        // A full refresh is needed because the flags change on the models in place, with no
        // per-row notification.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void exitEditMode() {
        mEditing = false;
        for (FeedItemData itemData : mDataCollection) {
            if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                ((DownloadStatus) itemData.getModel()).setEditing(false);
                ((DownloadStatus) itemData.getModel()).setSelected(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Only FEED_DOWNLOAD rows are touched, so the empty placeholder row is never cast to
        // DownloadStatus.
        for (FeedItemData itemData : mDataCollection) {
            if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                ((DownloadStatus) itemData.getModel()).setSelected(true);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void unSelectAll() {
        for (FeedItemData itemData : mDataCollection) {
            if (itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                ((DownloadStatus) itemData.getModel()).setSelected(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Removal is posted to the view's message queue so the collection is not changed while
        // this iterator walks it; the posted deletes run after the loop. With no view, selected
        // rows are only unselected and stay in the list.
        Iterator<FeedItemData> iterator = mDataCollection.iterator();
        while (iterator.hasNext()) {
            final FeedItemData item = iterator.next();
            if (item.getType() == FeedItem.Type.FEED_DOWNLOAD) {
                DownloadStatus downloadStatus = (DownloadStatus) item.getModel();
                if (downloadStatus.isSelected()) {
                    if (getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                mDataCollection.delete(item, null);
                            }
                        });
                    }
                    // Selection is cleared at once, before the posted delete runs.
                    downloadStatus.setSelected(false);
                }
            }
        }
        // The listener is told nothing is selected, since no selected row remains; it must be set
        // before delete is called.
        mSelectAllChangeListener.onSelectChange(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAllSelected() {
        // Starts true and turns false at the first unselected download row. Example: two selected
        // downloads stay true. An empty collection is false, and so is a lone non-download row
        // such as the empty placeholder, which the loop alone would leave true.
        boolean allSelected = true;
        for (FeedItemData itemData : mDataCollection) {
            if ((itemData.getType() == FeedItem.Type.FEED_DOWNLOAD) &&
                (!((DownloadStatus) itemData.getModel()).isSelected())) {
                allSelected = false;
                break;
            }
        }
        if (mDataCollection.size() == 0) {
            allSelected = false;
        }
        if (mDataCollection.size() == 1 && mDataCollection.get(0).getType() != FeedItem.Type.FEED_DOWNLOAD) {
            allSelected = false;
        }

        return allSelected;
    }

    @Override
    public void setSelectAllChangeListener(ProfilePostFragment.SelectAllChangeListener listener) {
        this.mSelectAllChangeListener = listener;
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
    protected FeedCollection getCollection() {
        return mDataCollection;
    }

    @Override
    protected void resetCollection() {

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    public void onDestroyView() {
        mRecyclerView = null;
        mRefreshListView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after the base onDestroy, ending the event updates that began in
        // onViewCreated.
        EventsModule.getInstance().unregisterEvent("DOWNLOAD", mEventHandler);
    }
}
