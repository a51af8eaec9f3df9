/*
 * Binds a post's vote, comment and view counts into a feed row and turns taps on those counts into
 * named item-click events. The constructor looks up each child view once. onBind formats the three
 * counts through StringUtils.getCountString and marks the upvote icon and count as selected when
 * the like status is UP. It also shows the download controls only when the post has exactly one
 * video item. registerClickListener wires five of the views to the shared listener with the action
 * strings "like", "show_comment" or "download", and each handler ignores taps while the holder has
 * no adapter position.
 */
package tv.caldeto.android.viewholder.post;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.PostCountInfo;
import tv.caldeto.android.utils.StringUtils;

public class PostCountInfoViewHolder extends FeedItemViewHolder<FeedItemData<PostCountInfo>> {
    /**
     * Factory the collection adapter uses to build this holder; it inflates item_post_count_info
     * with attachToRoot false so that the RecyclerView, not the parent, attaches the row.
     */
    public static final CollectionItemViewHolder.Creator<PostCountInfoViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostCountInfoViewHolder>() {
                @Override
                public PostCountInfoViewHolder create(LayoutInflater inflater, ViewGroup view) {
                    return new PostCountInfoViewHolder(
                            inflater.inflate(R.layout.item_post_count_info, view, false));
                }
            };
    private TextView mPostUpVoteCountView;
    private TextView mPostCommentCountView;
    private TextView mPostViewCountView;
    private ImageView mUpVoteCountIcon;
    private ImageView mPostCommentIcon;
    private View mPostDownload;
    private View mPostDownloadIcon;

    /**
     * Caches the child views once per holder, so later binds and click handlers reuse them instead
     * of searching the view tree again.
     */
    public PostCountInfoViewHolder(View itemView) {
        super(itemView);
        mPostUpVoteCountView = (TextView) itemView.findViewById(R.id.post_upvote_count);
        mPostCommentCountView = (TextView) itemView.findViewById(R.id.post_comment_count);
        mPostViewCountView = (TextView) itemView.findViewById(R.id.post_view_count);
        mUpVoteCountIcon = (ImageView) itemView.findViewById(R.id.post_upvote_icon);
        mPostCommentIcon = (ImageView) itemView.findViewById(R.id.post_comment_icon);
        mPostDownload = itemView.findViewById(R.id.post_download);
        mPostDownloadIcon = itemView.findViewById(R.id.post_download_icon);
    }

    @Override
    public void onBind(FeedItemData<PostCountInfo> feedItemData) {
        super.onBind(feedItemData);
        mPostUpVoteCountView.setText(StringUtils.getCountString(feedItemData.getModel().getPoint()));
        mPostCommentCountView.setText(StringUtils.getCountString(feedItemData.getModel().getCommentCount()));
        mPostViewCountView.setText(StringUtils.getCountString(feedItemData.getModel().getPv()));
        // The icon and the count share the selected state so they can both show the liked style
        // together; any status other than UP, including DOWN, leaves both unselected.
        mUpVoteCountIcon.setSelected(feedItemData.getModel().getLikeStatus() == Constant.UpDownStatus.UP);
        mPostUpVoteCountView.setSelected(feedItemData.getModel().getLikeStatus() == Constant.UpDownStatus.UP);
        // A video item count of 1 shows the download control and its icon. A count of 0, 2 or more
        // hides both with GONE, so they take no layout space.
        mPostDownload.setVisibility(feedItemData.getModel().getVideoItemCount() == 1 ?
                View.VISIBLE : View.GONE);
        mPostDownloadIcon.setVisibility(feedItemData.getModel().getVideoItemCount() == 1 ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mPostUpVoteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCountInfoViewHolder.this, v,
                            getItemModel(), "like");
                }
            }
        });
        // The icon passes the count view rather than itself, so the listener receives the same
        // view for a "like" whether the number or the icon was tapped.
        mUpVoteCountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCountInfoViewHolder.this, mPostUpVoteCountView,
                            getItemModel(), "like");
                }
            }
        });
        mPostCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCountInfoViewHolder.this, mPostCommentIcon,
                            getItemModel(), "show_comment");
                }
            }
        });
        // Like the comment icon, the count text reports mPostCommentIcon as the clicked view, so
        // both paths reach the listener with the same arguments.
        mPostCommentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCountInfoViewHolder.this, mPostCommentIcon,
                            getItemModel(), "show_comment");
                }
            }
        });
        // Only the download container is wired here; mPostDownloadIcon is only shown or hidden in
        // onBind.
        mPostDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostCountInfoViewHolder.this, v,
                            getItemModel(), "download");
                }
            }
        });
    }
}
