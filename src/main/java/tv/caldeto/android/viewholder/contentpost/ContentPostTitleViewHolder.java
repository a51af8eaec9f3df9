/*
 * Binds the title row of the post form: an editable title, a board selector and a grid of tags
 * ending with an add cell. The nested adapter reads mTags, which after each bind is the same list
 * as the model's, so tapping a tag to remove it edits the model directly. User actions reach the
 * listener given to registerClickListener with three kinds. "select" comes from the board
 * selector, and "add" comes from the add view, the add cell or a touch on the tag area not taken
 * by a cell. "title" fires after each title edit, which also stores the text and cursor into the
 * model.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.WrapWidthVerticalGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedList;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.utils.ViewUtils;

public class ContentPostTitleViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostTitle>> {
    public ContentPostTitleViewHolder(View itemView) {
        super(itemView);

        mBoardArrow = itemView.findViewById(R.id.board_arrow);
        // The arrow starts disabled; onBind only changes its visibility.
        mBoardArrow.setEnabled(false);
        mBoardText = (TextView) itemView.findViewById(R.id.board_text);

        // Starts empty so the adapter shows only the add cell until the first bind.
        mTags = new LinkedList<>();
        mAddTagView = itemView.findViewById(R.id.add_tag_view);
        mTagsRecyclerView = (RecyclerView) itemView.findViewById(R.id.tags_recycler_view);
        mTagsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each tag gets right and bottom spacing from dimension resources and no left spacing.
        mTagsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int left_right = itemView.getResources().getDimensionPixelSize(R.dimen.tag_pad_left_right);
                int bottom = itemView.getResources().getDimensionPixelSize(R.dimen.tag_pad_bottom);
                outRect.left = 0;
                outRect.right = left_right;
                outRect.bottom = bottom;
            }
        });
        mTagsRecyclerView.setLayoutManager(new WrapWidthVerticalGridLayoutManager());
        // Field initializers such as mAdapter run before this constructor body, so the adapter
        // already exists when it is attached here.
        mTagsRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBind(FeedItemData<ContentPostTitle> viewItem) {
        super.onBind(viewItem);

        // An empty initial board name leaves the current board text as it is, which may come from
        // an earlier bind of this holder.
        if (!TextUtils.isEmpty(viewItem.getModel().getInitBoardName())) {
            mBoardText.setText(viewItem.getModel().getInitBoardName());
        }

        mTitleView = (EditText) itemView.findViewById(R.id.title);
        mTitleView.setText(viewItem.getModel().getTitle());
        // Moves the cursor to the end of the title; for "Hello" it sits at 5.
        if (!viewItem.getModel().getTitle().isEmpty()) {
            mTitleView.setSelection(viewItem.getModel().getTitle().length());
        }

        // When the new list is exactly one longer than the list held before, only the last
        // position is animated as an insert. Any other size change, or no change, refreshes every
        // cell.
        int oldSize = mTags.size();
        mTags = viewItem.getModel().getTags();
        if (mTags.size() == oldSize + 1) {
            mAdapter.notifyItemInserted(oldSize);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The arrow is hidden when isBoardDisabled() returns true.
        mBoardArrow.setVisibility(viewItem.getModel().isBoardDisabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Kept for the tag cells and the delayed add check, which run outside this method.
        mOnItemClickListener = listener;

        View boardSelector = itemView.findViewById(R.id.board_selector);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // One listener serves both the board selector and the add view, and the
                    // clicked view's id picks the kind.
                    listener.onItemClick(ContentPostTitleViewHolder.this, v, getItemModel(), v.getId() == R.id.board_selector ? "select" : "add");
                }
            }
        };
        boardSelector.setOnClickListener(clickListener);

        final EditText titleText = (EditText) itemView.findViewById(R.id.title);

        titleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is called before the model changes. During that call the model
                // still holds the previous title, while titleText already holds the new text.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(ContentPostTitleViewHolder.this, titleText, getItemModel(), "title");
                    ContentPostTitle contentPostTitle = getItemModel().getModel();
                    contentPostTitle.setTitle(titleText.getText().toString());
                    contentPostTitle.setCursorPosition(titleText.getSelectionStart());
                }
            }
        });

        // A touch on the tag list opens "add" unless a tag item consumes it within the delay
        mTagsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Marks a pending add; the tag and add cells clear this mark in their click
                // handlers.
                mTagsRecyclerView.setTag("add_tag");
                // Every touch event posts its own check after 400 ms. The first check that still
                // finds the mark clears it and fires "add", so the later checks do nothing.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTagsRecyclerView.getTag() != null) {
                            mTagsRecyclerView.setTag(null);
                            mOnItemClickListener.onItemClick(ContentPostTitleViewHolder.this, v, getItemModel(), "add");
                        }
                    }
                }, 400);
                // Returns false so the tag cells still receive the touch and can clear the mark.
                return false;
            }
        });
        mAddTagView.setOnClickListener(clickListener);
    }

    private EditText mTitleView;
    private View mBoardArrow;
    private TextView mBoardText;

    /**
     * Each tag position uses VIEW_TYPE_NORMAL_TAG, and the single position after the last tag uses
     * VIEW_TYPE_ADD_TAGS.
     */
    private final int VIEW_TYPE_NORMAL_TAG = 1;
    private final int VIEW_TYPE_ADD_TAGS = 2;
    private RecyclerView mTagsRecyclerView;
    private LinkedList<Tag> mTags;
    private View mAddTagView;

    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == VIEW_TYPE_NORMAL_TAG
                    ? new TagsViewHolder(LayoutInflater.from(itemView.getContext()).inflate(R.layout.content_post_tags_item_normal, parent, false))
                    : new TagsAddViewHolder(LayoutInflater.from(itemView.getContext()).inflate(R.layout.content_post_tags_item_add_more, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only tag positions need binding, since the add cell has no data. With two tags,
            // positions 0 and 1 show tags and position 2 is the add cell.
            if (position < mTags.size()) {
                ((TagsViewHolder) holder).setTag(mTags.get(position).getName());
            }
        }

        @Override
        public int getItemCount() {
            // Adds one slot for the trailing add cell.
            return mTags.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < mTags.size() ? VIEW_TYPE_NORMAL_TAG : VIEW_TYPE_ADD_TAGS;
        }

    };

    class TagsViewHolder extends RecyclerView.ViewHolder {

        public TagsViewHolder(View itemView) {
            super(itemView);
        }

        public void setTag(String tag) {
            TextView tagView = (TextView) itemView.findViewById(R.id.tag);
            tagView.setText(tag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the mark stops the delayed add posted by the same touch.
                    mTagsRecyclerView.setTag(null);
                    int position = getAdapterPosition();
                    // NO_POSITION occurs when the cell is no longer laid out for an item, for
                    // example during removal.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Removes the tag from mTags, which is the model's own list after binding, so
                    // the model loses the tag too.
                    mTags.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
            });
        }
    }

    class TagsAddViewHolder extends RecyclerView.ViewHolder {

        public TagsAddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the mark so the delayed check does not send a second "add".
                    mTagsRecyclerView.setTag(null);
                    mOnItemClickListener.onItemClick(ContentPostTitleViewHolder.this, v, getItemModel(), "add");
                }
            });
        }
    }

    /**
     * Set in registerClickListener, then used by the tag cells and the posted runnables.
     */
    private CollectionItemViewHolder.OnItemClickListener mOnItemClickListener;

    /**
     * The factory inflates the title row layout unattached.
     */
    public static final CollectionItemViewHolder.Creator<ContentPostTitleViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostTitleViewHolder>() {
        @Override
        public ContentPostTitleViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ContentPostTitleViewHolder(inflater.inflate(R.layout.item_content_post_title, parent, false));
        }
    };

}
