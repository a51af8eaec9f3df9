/*
 * Shows the "add a comment" row under a post: the signed-in user's avatar and role badge, plus a
 * prompt that opens commenting. In onBind, a signed-in session asks the React AccountModule for
 * account info, which the callback turns into a User through mFactory before the views are filled
 * in. Clicks on the prompt and the avatar go to the adapter's listener, tagged "add" and "avatar".
 * The divider hooks give the row extra bottom space when next is 0, fill that area with a
 * background color and draw a one-pixel line across it.
 */
package tv.caldeto.android.viewholder.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.User;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.AccountModule;
import tv.caldeto.android.utils.ImageUtils;

public class PostAddCommentViewHolder extends FeedItemViewHolder<FeedItemData<DynamicFromMap>> {

    /**
     * Inflates without attaching to parent (false), leaving RecyclerView to add the view itself.
     */
    public static final CollectionItemViewHolder.Creator<PostAddCommentViewHolder> CREATOR = new CollectionItemViewHolder.Creator<PostAddCommentViewHolder>() {
        @Override
        public PostAddCommentViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PostAddCommentViewHolder(inflater.inflate(R.layout.item_post_place_add_comment, parent, false));
        }
    };

    private CircleImageView mAvatar;
    private TextView mAddComment;
    private CircleImageView mAvatarRole;

    /**
     * Each holder has its own factory; FEED_USER is the only type registered on it, which is what
     * lets the account callback build a User.
     */
    private FeedItemFactory mFactory = new FeedItemFactory();

    public PostAddCommentViewHolder(View itemView) {
        super(itemView);

        // Read once here and shared by getDividerOffset and onDrawOver, so the reserved space and
        // the drawn line stay aligned.
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_add_last);

        mAvatar = (CircleImageView) itemView.findViewById(R.id.comment_user_avatar);
        mAddComment = (TextView) itemView.findViewById(R.id.comment_add);
        mAvatarRole = (CircleImageView) itemView.findViewById(R.id.user_role);

        // Must be registered before onBind runs, since the FeedModelCallback uses this factory to
        // parse the account info into a User.
        mFactory.registerModel(FeedItem.Type.FEED_USER, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    @Override
    public void onBind(FeedItemData<DynamicFromMap> feedItemData) {
        super.onBind(feedItemData);
        if (AppContext.getInstance().isLogin()) {
            AppContext.getInstance().getJSModule(AccountModule.class).getInfo(ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<User>(mFactory) {
                @Override
                public void onSuccess(User user) {

                    if (null != mAvatar) {
                        // head_default serves as both the placeholder and the error image, so a
                        // missing avatar URL still shows the default head.
                        ImageUtils.setImage(mAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
                    }

                    if (null != mAvatarRole && null != user) {
                        user.updateUserRoleView(mAvatarRole);
                    }
                }

                @Override
                public boolean onError(ReactCallback.ErrorInfo error) {
                    // Nothing is changed on error, so the avatar keeps whatever image the view
                    // already held.
                    return false;
                }
            }));
        } else {
            // Signed-out users get the default head directly, with no call to the account module.
            mAvatar.setImageResource(R.drawable.head_default);
        }
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
        mAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the report when the holder has no adapter position, so the listener never
                // gets a click for a row being removed or re-laid out.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostAddCommentViewHolder.this, view, getItemModel(), "add");
                }
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(PostAddCommentViewHolder.this, view, getItemModel(), "avatar");
                }
            }
        });
    }

    private int mLastPadding;
    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int pre, int next) {
        if (next == 0) {
            // Only the bottom is inset: the row gains mLastPadding of extra space below it.
            outRect.set(0, 0, 0, mLastPadding);
            mAddComment.setText(R.string.comment_add_empty);

        } else {
            mAddComment.setText(R.string.comment_add);
        }
    }

    @Override
    public void onDrawDivider(Rect bound, Canvas canvas, RecyclerView parent, int position, int pre, int next) {
        Context context = getContext();
        if (next == 0) {
            // Paints the full decoration bound with the comment background color, covering the
            // extra bottom space.
            Drawable divider = context.getResources().getDrawable(R.color.comment_fragment_bg);
            divider.setBounds(bound.left, bound.top, bound.right, bound.bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void onDrawOver(Rect bound, Canvas canvas, RecyclerView parent, int position, int pre, int next) {
        if (next == 0) {
            Context context = getContext();
            Drawable divider = context.getResources().getDrawable(R.color.comment_divider);
            // For example, with mLastPadding 24 and bound.bottom 500, the line spans y 476 to 477,
            // along the top edge of the reserved space.
            divider.setBounds(bound.left, bound.bottom - mLastPadding, bound.right, bound.bottom - mLastPadding + 1);
            divider.draw(canvas);
        }
    }
}
