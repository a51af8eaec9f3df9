/*
 * Shows the user's publishing (upload) tasks as a list with edit mode, multi-select and delete.
 * refresh runs from onCreateView and asks VideoPostManager for the tasks as JSON. Its callback
 * either rebuilds the rows or patches the existing rows in place. Between refreshes, "UPLOAD"
 * events update single rows matched by task uuid. That handler is registered in onViewCreated and
 * unregistered in onDestroyView. The edit methods flip the editing and selected flags on every
 * PublishViewItem, then notify the adapter, and the select-all listener is told when the selection
 * matches all-or-none.
 */
package tv.caldeto.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.NativeDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.publishing.VideoPostManager;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.viewholder.PostFeedEmptyViewHolder;
import tv.caldeto.android.viewholder.publishmanage.PublishManageItemViewHolder;
import tv.caldeto.android.viewholder.publishmanage.PublishViewItem;

public class ProfilePublishingQueueFragment extends ListFragment implements ProfilePostFragment.Edit_API {
    /**
     * Last task list parsed by refresh; it is replaced wholesale on each successful load and read
     * by position when rows are patched in place.
     */
    private ArrayList<PublishingTask> publishingTasks;
    /**
     * Tasks deleted from this screen. refresh subtracts them from every later load, so a task the
     * manager still reports does not come back as a row.
     */
    private LinkedList<PublishingTask> removedTasks = new LinkedList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    /**
     * Row sub-objects keyed by task uuid. A rebuild reuses the previous object for a known uuid
     * instead of generating a new one. Entries are only replaced, never dropped, so uuids of
     * vanished tasks stay in the map.
     */
    private HashMap<String, PublishViewItem.PublishViewItemSubObject> mTaskExpandMap = new HashMap<>();
    /**
     * Updates only rows that already exist. A task whose uuid matches no row is ignored, so events
     * never add rows.
     */
    EventsModule.EventListener<PublishingTask> mEventHandler = new EventsModule.EventListener<PublishingTask>() {
        @Override
        public void onEvent(String name, PublishingTask data) {
            int index = findIndexForTask(data);
            if (index >= 0) {
                PublishViewItem item = mDataCollection.get(index);
                // A row whose current task has STATUS_FINISH is never overwritten. refresh applies
                // the same rule.
                if (item.getPublishingTask().getStatus() != PublishingTask.STATUS_FINISH) {
                    item.setPublishingTask(data);
                    // The changed item is written back through set at the same index rather than
                    // only mutated.
                    mDataCollection.set(index, item);
                }
            }
        }
    };
    private ProfilePostFragment.SelectAllChangeListener mSelectAllChangeListener;

    private DataCollection<PublishViewItem> mDataCollection = new DataCollection<>();
    /**
     * Current edit state; refresh copies it into each sub-object when it rebuilds rows, so new
     * rows match the mode already on screen.
     */
    private boolean mEditing = false;


    public static ProfilePublishingQueueFragment newInstance() {
        return new ProfilePublishingQueueFragment();
    }

    public ProfilePublishingQueueFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        publishingTasks = new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_publishing, container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView = findViewById(view, R.id.empty_view);
        // Runs after mRecyclerView and mEmptyView are assigned, because the success and error
        // callbacks both use them.
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onViewCreated, so no event reaches the handler
        // after the views are released.
        EventsModule.getInstance().unregisterEvent("UPLOAD", mEventHandler);
        mRecyclerView = null;
        mEmptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Maps row types to holders: publishing rows use PublishManageItemViewHolder, and the
        // empty state uses the upload variant.
        mAdapter.registerViewHolder(FeedItem.Type.FEED_PUBLISHING, PublishManageItemViewHolder.CREATOR);
        mAdapter.registerViewHolder(FeedItem.Type.SYS_EMPTY, PostFeedEmptyViewHolder.CREATOR_UPLOAD);
        mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, Object model, String type) {
                PublishViewItem m = (PublishViewItem) item.getItemModel();
                final PublishingTask task = m.getPublishingTask();
                switch (view.getId()) {
                    case R.id.select:
                        // The listener fires only when the box's new state equals isAllSelected().
                        // Checking the last unchecked box gives true == true, so the listener gets
                        // true. Unchecking any box gives false == false, so it gets false.
                        // Checking a box while others stay unchecked gives true != false, and
                        // nothing is sent.
                        if (mSelectAllChangeListener != null && ((CheckBox) view).isChecked() == isAllSelected()) {
                            mSelectAllChangeListener.onSelectChange(isAllSelected());
                        }
                        break;
                    case R.id.thumb:
                        // A thumbnail opens the post screen only when the task has a post id.
                        // TextUtils.isEmpty treats null and "" alike, so tasks without one do
                        // nothing.
                        if (!TextUtils.isEmpty(task.getPostId())) {
                            Intent intent = new Intent(AppContext.getInstance(), HomeActivity.class);
                            intent.setData(NativeDispatcher.obtainUri("post", task.getPostId()));
                            getActivity().startActivity(intent);
                        }
                        break;
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
        EventsModule.getInstance().registerEvent("UPLOAD", mEventHandler);
    }

    @Override
    public void enterEditMode() {
        mEditing = true;
        for (PublishViewItem item : mDataCollection) {
            item.setEditing(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void exitEditMode() {
        mEditing = false;
        for (PublishViewItem item : mDataCollection) {
            item.setEditing(false);
            // Leaving edit mode also clears every selection, so the next enterEditMode starts with
            // nothing checked.
            item.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        for (PublishViewItem item : mDataCollection) {
            item.setSelected(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void unSelectAll() {
        for (PublishViewItem item : mDataCollection) {
            item.setSelected(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Each selected item's removal is posted to run after this loop, so the collection is not
        // changed while it is being iterated. If getView() is null, nothing is deleted or
        // unselected.
        for (final PublishViewItem item : mDataCollection) {
            if (item.isSelected() && getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        mDataCollection.remove(item);
                        VideoPostManager.getInstance().removeTask(item.getPublishingTask().getUuid());
                        // Recording the task here keeps refresh from re-adding it if
                        // VideoPostManager still returns it.
                        removedTasks.add(item.getPublishingTask());
                        mEmptyView.setVisibility(mDataCollection.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
                // The selection flag is cleared immediately, before the posted removal runs.
                item.setSelected(false);
            }
        }
        // The listener is told false and the adapter redrawn before the posted removals run.
        mSelectAllChangeListener.onSelectChange(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAllSelected() {
        boolean allSelected = true;
        for (PublishViewItem item : mDataCollection) {
            if (!item.isSelected()) {
                allSelected = false;
                break;
            }
        }
        // An empty list counts as not all selected, although the loop alone would leave the flag
        // true.
        if (mDataCollection.size() == 0) {
            allSelected = false;
        }
        return allSelected;
    }

    @Override
    public void setSelectAllChangeListener(ProfilePostFragment.SelectAllChangeListener selectAllChangeListener) {
        mSelectAllChangeListener = selectAllChangeListener;
    }

    /**
     * Loads the tasks as JSON and drops locally deleted ones. If the tasks by position differ from
     * the shown rows, the list is rebuilt. Otherwise tasks are applied in place, so rows and holders are not
     * recreated.
     */
    private void refresh() {
        VideoPostManager.getInstance().getTasks(ReactCallback.obtain(new ReactCallback.Callback.StringCallback() {
            @Override
            public void onSuccess(String data) {
                // The callback may arrive after the fragment is gone; it returns before touching
                // views or fields in that case.
                if (!isAlive()) {
                    return;
                }
                Gson gson = new Gson();
                Type t = new TypeToken<ArrayList<PublishingTask>>() {
                }.getType();
                publishingTasks = gson.fromJson(data, t);
                // Removal uses PublishingTask's equality against the tasks deleted here.
                publishingTasks.removeAll(removedTasks);
                // The list counts as changed when sizes differ or any position holds a different
                // uuid. For example, shown [a,b] and loaded [b,a] differ at i=0, so rows are
                // rebuilt.
                boolean changed = publishingTasks.size() != mDataCollection.size();
                for (int i = 0; !changed && i < publishingTasks.size(); i++) {
                    changed = !publishingTasks.get(i).getUuid().equals(mDataCollection.get(i).getPublishingTask().getUuid());
                }
                if (changed) {
                    mDataCollection.clear();
                    for (PublishingTask task : publishingTasks) {
                        // A uuid seen before keeps its sub-object, with only the editing flag
                        // refreshed; a new uuid gets a fresh one for the current mode.
                        PublishViewItem.PublishViewItemSubObject object = mTaskExpandMap.get(task.getUuid());
                        if (object != null) {
                            object.editing = mEditing;
                        } else {
                            object = PublishViewItem.generateSubObject(mEditing);
                        }
                        mDataCollection.add(new PublishViewItem(task, object));
                        mTaskExpandMap.remove(task.getUuid());
                        mTaskExpandMap.put(task.getUuid(), object);
                    }
                } else {
                    // Same tasks in the same order: visible holders are repainted from the task
                    // at the same position.
                    RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                    // Only laid-out children are visited. A holder whose adapter position is -1 or
                    // past the end is skipped, for example one being removed.
                    for (int i = 0; i < manager.getChildCount(); i++) {
                        View view = manager.getChildAt(i);
                        PublishManageItemViewHolder viewHolder = (PublishManageItemViewHolder) mRecyclerView.getChildViewHolder(view);
                        int p = viewHolder.getAdapterPosition();
                        if (p > mDataCollection.size() - 1 || p < 0) {
                            continue;
                        }

                        SCLog.d("xgstag_op", "p = " + p + " mDataCollection = " + mDataCollection.size());
                        PublishViewItem item = mDataCollection.get(p);
                        if (item.getPublishingTask().getStatus() != PublishingTask.STATUS_FINISH) {
                            // With identical order, position p in the loaded list is the same task
                            // as row p, so it can be taken by index.
                            item.setPublishingTask(publishingTasks.get(p));
                            viewHolder.update(item);
                        }
                    }
                    // The second pass covers rows that are not laid out, matching by uuid. Rows
                    // whose task is already STATUS_FINISH keep their old task here too.
                    for (int i = 0; i < publishingTasks.size(); i++) {
                        PublishingTask task = publishingTasks.get(i);
                        int index = findIndexForTask(task);
                        if (index < 0) {
                            continue;
                        }
                        PublishViewItem item = mDataCollection.get(index);
                        if (item.getPublishingTask().getStatus() != PublishingTask.STATUS_FINISH) {
                            item.setPublishingTask(task);
                        }
                    }
                }
                mEmptyView.setVisibility(mDataCollection.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onError(ReactCallback.ErrorInfo info) {
                SCLog.d("xgstag_op", info.getMessage());
                if (!isAlive()) {
                    return false;
                }
                // On failure the empty view is still updated, so a failed first load shows the
                // empty state.
                mEmptyView.setVisibility(mDataCollection.isEmpty() ? View.VISIBLE : View.GONE);
                return false;
            }
        }));
    }

    /**
     * Linear scan by uuid; returns the first matching row or -1.
     */
    private int findIndexForTask(PublishingTask task) {
        for (int i = 0; i < mDataCollection.size(); i++) {
            PublishViewItem item = mDataCollection.get(i);
            if (item.getPublishingTask().getUuid().equals(task.getUuid())) {
                return i;
            }
        }
        return -1;
    }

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
        return mLayoutManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
