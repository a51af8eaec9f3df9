/*
 * Creates the empty-state rows for many different lists. Each CREATOR constant inflates its own
 * layout into this same holder class, which adds no binding or click handling of its own. The
 * creator an adapter picks therefore decides which empty message appears, and all other behavior
 * comes from FeedEmptyViewHolder.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.viewholder.feed.FeedEmptyViewHolder;

public class PostFeedEmptyViewHolder extends FeedEmptyViewHolder {

    /**
     * Each creator passes false to inflate, so the view gets layout params from the parent but is
     * not attached to it. The RecyclerView attaches the view later.
     */
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_POSTS = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_post_feed_empty, parent, false));
        }
    };
    /**
     * The favorites list uses its own empty layout, not the posts layout.
     */
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_FAVORITES = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_favorite_empty, parent, false));
        }
    };
    /**
     * The comments list gets its own empty layout, even though it shares this class with the post
     * lists.
     */
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_COMMENTS = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_comment_empty, parent, false));
        }
    };
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_FACEBOOK = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_facebook_empty, parent, false));
        }
    };

    public static final Creator<PostFeedEmptyViewHolder> CREATOR_PEOPLE = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_people_empty, parent, false));
        }
    };
    /**
     * Despite the creator's name, this one inflates item_board_empty.
     */
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_NORMAL_POSTS = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_board_empty, parent, false));
        }
    };
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_HISTORY = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_empty_history, parent, false));
        }
    };
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_UPLOAD = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_empty_upload, parent, false));
        }
    };
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_DOWNLOAD = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_empty_download, parent, false));
        }
    };
    /**
     * This creator and the one for messages supply two separate empty layouts for notifications.
     */
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_NOTIFICATION_YOU = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_empty_you, parent, false));
        }
    };
    public static final Creator<PostFeedEmptyViewHolder> CREATOR_NOTIFICATION_MESSAGE = new Creator<PostFeedEmptyViewHolder>() {
        @Override
        public PostFeedEmptyViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostFeedEmptyViewHolder(inflater.inflate(R.layout.item_empty_message, parent, false));
        }
    };

    /**
     * This constructor is public, so a caller can also wrap a view it inflated itself, outside the
     * creators.
     */
    public PostFeedEmptyViewHolder(View itemView) {
        super(itemView);
    }
}
