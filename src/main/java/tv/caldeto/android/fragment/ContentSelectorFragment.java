/*
 * Lets the user pick local videos or GIFs from device albums and hand them to the post-publishing
 * flow. Arguments read in onCreate set the media type, the media already in the post and the paths
 * to preselect. onViewCreated loads albums on a background runnable, then posts back to the view
 * to fill the album list and show the first album through displayCurrentAlbum. Grid taps toggle
 * items in mListSelected, and the click listener renumbers them so seqNo continues after the media
 * already in the post. The next button appends the picks to the original list and either posts
 * them as an event or opens ContentPublishingFragment, then goes back.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.collection.DataCollection;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.feed.FeedCollection;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.localgallery.Album;
import tv.caldeto.android.localgallery.GalleryUtil;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.PostPermissionController;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.viewholder.contentpost.ContentPostData;
import tv.caldeto.android.viewholder.contentpost.ContentPostSelectorViewHolder;

public class ContentSelectorFragment extends ListFragment implements View.OnClickListener {

    public static final String MEDIA_BEAN_LIST = "media_bean_list";
    public static final String MEDIA_BEAN_SELECTED_LAST_TIME = "media_bean_list_selected_last_time";
    public static final String FILTER_MEDIA_TYPE = "filter_media_type";
    public static final String FROM_PUBLISHING_PAGE = "from_publishing_page";
    public static final String VIDEO = "VIDEO";
    public static final String GIF = "GIF";
    public static final String LINK = "Link";

    /**
     * Static, so the value read from UserSettings in onCreate is shared by all instances; when
     * true, onCreateView overlays a ReadFirstFragment.
     */
    private static boolean mIsFirstPost;
    /**
     * Index of the album shown first once loading finishes.
     */
    public static final int DEFAULT_ALBUM_INDEX = 0;

    private RecyclerView mRecyclerView;
    private AppCompatImageView mBackImageView;
    private View mAlbumsContainerView;
    private RecyclerView mAlbumListView;
    private TextView mTitleView;
    /**
     * Media already in the post, passed in as MEDIA_BEAN_LIST; it is never null after onCreate,
     * and the next button appends the new picks to it.
     */
    private ArrayList<MediaBean> mOriMediaBeanList;
    /**
     * File paths that displayCurrentAlbum preselects; it is emptied after the first album is
     * shown, so later album switches start with nothing selected.
     */
    private ArrayList<String> mListSelectedLast;
    private ReadFirstFragment mReadFirstFragment;
    private String mMediaFilterType;
    private boolean mFromPublishingPage;
    private List<Album> mAlbumList;
    private Album mCurrentAlbum;

    private Board mBoard;
    private Tag mTag;

    /**
     * Count of media already in the post; new picks are numbered from mSeqNoBegin + 1 and count
     * toward the item limit together with them.
     */
    private int mSeqNoBegin = 0;
    private View.OnClickListener mAlbumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position that AlbumViewHolder.onBind stores; values outside
            // the list are ignored.
            int i = (int) v.getTag();
            if (i > -1 && i < mAlbumList.size()) {
                Album album = mAlbumList.get(i);
                // The grid is rebuilt only for a different album path, so tapping the current
                // album again keeps the selection; the panel closes either way.
                if (mCurrentAlbum == null || !album.getPath().equals(mCurrentAlbum.getPath())) {
                    mCurrentAlbum = album;
                    displayCurrentAlbum();
                }
                mAlbumsContainerView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Rows come from mAlbumList, which stays null until loading finishes, so getItemCount reports
     * zero until then.
     */
    private RecyclerView.Adapter<ContentSelectorFragment.AlbumViewHolder> mAlbumAdapter = new RecyclerView.Adapter<ContentSelectorFragment.AlbumViewHolder>() {
        @Override
        public ContentSelectorFragment.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentSelectorFragment.AlbumViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.albums_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ContentSelectorFragment.AlbumViewHolder holder, int position) {
            holder.onBind(mAlbumList.get(position));
            // One shared listener serves every row and tells rows apart by the position tag set in
            // onBind.
            holder.itemView.setOnClickListener(mAlbumClickListener);
        }

        @Override
        public int getItemCount() {
            return mAlbumList == null ? 0 : mAlbumList.size();
        }
    };
    private FeedCollection mDataCollection = new FeedCollection();
    /**
     * Picks in tap order; an item's position in this list sets its seqNo.
     */
    private ArrayList<ContentPostData> mListSelected = new ArrayList<>();
    /**
     * Media are shown in a three-column grid, and albums in a vertical list.
     */
    private RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
    private RecyclerView.LayoutManager mAlbumLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

    @Override
    public void onDestroyView() {
        // View references are dropped so the fragment does not keep the destroyed view tree;
        // onCreateView assigns them again.
        mRecyclerView = null;
        mBackImageView = null;
        mAlbumListView = null;
        mTitleView = null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. A missing filter type defaults to VIDEO, and a
        // missing media list becomes an empty one, which gives an mSeqNoBegin of zero.
        mMediaFilterType = getArguments().getString(FILTER_MEDIA_TYPE, VIDEO);
        mOriMediaBeanList = (ArrayList<MediaBean>) getArguments().getSerializable(MEDIA_BEAN_LIST);
        if (mOriMediaBeanList == null) {
            mOriMediaBeanList = new ArrayList<>();
        }
        mIsFirstPost = UserSettings.isShowPostNotice();
        // Example: with two media already in the post, the first new pick gets seqNo 3.
        mSeqNoBegin = mOriMediaBeanList.size();
        mFromPublishingPage = getArguments().getBoolean(FROM_PUBLISHING_PAGE, false);
        mListSelectedLast = getArguments().getStringArrayList(MEDIA_BEAN_SELECTED_LAST_TIME);

        // Tag and board are only carried through to ContentPublishingFragment when next starts a
        // new post.
        mTag = getArguments().getParcelable("tag_info");
        mBoard = getArguments().getParcelable("board_info");

        if (mListSelectedLast == null) {
            mListSelectedLast = new ArrayList<>();
        }
    }

    @Override
    public boolean onBackPress() {
        // Back first closes an open album panel and consumes the press; returning false leaves the
        // press to the host.
        if (mAlbumsContainerView.getVisibility() == View.VISIBLE) {
            mAlbumsContainerView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_content_selector, null);
        mRecyclerView = (RecyclerView) findViewById(view, R.id.recycler_view);
        mBackImageView = (AppCompatImageView) findViewById(view, R.id.close);
        mAlbumsContainerView = findViewById(view, R.id.albums_container);
        // Any touch on the panel's backdrop hides the panel and consumes the event, so the touch
        // does not reach the grid beneath.
        mAlbumsContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlbumsContainerView.setVisibility(View.GONE);
                return true;
            }
        });
        // The notice fragment is added into R.id.reading_first over the selector; continuing
        // removes it and records that the notice was shown.
        if (mIsFirstPost) {
            mReadFirstFragment = ReadFirstFragment.newInstance(new ReadFirstFragment.OnContinueClickListener() {
                @Override
                public void onClick() {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(mReadFirstFragment);
                    fragmentTransaction.commit();
                    UserSettings.setShownPostNotice();
                }
            });
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.reading_first, mReadFirstFragment);
            fragmentTransaction.commit();
        }
        mAlbumListView = (RecyclerView) findViewById(view, R.id.albums_list);
        mAlbumListView.setAdapter(mAlbumAdapter);
        mAlbumListView.setLayoutManager(mAlbumLayoutManager);


        mBackImageView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(view, R.id.title);
        // The title starts as the all-videos or all-GIFs label and is replaced by the album name
        // once displayCurrentAlbum runs.
        mTitleView.setText(getResources().getString(mMediaFilterType.equals(VIDEO)
                ? R.string.album_all_video_name : R.string.album_all_gif_name));
        findViewById(view, R.id.close).setOnClickListener(this);
        findViewById(view, R.id.next).setOnClickListener(this);
        mTitleView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The spinner stays visible until displayCurrentAlbum hides it.
        view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // Gallery queries run off the main thread; each callback posts its result to the view, so
        // the adapter and views are touched on the UI thread.
        AppContext.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Only GIF and VIDEO start a load; any other filter value leaves mAlbumList null.
                if (mMediaFilterType.equals(GIF)) {
                    GalleryUtil.getAllGIF(getContext(), new GalleryUtil.GalleryLoadCallback() {
                        @Override
                        public void onLoad(final List<Album> list) {
                            // If the view has already been destroyed, the loaded albums are
                            // dropped.
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAlbumList = list;
                                        mAlbumAdapter.notifyDataSetChanged();
                                        mCurrentAlbum = list.get(DEFAULT_ALBUM_INDEX);
                                        displayCurrentAlbum();
                                    }
                                });
                            }
                        }
                    });
                }
                if (mMediaFilterType.equals(VIDEO)) {
                    GalleryUtil.getAllVideo(getContext(), new GalleryUtil.GalleryLoadCallback() {
                        @Override
                        public void onLoad(final List<Album> list) {
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAlbumList = list;
                                        mAlbumAdapter.notifyDataSetChanged();
                                        mCurrentAlbum = list.get(DEFAULT_ALBUM_INDEX);
                                        displayCurrentAlbum();
                                    }

                                });
                            }
                        }
                    });
                }
            }
        });
        // Shows next early when paths were preselected; displayCurrentAlbum hides it or shows it
        // again once the album is displayed.
        if (mListSelectedLast != null && !mListSelectedLast.isEmpty()) {
            findViewById(getView(), R.id.next).setVisibility(View.VISIBLE);
        }
        // 135233 is the view type of the selectable content post items
        mAdapter.registerViewHolder(FeedItem.Type.CONTENT_TO_POST, ContentPostSelectorViewHolder.CREATOR);
        mAdapter.setClickListener(new CollectionItemViewHolder.OnItemClickListener<FeedItem>() {
            @Override
            public void onItemClick(CollectionItemViewHolder item, View view, FeedItem model, String type) {
                switch (item.getItemViewType()) {
                    case FeedItem.Type.CONTENT_TO_POST:
                        ContentPostData contentPostData = (ContentPostData) ((FeedItemData) model).getModel();
                        MediaBean mediaBean = contentPostData.getMediaBean();
                        // Tapping a selected item unselects it: its seqNo becomes -1, its row is
                        // refreshed, and next hides when nothing is left.
                        if (mListSelected.contains(contentPostData)) {
                            mListSelected.remove(contentPostData);
                            mediaBean.setSeqNo(-1);
                            mAdapter.notifyItemChanged(mDataCollection.indexOf(item.getItemModel()));
                            if (mListSelected.isEmpty()) {
                                findViewById(getView(), R.id.next).setVisibility(View.GONE);
                            }
                        } else {
                            // Media already in the post cannot be picked twice; the toast shows
                            // and the break skips the renumbering below.
                            if (mOriMediaBeanList.contains(mediaBean)) {
                                SCToastUtils.showToast(getString(R.string.toast_video_has_been_added));
                                break;
                            } else {
                                // The +1 counts the item being added. Example: with a limit of 9
                                // and 2 media already posted, a seventh pick gives 2 + 6 + 1 = 9
                                // and is allowed, while an eighth gives 10 and shows the warning.
                                if (mSeqNoBegin + mListSelected.size() + 1
                                        > PostPermissionController.getInstance().getCanAddItemCount()) {
                                    SCDialogFragment.showDialog(
                                            getContext(),
                                            R.drawable.ic_dialog_error,
                                            getResources().getString(R.string.dialog_title_post_warning),
                                            PostPermissionController.getInstance().getItemCountWarning(),
                                            getResources().getString(R.string.dialog_button_text_ok),
                                            null,
                                            new SCDialogFragment.OnClickListener() {
                                                @Override
                                                public void onClick(DialogFragment dialog, View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    break;
                                } else {
                                    ContentPostData postData = (ContentPostData) ((FeedItemData) model).getModel();
                                    // The duration divided by 1000 is compared with the limit; an
                                    // item that is too long is refused with a warning and no
                                    // renumbering.
                                    if (postData.getMediaBean().getDuration() / 1000 > PostPermissionController.getInstance().getItemDurationLimit()) {
                                        SCDialogFragment.showDialog(
                                                getContext(),
                                                R.drawable.ic_dialog_error,
                                                getResources().getString(R.string.dialog_title_post_warning),
                                                PostPermissionController.getInstance().getItemDurationWarning(),
                                                getResources().getString(R.string.dialog_button_text_ok),
                                                null,
                                                new SCDialogFragment.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogFragment dialog, View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        break;
                                    } else {
                                        mListSelected.add(postData);
                                        findViewById(getView(), R.id.next).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        // Every pick is renumbered after each change so the numbers stay
                        // contiguous. Example: with mSeqNoBegin 2 and picks A, B, C numbered 3, 4,
                        // 5, removing B renumbers C to 4, and only rows whose number changed are
                        // refreshed.
                        int seqNo = 0;
                        for (ContentPostData contentPost : mListSelected) {
                            seqNo += 1;
                            switch (item.getItemViewType()) {
                                case FeedItem.Type.CONTENT_TO_POST:
                                    if (contentPost.getMediaBean().getSeqNo() != seqNo + mSeqNoBegin) {
                                        contentPost.getMediaBean().setSeqNo(seqNo + mSeqNoBegin);
                                        mAdapter.notifyItemChanged(mDataCollection.indexOf(contentPost.getId()));
                                    }
                            }
                        }
                        break;
                }
            }
        });
        // Picks kept in the field from an earlier view of this fragment show next again.
        if (!mListSelected.isEmpty()) {
            findViewById(view, R.id.next).setVisibility(View.VISIBLE);
        }
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Rebuilds the grid from mCurrentAlbum and clears the selection, so switching albums drops
     * what was picked. Media whose path appears in mListSelectedLast are preselected and numbered
     * after mSeqNoBegin.
     */
    private void displayCurrentAlbum() {
        mListSelected.clear();
        findViewById(getView(), R.id.next).setVisibility(View.GONE);
        mTitleView.setText(mCurrentAlbum.getName());
        LinkedList<FeedItemData<ContentPostData>> linkedList = new LinkedList<>();

        LinkedList<MediaBean> mediaBeans = mCurrentAlbum.getMediaBeans();
        for (MediaBean mediaBean : mediaBeans) {
            // Each media is reset with cleanExtraInfo before it is wrapped for the grid.
            mediaBean.cleanExtraInfo();
            ContentPostData contentPostData = new ContentPostData(mediaBean);
            if (mListSelectedLast.contains(mediaBean.getPath())) {
                // Preselected media are numbered in album order after mSeqNoBegin; for example,
                // with mSeqNoBegin 1 the first matching path gets 2 and the next gets 3.
                mediaBean.setSeqNo(mSeqNoBegin + mListSelected.size() + 1);
                mListSelected.add(contentPostData);
            }
            linkedList.add(new FeedItemData<>(FeedItem.Type.CONTENT_TO_POST, contentPostData.getId(), contentPostData));
        }
        if (!mListSelected.isEmpty()) {
            findViewById(getView(), R.id.next).setVisibility(View.VISIBLE);
        }
        // The collection is replaced whole, so the grid shows only the current album.
        mDataCollection.clear();
        mDataCollection.addAll(linkedList);
        mListSelectedLast.clear();
        if (getView() != null)
            getView().findViewById(R.id.loading).setVisibility(View.GONE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Close leaves through the activity's back handling.
                getActivity().onBackPressed();
                break;
            case R.id.next:
                // Picks are appended in tap order after the media already in the post, matching
                // their seqNo.
                for (final ContentPostData viewItem : mListSelected) {
                    mOriMediaBeanList.add(viewItem.getMediaBean());
                }

                // When coming from the publishing page, the combined list is posted as a
                // MediaBean.Collection event; otherwise a new ContentPublishingFragment gets the
                // list, filter type, board and tag. In both cases the activity then goes back.
                if (mFromPublishingPage) {
                    EventDispatcher.post(new MediaBean.Collection(mOriMediaBeanList));
                } else {
                    //起新的发帖流程
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_models", mOriMediaBeanList);
                    bundle.putString(ContentSelectorFragment.FILTER_MEDIA_TYPE, mMediaFilterType);
                    bundle.putSerializable("board_info", mBoard);
                    bundle.putSerializable("tag_info", mTag);
                    bundle.putString("from", "local_gallery");
                    JumpHelper.replaceFragment(getContext(), ContentPublishingFragment.class, false, bundle);
                }
                //finish current activity
                getActivity().onBackPressed();
                break;
            case R.id.title:
                // The album panel opens only after albums have loaded.
                if(mAlbumList != null){
                    mAlbumsContainerView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One album row showing its name, media count and thumbnail.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameView;
        private TextView mCountView;
        private ImageView mThumbView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.album_name);
            mCountView = (TextView) itemView.findViewById(R.id.video_count);
            mThumbView = (ImageView) itemView.findViewById(R.id.thumb);
        }

        public void onBind(Album album) {
            mNameView.setText(album.getName());
            mCountView.setText(album.getMediaBeans().size() + "");
            // The placeholder is set first so a recycled row does not keep the previous album's
            // thumbnail when the new album has no thumbnail file.
            mThumbView.setImageResource(R.color.img_background);
            if (!TextUtils.isEmpty(album.getThumbPath())) {
                File file = new File(album.getThumbPath());
                if (file.exists()) {
                    Picasso.with(itemView.getContext())
                            .load(file)
                            .into(mThumbView);
                }
            }
            // Stores the position that mAlbumClickListener reads; a position of -1 falls outside
            // that listener's range check and is ignored.
            itemView.setTag(new Integer(getAdapterPosition()));
        }

    }
}
