/*
 * Shows one tag in search results, with its name and a post count line. Pixel sizes and child
 * views are cached in the constructor. getDividerOffset and onDrawDivider reserve and paint the
 * gaps between rows, with a start gap above the first row, none when the next view type is 0, and
 * otherwise a bottom strip in the background colour.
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
import tv.caldeto.android.model.Tag;

public class SearchTagViewHolder extends FeedItemViewHolder<FeedItemData<Tag>> {
    public static final Creator<SearchTagViewHolder> CREATOR = new Creator<SearchTagViewHolder>() {
        @Override
        public SearchTagViewHolder create(LayoutInflater inflater, ViewGroup viewGroup) {
            return new SearchTagViewHolder(inflater.inflate(R.layout.search_tag_item, viewGroup, false));
        }
    };
    private Paint paint = new Paint();
    private int mPadding;
    private int mStartPadding;
    private int mDividerLeftMargin;
    private TextView mTagName;
    private TextView mTagInfo;

    public SearchTagViewHolder(View itemView) {
        super(itemView);

        mPadding =  itemView.getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mStartPadding = itemView.getResources().getDimensionPixelSize(R.dimen.search_top_padding);
        mDividerLeftMargin = itemView.getResources().getDimensionPixelSize(R.dimen.search_slide_margin);

        mTagName = (TextView) itemView.findViewById(R.id.tag_name);
        mTagInfo = (TextView) itemView.findViewById(R.id.tag_info);
    }

    @Override
    public void onBind(FeedItemData<Tag> data) {
        super.onBind(data);
        Tag tag = data.getModel();
        mTagName.setText(tag.getName());
        // The inner String.format fills the localized posts text with the tag's post count. The
        // outer call receives that result with no arguments.
        mTagInfo.setText(String.format(String.format(itemView.getContext().getString(R.string.posts),tag.getPostCount())));
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // The inherited offsets are discarded, because each branch below resets all four sides.
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        if (position == 0) {
            // For example, a list of three tag rows whose last next type is 0 gets a top start gap
            // on row 0, mPadding below rows 0 and 1, and nothing below row 2.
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
            // The first row paints only its bottom mPadding strip, so the start gap above it stays
            // unpainted.
            rect.top = rect.bottom - mPadding;
        }
        paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
        // The rect is changed in place so the painted strip is indented by mDividerLeftMargin.
        rect.left = mDividerLeftMargin;
        canvas.drawRect(rect, paint);
    }
}
