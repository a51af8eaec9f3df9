/*
 * Shows a post's cover image as an item in a feed and sets the spacing after it. The constructor
 * finds the image view and reads one pixel size. onBind loads the bound post's cover at normal
 * size, and getDividerOffset uses the pixel size as right-hand space. CREATOR inflates the item
 * layout without attaching it, so the adapter can add it.
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;

/*
 *   Board item post view holder.
 */

public class BoardItemPostViewHolder extends FeedItemViewHolder<FeedItemData<Post>> {
  private AppCompatImageView mImageView;
  /**
   * Right-hand gap in pixels, read once at construction and reused for every offset.
   */
  private int mEdgeSize;

  public BoardItemPostViewHolder(final View itemView) {
    super(itemView);
    mImageView = (AppCompatImageView) itemView.findViewById(R.id.image);
    mEdgeSize = itemView.getContext().getResources()
        .getDimensionPixelSize(R.dimen.tag_pad_bottom);
  }

  @Override
  public void onBind(FeedItemData<Post> feedItemData) {
    super.onBind(feedItemData);
    Post post = feedItemData.getModel();
    ImageUtils.setImage(mImageView, post.getCover(), ImageUtils.ImageSize.NORMAL);
  }

  @Override
  public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                               int position, int preViewType, int nextViewType) {
    // The first position always gets the gap, because this check runs before the next-type rule.
    if (position == 0) {
      outRect.set(0, 0, mEdgeSize, 0);
      return;
    }

    // Before an item of view type 0 no gap is left; any other case gets (0, 0, mEdgeSize, 0).
    if (nextViewType == 0) {
      outRect.set(0, 0, 0, 0);
      return;
    }

    outRect.set(0, 0, mEdgeSize, 0);
  }

  public static final Creator<BoardItemPostViewHolder> CREATOR
      = new Creator<BoardItemPostViewHolder>() {
    @Override
    public BoardItemPostViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new BoardItemPostViewHolder(
          inflater.inflate(R.layout.item_board_item_post, parent, false));
    }
  };

}
