/*
 * Row showing a total count taken from a dynamic model value, plus a follow-all button. onBind
 * reads the model as an int and writes it into a format string resource. A tap on the follow-all
 * button reaches the listener with the tag "follow" while the holder has an adapter position. The
 * divider logic leaves a band of mDividerHeight below the row, except before a view type 0, and
 * paints that band inset by mDividerMargin on both sides.
 */
package tv.caldeto.android.viewholder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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

public class DiscoverFacebookTotalCountViewHolder extends FeedItemViewHolder<FeedItemData> {

    public static final CollectionItemViewHolder.Creator<DiscoverFacebookTotalCountViewHolder> CREATOR = new CollectionItemViewHolder.Creator<DiscoverFacebookTotalCountViewHolder>() {
        @Override
        public DiscoverFacebookTotalCountViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new DiscoverFacebookTotalCountViewHolder(inflater.inflate(R.layout.discover_facebook_total_count, parent, false));
        }
    };

    final private TextView mTextView;
    final private TextView mFollowAll;

    private int mDividerHeight;
    private int mDividerMargin;
    /**
     * Created on the first draw and reused for every later divider, so the color lookup runs once
     * per holder.
     */
    private Paint paint;


    public DiscoverFacebookTotalCountViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.total_count);
        mFollowAll = (TextView) itemView.findViewById(R.id.follow_all);

        final Resources res = itemView.getContext().getResources();
        mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mDividerMargin = res.getDimensionPixelSize(R.dimen.divider_facebook_follow_all_margin);
    }

    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        // The model must be a DynamicFromMap holding a number, which asInt converts; any other
        // model type fails the cast.
        int totalCount = ((DynamicFromMap) feedItemData.getModel()).asInt();

        // The resource string is a format pattern. The count fills its placeholder, formatted with
        // the default locale.
        mTextView.setText(String.format(itemView.getContext().getResources().getString(R.string.item_facebook_friend), totalCount));
    }


    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        mFollowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(DiscoverFacebookTotalCountViewHolder.this, mFollowAll, getItemModel(), "follow");
                }
            }
        });
        super.registerClickListener(listener);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {

        // The first row and any row not followed by view type 0 get the same bottom band; the
        // middle branch removes the band when the next row has type 0.
        if (position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        }

        // Changes the passed rect in place. For example, a rect from 0 to 1080 with a margin of 32
        // is drawn from 32 to 1048.
        rect.left = mDividerMargin;
        rect.right = rect.right - mDividerMargin;
        canvas.drawRect(rect, paint);
    }
}
