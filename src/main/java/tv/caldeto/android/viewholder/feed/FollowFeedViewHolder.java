/*
 * Shows one user in a follow list: avatar, role badge, name, a follow button, a highlighted points
 * figure and an optional reason line, with an indented divider below. The constructor finds the
 * views and reads two pixel sizes. onBind fills the views from the bound User, treating the
 * signed-in user, a followed user and an unfollowed user differently, and registerClickListener
 * forwards follow-button taps with the tag "follow". getDividerOffset reserves space under the
 * item and onDrawDivider paints it, using a Paint created on the first draw.
 */
package tv.caldeto.android.viewholder.feed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;

/*
 *    Feed item for a user in a follow people list.
 */

public class FollowFeedViewHolder extends FeedItemViewHolder<FeedItemData<User>> {

  private CircleImageView mAvatar;
  private CircleImageView mAvatarRole;
  private TextView mNameText;
  private TextView mFollowButton;
  private TextView mPeopleInfo;
  private TextView mExtraInfo;
  /**
   * Bottom space in pixels that getDividerOffset reserves under each item.
   */
  private int mDividerHeight;
  /**
   * Left inset in pixels at which onDrawDivider starts the divider.
   */
  private int mDividerLeftMargin;

  public FollowFeedViewHolder(final View itemView) {
    super(itemView);
    mAvatar = (CircleImageView) itemView.findViewById(R.id.follow_people_avatars);
    mAvatarRole = (CircleImageView) itemView.findViewById(R.id.user_role);
    mNameText = (TextView) itemView.findViewById(android.R.id.title);
    mFollowButton = (TextView) itemView.findViewById(R.id.follow);
    mPeopleInfo = (TextView) itemView.findViewById(android.R.id.text1);
    mExtraInfo = (TextView) itemView.findViewById(android.R.id.text2);

    Resources res = itemView.getContext().getResources();
    mDividerHeight = res.getDimensionPixelSize(R.dimen.all_boards_list_padding);
    mDividerLeftMargin = res.getDimensionPixelSize(R.dimen.search_slide_margin);
  }


  @Override
  public void registerClickListener(final OnItemClickListener listener) {
    super.registerClickListener(listener);
    mFollowButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap that arrives after the item has left the adapter is ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
          return;
        }
        // The listener receives the button and the bound model; this holder does not change the
        // button's look on tap, so the new state shows only after a rebind.
        listener.onItemClick(FollowFeedViewHolder.this, mFollowButton, getItemModel(), "follow");
      }
    });
  }

  @Override
  public void onBind(FeedItemData<User> feedItemData) {
    super.onBind(feedItemData);
    User user = feedItemData.getModel();
    ImageUtils.setImage(mAvatar, user.getAvatar(), ImageUtils.ImageSize.ICON,
        R.drawable.head_default, R.drawable.head_default);
    user.updateUserRoleView(mAvatarRole);

    // The signed-in user gets a fixed label and an INVISIBLE button, which still takes its space,
    // so the row's layout matches the others; a null user id would throw here.
    if (user.getId().equals(AppContext.getInstance().getLoginId())) {
      mNameText.setText(itemView.getContext().getString(R.string.user_me));
      mFollowButton.setVisibility(View.INVISIBLE);
    } else {
      // Visibility is restored because a recycled holder may have hidden the button for the
      // signed-in user.
      mFollowButton.setVisibility(View.VISIBLE);
      mNameText.setText(user.getName());
      if (user.isFollowing()) {
        mFollowButton.setText(itemView.getContext().getString(R.string.item_button_following));
        // Clears any icon left from an earlier bind as an unfollowed user.
        mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mFollowButton.setTextColor(ContextCompat.getColor(itemView.getContext(),
            R.color.button_following));
      } else {
        mFollowButton.setText(itemView.getContext().getString(R.string.item_button_follow));
        int tintColor = ContextCompat.getColor(itemView.getContext(),
            R.color.button_follow);
        Drawable drawable = ContextCompat.getDrawable(itemView.getContext(),
            R.drawable.add_icon);
        // Wrapping and mutating makes the tint apply to this drawable only, not to the shared
        // state of other drawables loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), tintColor);

        // setCompoundDrawables, unlike the intrinsic-bounds variant, uses the drawable's existing
        // bounds, so they must be set first or the icon has zero size.
        drawable.setBounds(0, 0,
            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mFollowButton.setCompoundDrawables(drawable, null, null, null);
        mFollowButton.setTextColor(
            ContextCompat.getColor(itemView.getContext(), R.color.button_follow));
      }
      // Selected mirrors isFollowing; the signed-in branch skips this and keeps whatever selected
      // state the holder had.
      mFollowButton.setSelected(user.isFollowing());
    }

    // Groups digits in threes with the default locale's separator, e.g. 1234567 becomes 1,234,567
    // in a comma-grouping locale; no fraction digits are shown.
    DecimalFormat formatter = new DecimalFormat("#,###,###");
    String formattedPoint = formatter.format(user.getPoints());

    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(formattedPoint);
    // The colour span is set before the space and unit are appended and covers only indices 0 to
    // the number's length.
    ssb.setSpan(
        new ForegroundColorSpan(ResourcesCompat
            .getColor(itemView.getResources(), R.color.high_light, null)),
        0, formattedPoint.length(), 0);
    ssb.append(' ');
    ssb.append(itemView.getContext().getString(R.string.repuation_unit));
    mPeopleInfo.setText(ssb);

    // A null or empty reason hides the line with GONE so it takes no space; the else branch
    // re-shows it for recycled holders.
    if (TextUtils.isEmpty(user.getReason())) {
      mExtraInfo.setVisibility(View.GONE);
    } else {
      mExtraInfo.setVisibility(View.VISIBLE);
      mExtraInfo.setText(user.getReason());
    }

  }

  private Paint paint;

  @Override
  public void onDrawDivider(Rect rect, Canvas canvas, RecyclerView parent, int position,
      int preViewType, int nextViewType) {
    // Created on the first draw and kept, so later draws reuse it instead of allocating.
    if (paint == null) {
      paint = new Paint();
      paint.setColor(itemView.getResources().getColor(R.color.dashboard_background));
    }

    // Moves only the left edge of the caller's rect, which is changed in place, so the fill starts
    // mDividerLeftMargin pixels from the left.
    rect.left = mDividerLeftMargin;
    canvas.drawRect(rect, paint);
  }

  @Override
  public void getDividerOffset(Rect outRect, RecyclerView parent, RecyclerView.State state,
                               int position, int preViewType, int nextViewType) {
    // The first item always gets mDividerHeight below it, since this check comes before the
    // next-type rule.
    if (position == 0) {
      outRect.set(0, 0, 0, mDividerHeight);
      return;
    }

    // No space before an item of view type 0; every other case gets (0, 0, 0, mDividerHeight).
    if (nextViewType == 0) {
      outRect.set(0, 0, 0, 0);
      return;
    }

    outRect.set(0, 0, 0, mDividerHeight);
  }

  public static final Creator<FollowFeedViewHolder> CREATOR
      = new Creator<FollowFeedViewHolder>() {
    @Override
    public FollowFeedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
      return new FollowFeedViewHolder(
          inflater.inflate(R.layout.follow_list_feed, parent, false));
    }
  };
}
