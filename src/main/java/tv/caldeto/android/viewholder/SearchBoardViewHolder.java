/*
 * Shows one board in search results, with its name and an info line that counts posts and
 * followers. The constructor caches pixel sizes and child views. getDividerOffset reserves the
 * space around each row, and onDrawDivider paints that space in the background colour. The offset
 * rules are: a start gap above the first row, none when the next view type is 0, and otherwise a
 * bottom strip.
 */
package tv.caldeto.android.viewholder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Board;

public class SearchBoardViewHolder extends FeedItemViewHolder<FeedItemData<Board>> {
    public static final Creator<SearchBoardViewHolder> CREATOR = new Creator<SearchBoardViewHolder>() {
        @Override
        public SearchBoardViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SearchBoardViewHolder(inflater.inflate(R.layout.search_board_item, viewGroup, false));
        }
    };
    /**
     * This one Paint is reused on every draw, and its colour is set again before each drawRect.
     */
    private Paint paint = new Paint();
    private int mPadding;
    private int mStartPadding;
    private int mDividerLeftMargin;
    private TextView mBoardName;
    private TextView mBoardInfo;


    public SearchBoardViewHolder(View itemView) {
        super(itemView);
        // The dimension values are read once, already converted to pixels.
        mPadding =  itemView.getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mStartPadding = itemView.getResources().getDimensionPixelSize(R.dimen.search_top_padding);
        mDividerLeftMargin = itemView.getResources().getDimensionPixelSize(R.dimen.search_slide_margin);
        mBoardName = (TextView) itemView.findViewById(R.id.board_name);
        mBoardInfo = (TextView) itemView.findViewById(R.id.board_info);
    }

    @Override
    public void onBind(FeedItemData<Board> data) {
        super.onBind(data);
        Board board = data.getModel();
        mBoardName.setText(board.getName());
        StringBuilder sb = new StringBuilder();
        // The localized format strings receive the counts. The follower part is added only for a
        // positive count. A count of 0 leaves just the posts text, while 12 appends " ・ " and then
        // the followers text.
        sb.append(String.format(itemView.getContext().getString(R.string.posts),board.getPostCount()));
        if (board.getFollowCount() > 0) {
            sb.append(" ・ ");
            sb.append(String.format(itemView.getContext().getString(R.string.followers),board.getFollowCount()));
        }
        mBoardInfo.setText(sb.toString());
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The inherited result is always replaced, because each of the three branches calls
        // outRect.set.
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        if (position == 0) {
            outRect.set(0, mStartPadding, 0, mPadding);
        } else if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        if (position == 0) {
            // For the first row, the painted area shrinks to the bottom mPadding pixels of the
            // rect. For example, a bottom of 200 with a padding of 16 gives a top of 184, so the
            // start gap above stays unpainted.
            rect.top = rect.bottom - mPadding;
        }
        paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        // The rect is modified in place so the strip starts at the side margin instead of the left
        // edge.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }
}
