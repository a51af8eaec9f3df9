/*
 * Row holding a single create-board control. A tap on that control reaches the registered listener
 * with the tag "create", and the row has no onBind override of its own. Its divider logic adds
 * bottom padding below the row unless the next row has view type 0. It also fills whatever divider
 * area the decoration passes in with the dashboard background color.
 */
package tv.caldeto.android.viewholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;

public class CreateNewBoardViewHolder extends FeedItemViewHolder<FeedItemData<DynamicFromMap>> {
    public static final CollectionItemViewHolder.Creator<CreateNewBoardViewHolder> CREATOR = new CollectionItemViewHolder.Creator<CreateNewBoardViewHolder>() {
        @Override
        public CreateNewBoardViewHolder create(LayoutInflater inflater, ViewGroup view) {
            return new CreateNewBoardViewHolder(inflater.inflate(R.layout.item_create_new_board, view, false));
        }
    };

    private View mCreateBoardView;
    /**
     * Bottom spacing in pixels, read once in the constructor from all_boards_list_padding.
     */
    private int mPadding;

    public CreateNewBoardViewHolder(View itemView) {
        super(itemView);
        mPadding = itemView.getResources().getDimensionPixelSize(R.dimen.all_boards_list_padding);
        mCreateBoardView = itemView.findViewById(R.id.create_board);
    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mCreateBoardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the holder has no adapter position. Otherwise
                // "create" is reported with the tapped view.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(CreateNewBoardViewHolder.this, view, getItemModel(), "create");
                }
            }
        });
    }

    @Override
    public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state, int position, int preViewType, int nextViewType) {
        // Both branches below overwrite the superclass result, so only this method's offsets take
        // effect. For example, with mPadding 24 the row gets 24 pixels below it, or 0 when the
        // next view type is 0.
        super.getDividerOffset(outRect, parent, state, position, preViewType, nextViewType);
        if (nextViewType == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mPadding);
        }
    }

    @Override
    public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position, int preViewType, int nextViewType) {
        // draw dashBord bg.
        Context context = getContext();
        // A color resource loaded as a drawable gives a solid fill. Its bounds are set to the
        // divider rect so that only that area is painted.
        Drawable drawable = context.getResources().getDrawable(R.color.dashboard_background);
        drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
        drawable.draw(canvas);
    }
}
