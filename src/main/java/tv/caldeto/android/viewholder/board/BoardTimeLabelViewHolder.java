/*
 * Shows a time label string taken from a DynamicFromMap model and fills the gap below it with the
 * card item background color. The gap is mDividerHeight pixels, except when a row after the first
 * is followed by view type 0.
 */
package tv.caldeto.android.viewholder.board;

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
import tv.caldeto.android.viewholder.FullyFeedItemViewHolder;

public class BoardTimeLabelViewHolder extends FullyFeedItemViewHolder<FeedItemData> {
    public static final Creator<BoardTimeLabelViewHolder> CREATOR = new Creator<BoardTimeLabelViewHolder>() {
        @Override
        public BoardTimeLabelViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new BoardTimeLabelViewHolder(inflater.inflate(R.layout.item_board_lable, parent, false));
        }
    };
    private final TextView mTextView;
    private int mDividerHeight;
    /**
     * Built on the first draw and kept, since its color never changes.
     */
    private Paint paint;

    public BoardTimeLabelViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) itemView.findViewById(android.R.id.title);
        mDividerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
    }


    @Override
    public void onBind(FeedItemData feedItemData) {
        super.onBind(feedItemData);
        // The cast fails with ClassCastException unless the model is a DynamicFromMap.
        mTextView.setText(((DynamicFromMap) feedItemData.getModel()).asString());
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        // Drawing after super means this fill covers anything the parent drew inside the same
        // rect.
        super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(itemView.getResources().getColor(R.color.card_item_background_color));

        }
        canvas.drawRect(rect, paint);
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // For example, position 0 gets the gap even if the next type is 0, position 5 before type
        // 0 gets none, and position 5 before any other type gets mDividerHeight.
        if (position == 0) {
            outRect.set(0, 0, 0, mDividerHeight);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }
}
