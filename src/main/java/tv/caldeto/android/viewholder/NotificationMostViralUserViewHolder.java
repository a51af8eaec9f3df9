/*
 * Binds one user from a most-viral notification: the user's name, avatar, post count and role
 * badge. It shares the row layout with the board variant, and here the user_role view is also
 * looked up. Click handling is left entirely to the base class.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.model.NotificationMostViralUser;
import tv.caldeto.android.utils.ImageUtils;

public class NotificationMostViralUserViewHolder extends CollectionItemViewHolder<NotificationMostViralUser> {
    public static final Creator<NotificationMostViralUserViewHolder> CREATOR = new Creator<NotificationMostViralUserViewHolder>() {
        @Override
        public NotificationMostViralUserViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new NotificationMostViralUserViewHolder(inflater.inflate(R.layout.item_notification_board_user, parent, false));
        }
    };

    private ImageView mAvatar;
    private TextView mDot;
    private CircleImageView mUserRoleImage;
    private TextView mName;

    public NotificationMostViralUserViewHolder(View itemView) {
        super(itemView);
        mAvatar = itemView.findViewById(R.id.avatar);
        mDot = itemView.findViewById(R.id.dot);
        // The role badge is a CircleImageView inside the shared row layout. onBind hands it to the
        // user object to draw.
        mUserRoleImage = itemView.findViewById(R.id.user_role);
        mName = itemView.findViewById(R.id.name);
    }

    @Override
    public void onBind(NotificationMostViralUser data) {
        super.onBind(data);

        mName.setText(data.getUser().getName());
        // The post count is shown as plain digits with no grouping. For example, 42 shows as "42".
        mDot.setText(String.valueOf(data.getPostCount()));

        // The avatar loads at ICON size, with head_default passed as both fallback drawables.
        ImageUtils.setImage(mAvatar, data.getUser().getAvatar(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
        // The user object draws its own role onto the badge view, so what the badge shows depends
        // on that user's role.
        data.getUser().updateUserRoleView(mUserRoleImage);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
    }
}
