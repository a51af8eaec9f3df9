/*
 * Shows the "see all comments" row, whose text includes a total comment count read from a React
 * Native map model. It adds spacing and painting below the row only when the viewType passed in is
 * 0: it reserves mLastPadding, fills that area with the fragment background colour and draws one
 * comment-divider strip over it, like the reply rows do.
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

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class PostSeeAllCommentsViewHolder extends FeedItemViewHolder<FeedItemData<DynamicFromMap>> {
    public static final CollectionItemViewHolder.Creator<PostSeeAllCommentsViewHolder> CREATOR =
            new CollectionItemViewHolder.Creator<PostSeeAllCommentsViewHolder>() {
                @Override
                public PostSeeAllCommentsViewHolder create(LayoutInflater inflater, ViewGroup parent) {
                    // The layout is inflated with attachToRoot false so the RecyclerView attaches
                    // the row.
                    return new PostSeeAllCommentsViewHolder(inflater.inflate(R.layout.item_post_place_comment_all, parent, false));
                }
            };
    private TextView mSeeAllView;
    private int mDecorationPadding;
    private int mLastPadding;


    public PostSeeAllCommentsViewHolder(View itemView) {
        super(itemView);
        mSeeAllView = (TextView) itemView.findViewById(R.id.see_all_comment);
        mDecorationPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment);
        mLastPadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_comment_last);

    }

    @Override
    public void onBind(FeedItemData<DynamicFromMap> data) {
        super.onBind(data);
        // The count comes from the "total_num" integer in the model's map. For example, 42 is
        // inserted into comment_see_all_detail through String.format.
        int totalCommentNum = data.getModel().asMap().getInt("total_num");
        mSeeAllView.setText(String.format(itemView.getContext().getString(R.string.comment_see_all_detail), totalCommentNum));
    }

    @Override
    public void getDividerOffset(Rect offsets, RecyclerView parent, RecyclerView.State state, int itemPosition, int preViewType, int viewType) {
        // Only viewType 0 gets a bottom gap. Any other viewType leaves offsets unchanged, so no
        // space is reserved after this row.
        if (viewType == 0) {
            offsets.set(0, 0, 0, mLastPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect dividerArea, Canvas canvas, RecyclerView parent,
                              int itemPosition, int preViewType, int viewType) {
        Context context = getContext();
        if (viewType == 0) {
            // Paints the reserved gap with comment_fragment_bg so that it matches the list
            // background.
            Drawable background = context.getResources().getDrawable(R.color.comment_fragment_bg);
            background.setBounds(dividerArea.left, dividerArea.top, dividerArea.right, dividerArea.bottom);
            background.draw(canvas);
        }
    }

    @Override
    public void onDrawOver(final Rect dividerArea, Canvas canvas, RecyclerView parent,
                           int itemPosition, int preViewType, int viewType) {
        if (viewType == 0) {
            Context context = getContext();
            Drawable drawable = context.getResources().getDrawable(R.color.comment_divider);
            // The strip is mDecorationPadding tall and starts mLastPadding above the area's
            // bottom, the same geometry the reply rows use for viewType 0.
            drawable.setBounds(dividerArea.left, dividerArea.bottom - mLastPadding, dividerArea.right, dividerArea.bottom - mLastPadding + mDecorationPadding);
            drawable.draw(canvas);
        }
    }
}
