/*
 * Renders one tag as a small horizontal card: its name, a highlighted post count, a follow or
 * visit button and up to two post previews. onBind clears both preview slots and then refills them
 * from the tag's post list. getDividerOffset gives the first card and the card with no following
 * item a wider outer margin. registerClickListener reports taps on the follow button as "follow"
 * and taps on the card as "holder_item_in_slide".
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.Tag;
import tv.caldeto.android.utils.ImageUtils;

public class NavigationTagListItemViewHolder extends FeedItemViewHolder<FeedItemData<Tag>> {
    public static final CollectionItemViewHolder.Creator<NavigationTagListItemViewHolder> CREATOR = new CollectionItemViewHolder.Creator<NavigationTagListItemViewHolder>() {
        @Override
        public NavigationTagListItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new NavigationTagListItemViewHolder(inflater.inflate(R.layout.new_home_small_tag_item, parent, false));
        }
    };
    private final TextView mDescriptionOne;
    private final TextView mDescriptionSecond;
    private final TextView mTagName;
    private final TextView mTagInfo;
    private final TextView mFollowButton;
    private final AppCompatImageView mPostViewOne;
    private final AppCompatImageView mPostViewSecond;
    private ArrayList<Post> mPosts;
    /**
     * Index 0 holds the post1 views and index 1 holds the post2 views. The bind loops index these
     * lists from 0 to 1, so each list must hold exactly these two entries.
     */
    private ArrayList<TextView> mDescription = new ArrayList<>();
    private ArrayList<AppCompatImageView> mImageViewList = new ArrayList<>();
    /**
     * This is the outer margin in pixels. getDimensionPixelSize rounds the value and keeps any
     * nonzero dimension at least 1px.
     */
    private int mEdgeSize;
    /**
     * This is the gap between cards. getDimensionPixelOffset truncates the dimension to whole
     * pixels.
     */
    private int mDivider;

    public NavigationTagListItemViewHolder(View itemView) {
        super(itemView);
        this.mDescriptionOne = itemView.findViewById(R.id.description1);
        this.mDescriptionSecond = itemView.findViewById(R.id.description2);
        this.mTagName = itemView.findViewById(R.id.board_name);
        this.mTagInfo = itemView.findViewById(R.id.board_info);
        this.mFollowButton = itemView.findViewById(R.id.follow_btn);
        this.mPostViewOne = itemView.findViewById(R.id.post1);
        this.mPostViewSecond = itemView.findViewById(R.id.post2);

        AppCompatImageView postViewOne = itemView.findViewById(R.id.post1);
        AppCompatImageView postViewSecond = itemView.findViewById(R.id.post2);
        TextView descriptionOne = itemView.findViewById(R.id.description1);
        TextView descriptionSecond = itemView.findViewById(R.id.description2);

        mImageViewList.add(postViewOne);
        mImageViewList.add(postViewSecond);
        mDescription.add(descriptionOne);
        mDescription.add(descriptionSecond);

        mEdgeSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_post_def_edge);
        mDivider = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.divider_post_big_bottom);
    }

    @Override
    public void onBind(FeedItemData<Tag> feedItemData) {
        super.onBind(feedItemData);
        Tag tag = feedItemData.getModel();

        mTagName.setText(tag.getName());

        // Groups the digits in threes. For example, 1234567 formats as "1,234,567" in an English
        // locale, and 0 formats as "0".
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        String format = decimalFormat.format(tag.getPostCount());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(format);
        // The highlight colour covers only the number, from 0 to its length. The space and the
        // posts label appended after it keep the default colour.
        ssb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(itemView.getResources(), R.color.high_light, null)), 0, format.length(), 0);
        ssb.append(' ');
        ssb.append(itemView.getContext().getString(R.string.fragment_title_posts));
        mTagInfo.setText(ssb);

        mFollowButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // A tag the user already follows shows the visit text and its button is set not clickable.
        // Otherwise the button shows the follow text and is clickable.
        if (tag.isFollowing()) {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_visit));
            mFollowButton.setClickable(false);
        } else {
            mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
            mFollowButton.setClickable(true);
        }

        // The preview slots are cleared first, so a tag with no post list shows empty slots.
        for (int i = 0; i < 2; i++) {
            mImageViewList.get(i).setImageDrawable(null);
            // Together with the null drawable above, this stops a recycled card from showing an
            // image loaded for the previously bound tag.
            ImageUtils.cancelImageRequest(mImageViewList.get(i));
            mDescription.get(i).setText("");
        }
        // The cast needs getPosts() to return an ArrayList or null. Any other List type would
        // throw ClassCastException here.
        mPosts = (ArrayList<Post>) tag.getPosts();
        if (mPosts != null) {
            int postSize = feedItemData.getModel().getPosts().size();
            // At most two previews are filled. With fewer posts, or a null post, the remaining
            // slots stay cleared.
            for (int i = 0; i < 2; i++) {
                // For example, with one post only slot 0 is filled and slot 1 keeps the cleared
                // image and empty text.
                if (i < postSize) {
                    Post post = (Post) feedItemData.getModel().getPosts().get(i);
                    if (post != null) {
                        // The cover loads at SMALL size into the slot with the same index as the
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
        }

    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Wider outer edge for the first item and for the item with no following item
        if (position == 0) {
            // For example, with an edge of 8px and a divider of 4px, the first card gets 16px on
            // the left and 4px on the right, and no top or bottom offset.
            outRect.set(mEdgeSize + mEdgeSize, 0, mDivider, 0);
        } else {
            // Following the existing comment, a next view type of 0 marks the end of the row, so
            // the card gets the doubled edge on its right instead of the divider.
            if (nextViewType == 0) {
                outRect.set(0, 0, mEdgeSize + mEdgeSize, 0);
            } else {
                outRect.set(0, 0, mDivider, 0);
            }
        }
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The follow button itself is passed as the clicked view, so the listener can
                    // tell it apart from a tap on the whole card.
                    listener.onItemClick(NavigationTagListItemViewHolder.this, mFollowButton, getItemModel(), "follow");
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(NavigationTagListItemViewHolder.this, view, getItemModel(), "holder_item_in_slide");
                }
            }
        });
    }

}
