/*
 * Shows one tappable label whose text and click tag come from a string carried as the item's
 * model. The model is cast to DynamicFromMap and read with asString. In onBind, "notice" and
 * "rule" each pick a string resource, and the same word is sent as the tag when the label is
 * tapped. Any other value leaves the label's text as it was and makes taps do nothing.
 */
package tv.caldeto.android.viewholder.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.DynamicFromMap;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class CreateNewNoticeViewHolder extends CollectionItemViewHolder<FeedItemData> {
  private TextView mCreateBoardView;

  public CreateNewNoticeViewHolder(final View itemView) {
    super(itemView);
    mCreateBoardView = (TextView) itemView.findViewById(R.id.create_board);
  }

  @Override
  public void onBind(FeedItemData feedItemData) {
    super.onBind(feedItemData);
    // A model that is not a DynamicFromMap fails here with ClassCastException.
    if (((DynamicFromMap) getItemModel().getModel()).asString().equals("notice")) {
      mCreateBoardView.setText(itemView.getContext().getString(R.string.create_notice));
    } else if (((DynamicFromMap) getItemModel().getModel()).asString().equals("rule")) {
      mCreateBoardView.setText(itemView.getContext().getString(R.string.create_rule));
    }
  }

  @Override
  public void registerClickListener(final OnItemClickListener listener) {
    super.registerClickListener(listener);
    mCreateBoardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap after the holder has left the adapter reports NO_POSITION and is dropped.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
          return;
        }

        // The model is read again at tap time, so a holder rebound to another item sends that
        // item's tag.
        if (((DynamicFromMap) getItemModel().getModel()).asString().equals("notice")) {
          listener.onItemClick(CreateNewNoticeViewHolder.this,
              view, getItemModel(), "notice");
          return;
        }

        if (((DynamicFromMap) getItemModel().getModel()).asString().equals("rule")) {
          listener.onItemClick(CreateNewNoticeViewHolder.this,
              view, getItemModel(), "rule");
          return;
        }
      }
    });
  }

  public static final Creator<CreateNewNoticeViewHolder> CREATOR
      = new Creator<CreateNewNoticeViewHolder>() {
    @Override
    public CreateNewNoticeViewHolder create(LayoutInflater inflater, ViewGroup view) {
      return new CreateNewNoticeViewHolder(
          inflater.inflate(R.layout.item_create_new_notice, view, false));
    }
  };
}
