/*
 * Shows a video or gif post as a list row with title, score, age, comment count, cover, and up and
 * down vote buttons, plus a divider below. onBind picks the model subclass from the item's feed
 * type, fills the views, and calls setPointTextColor so the score colour follows the vote state.
 * registerClickListener sends "like" and "dislike" taps to the listener. getDividerOffset reserves
 * space around each row, and onDrawDivider fills it after the superclass draws.
 */
package tv.caldeto.android.viewholder.feed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.util.TimeFormatUtil;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.viewholder.FullyFeedItemViewHolder;

/*
 *    Item as a post
 */

public class ListViewHolder extends FullyFeedItemViewHolder<FeedItemData<Post>> {
  /**
   * Pixel size read once; the first row gets twice this as space above it.
   */
  private int mItemEdgeSize;

  private TextView mTitle;
  private TextView mPointText;
  private TextView mTimeText;

  private TextView mDurationView;
  private TextView mPostCommentCountView;
  private ImageView mPostUpImageView;
  private ImageView mPostDownImageView;
  private ImageView mImageView;

  /**
   * Bottom space in pixels under each row, filled by onDrawDivider.
   */
  private int mDividerHeight;

  public ListViewHolder(View itemView) {
    super(itemView);

    mItemEdgeSize = itemView.getContext().getResources()
        .getDimensionPixelSize(R.dimen.divider_post_def_edge);

    mTitle = (TextView) itemView.findViewById(R.id.title);
    mPointText = (TextView) itemView.findViewById(R.id.point_text);
    mTimeText = (TextView) itemView.findViewById(R.id.post_time);
    mDurationView = (TextView) itemView.findViewById(R.id.duration);
    mPostCommentCountView = (TextView) itemView.findViewById(R.id.post_comment_count);
    mPostUpImageView = (ImageView) itemView.findViewById(R.id.upvote);
    mPostDownImageView = (ImageView) itemView.findViewById(R.id.downvote);
    mImageView = (ImageView) itemView.findViewById(R.id.image);

    mDividerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.list_view_divider);
  }

  @Override
  public void onBind(FeedItemData<Post> feedItemData) {
    super.onBind(feedItemData);

    // The feed type decides the cast, so a model of another class under these types throws
    // ClassCastException; any other type leaves every view as it was bound last time.
    switch (feedItemData.getType()) {
      // video post
      case FeedItem.Type.FEED_POST_LIST_VIDEO: {
        Post.Video videoModel = (Post.Video) feedItemData.getModel();
        // Made visible again because the gif branch hides it and holders are reused across both
        // types.
        mDurationView.setVisibility(View.VISIBLE);
        mDurationView.setText(TimeFormatUtil.formatMs(videoModel.getItem().getDuration()));
        mTitle.setText(videoModel.getName());
        // The video score shows only the number, while the gif branch places it inside the
        // item_point format string.
        mPointText.setText(String.format(String.valueOf(videoModel.getPoint())));
        // The create time goes into a Date, so it is read as milliseconds since the epoch.
        mTimeText.setText(StringUtils.getElapsedTimeSince(new Date(videoModel.getCreateTime())));
        mPostCommentCountView.setText(StringUtils.getCountString(videoModel.getCommentCount()));
        ImageUtils.setImage(mImageView, videoModel.getCover(), ImageUtils.ImageSize.NORMAL);
        // Up and down selection come from one status value, so at most one is selected; a status
        // that is neither UP nor DOWN leaves both unselected.
        mPostUpImageView.setSelected(videoModel.getLikeStatus() == Constant.UpDownStatus.UP);
        setPointTextColor(videoModel.getLikeStatus());
        mPostDownImageView.setSelected(videoModel.getLikeStatus() == Constant.UpDownStatus.DOWN);
      }
      break;
      // gif post
      case FeedItem.Type.FEED_POST_LIST_GIF: {
        Post.Gif gifModel = (Post.Gif) feedItemData.getModel();
        // GONE removes the duration slot entirely for gifs so it takes no space.
        mDurationView.setVisibility(View.GONE);
        mTitle.setText(gifModel.getName());

        // The point value fills the specifier in item_point, so the resource must hold a specifier
        // that matches the value's type or formatting fails.
        mPointText.setText(String.format(
            itemView.getContext().getString(R.string.item_point), gifModel.getPoint()));
        mTimeText.setText(StringUtils.getElapsedTimeSince(new Date(gifModel.getCreateTime())));
        mPostCommentCountView.setText(StringUtils.getCountString(gifModel.getCommentCount()));
        ImageUtils.setImage(mImageView, gifModel.getCover(), ImageUtils.ImageSize.NORMAL);
        mPostUpImageView.setSelected(gifModel.getLikeStatus() == Constant.UpDownStatus.UP);
        setPointTextColor(gifModel.getLikeStatus());
        mPostDownImageView.setSelected(gifModel.getLikeStatus() == Constant.UpDownStatus.DOWN);
      }
      break;
      default: {

      }
      break;
    }
  }

  @Override
  public void registerClickListener(final OnItemClickListener listener) {
    super.registerClickListener(listener);

    mPostUpImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are forwarded only while the holder is bound to a live adapter position.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
          listener.onItemClick(ListViewHolder.this, v, getItemModel(), "like");
        }
      }
    });

    mPostDownImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
          listener.onItemClick(ListViewHolder.this, v, getItemModel(), "dislike");
        }
      }
    });
  }

  /**
   * Package-private. Any status other than UP or DOWN falls to the tertiary text colour, which
   * also resets a colour left from an earlier bind.
   */
  void setPointTextColor(int likeStatus) {
    switch (likeStatus) {
      case Constant.UpDownStatus.UP:
        mPointText.setTextColor(itemView.getContext().getResources()
            .getColor(R.color.high_light));
        break;
      case Constant.UpDownStatus.DOWN:
        mPointText.setTextColor(itemView.getContext().getResources()
            .getColor(R.color.error_red_color));
        break;
      default:
        mPointText.setTextColor(itemView.getContext().getResources()
            .getColor(R.color.text_tertiary));
        break;
    }
  }

  private Paint paint;

  @Override
  public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position,
                            int preViewType, int nextViewType) {
    // The superclass draws first, so this fill is painted over whatever it drew in the same rect.
    super.onDrawDivider(rect, canvas, parent, position, preViewType, nextViewType);

    // The Paint is made once per holder on the first draw and reused after that.
    if (paint == null) {
      paint = new Paint();
      paint.setColor(itemView.getResources().getColor(R.color.bg_content));
    }

    canvas.drawRect(rect, paint);
  }

  @Override
  public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                               int position, int preViewType, int nextViewType) {
    if (position == 0) {
      // The first row gets top space of twice mItemEdgeSize, e.g. an 8 px edge gives 16 px above,
      // plus the normal divider below.
      outRect.set(0, mItemEdgeSize + mItemEdgeSize, 0, mDividerHeight);
      return;
    }

    // When the next item has view type 0, this row gets no space at all, above or below.
    if (nextViewType == 0) {
      outRect.set(0, 0, 0, 0);
      return;
    }

    outRect.set(0, 0, 0, mDividerHeight);
  }

  public static final Creator<ListViewHolder> CREATOR
      = new Creator<ListViewHolder>() {
    @Override
    public ListViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new ListViewHolder(
          inflater.inflate(R.layout.item_list_feed, parent, false));
    }
  };
}
