/*
 * Shows one board as a feed row: its logo, name, post count, a follow or visit button and up to
 * two post previews with their names. The constructor looks up every view once and keeps the two
 * preview images and the two captions in parallel lists, so index i of one list always pairs with
 * index i of the other. onBind fills every view from the board model, and it clears both preview
 * slots first so a recycled holder shows nothing from an earlier board. getDividerOffset spaces
 * rows horizontally, and registerClickListener reports follow taps and whole-row taps to one
 * listener with distinct tags.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;

public class BoardListItemViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {
    private final TextView mBoardInfo;

    /**
     * Inflates item_board_post without attaching it to the parent, leaving attachment to the
     * RecyclerView.
     */
    public static final CollectionItemViewHolder.Creator<BoardListItemViewHolder> CREATOR = new CollectionItemViewHolder.Creator<BoardListItemViewHolder>() {
        @Override
        public BoardListItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardListItemViewHolder(inflater.inflate(R.layout.item_board_post, parent, false));
        }
    };

    private final TextView mBoardName;
    private final CircleImageView mBoardLogo;

    /**
     * The two captions are added in the same order as the images in mImageViewList. onBind indexes
     * both lists with the same i, so the two lists must stay the same length.
     */
    private ArrayList<TextView> mDescription = new ArrayList<>();
    private ArrayList<AppCompatImageView> mImageViewList = new ArrayList<>();
    /**
     * Post list of the board bound last; it is replaced on each bind and may be null.
     */
    private ArrayList<Post> mPosts;

    private final TextView mFollowButton;
    /**
     * Horizontal spacing in pixels, read once in the constructor from dimension resources.
     * mEdgeSize is used doubled at the ends of the row, and mDivider is used between items.
     */
    private int mEdgeSize;
    private int mDivider;

    public BoardListItemViewHolder(View itemView) {
        super(itemView);
        TextView description1 = (TextView) itemView.findViewById(R.id.description1);
        TextView description2 = (TextView) itemView.findViewById(R.id.description2);
        mBoardLogo = (CircleImageView) itemView.findViewById(R.id.logo);
        mBoardName = (TextView) itemView.findViewById(R.id.board_name);
        mBoardInfo = (TextView) itemView.findViewById(R.id.board_info);
        mFollowButton = (TextView) itemView.findViewById(R.id.follow_btn);
        AppCompatImageView imageView1 = (AppCompatImageView)itemView.findViewById(R.id.post1);
        AppCompatImageView imageView2 = (AppCompatImageView)itemView.findViewById(R.id.post2);

        mImageViewList.add(imageView1);
        mImageViewList.add(imageView2);

        mDescription.add(description1);
        mDescription.add(description2);


        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mDivider = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.divider_post_big_bottom);
    }

    @Override
    public void onBind(FeedItemData<Board> feedItemData) {
        super.onBind(feedItemData);

        Board board = feedItemData.getModel();

        ImageUtils.setImage(mBoardLogo, board.getLogo(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);

        mBoardName.setText(board.getName());

        // Groups digits in threes, so a post count of 1234567 becomes "1,234,567" in a locale that
        // uses commas. The pattern has no fraction part, so only whole numbers are shown.
        DecimalFormat decimalFormat=new DecimalFormat("#,###,###");
        String number = decimalFormat.format(board.getPostCount());
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(number);
        // The span covers 0 to number.length(), so only the digits get the high_light color; the
        // space and the label appended after them keep the default text color.
        span.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), 0, number.length(), 0);
        span.append(' ');
        span.append(itemView.getContext().getString(R.string.fragment_title_posts));
        mBoardInfo.setText(span);

        mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Followed boards show the visit label and stop taking clicks. Other boards show the
        // follow label and take clicks again, which a recycled holder needs after it has shown a
        // followed board.
        if (board.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_visit));
            mFollowButton.setClickable(false);
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            mFollowButton.setClickable(true);
        }

        // The cast expects getPosts to return an ArrayList.
        mPosts = (ArrayList<Post>) board.getPosts();

        // In both slots this clears the image, cancels any load still pending for that image view
        // and clears the caption before rebinding, so a late load or an old caption from a
        // previous board cannot appear in this row.
        for (int i = 0; i < mImageViewList.size(); i++) {
            mImageViewList.get(i).setImageDrawable(null);
            ImageUtils.cancelImageRequest(mImageViewList.get(i));
            mDescription.get(i).setText(null);
        }

        if (mPosts != null) {
            int size = feedItemData.getModel().getPosts().size();
            // At most two previews, bounded by the two slots. A slot with no post, or with a null
            // post, is left empty.
            for (int i = 0; i < 2 && i < size; i++) {
                Post p = (Post) feedItemData.getModel().getPosts().get(i);
                if(p == null) {
                    continue;
                }
                // Loads the post's cover at SMALL size into the slot with the same index as the
                // post.
                ImageUtils.setImage(mImageViewList.get(i), mPosts.get(i).getCover(), ImageUtils.ImageSize.SMALL);

                if (mPosts.get(i) instanceof Post.Gif) {
                    mDescription.get(i).setText(mPosts.get(i).getName());
                } else {
                    mDescription.get(i).setText(mPosts.get(i).getName());
                }

            }
        }
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Offsets are horizontal only. For example, with mEdgeSize 8 and mDivider 12, the first
        // item gets 16 on its left and 12 on its right, an item followed by view type 0 gets 16 on
        // its right, and any other item gets 12 on its right.
        if (position == 0) {
            outRect.set(mEdgeSize + mEdgeSize, 0, mDivider, 0);
        } else if (nextViewType == 0){
            outRect.set(0, 0, mEdgeSize + mEdgeSize, 0);
        } else {
            outRect.set(0, 0, mDivider, 0);
        }
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        // Follow taps report the follow button as the view, with the tag "follow". Row taps below
        // report the row itself, with "holder_item_in_slide".
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a holder with no adapter position are ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(BoardListItemViewHolder.this, mFollowButton, getItemModel(), "follow");
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(BoardListItemViewHolder.this, v, getItemModel(), "holder_item_in_slide");
                }
            }
        });
    }
}
