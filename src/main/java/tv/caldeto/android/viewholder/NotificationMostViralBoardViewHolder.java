/*
 * Binds one board from a most-viral notification: the board's name, its logo as an avatar, and its
 * post count shown in the dot view. It inflates the same row layout as the user variant. Click
 * handling is left entirely to the base class.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.model.NotificationMostViralBoard;
import tv.caldeto.android.utils.ImageUtils;

public class NotificationMostViralBoardViewHolder extends CollectionItemViewHolder<NotificationMostViralBoard> {
    public static final Creator<NotificationMostViralBoardViewHolder> CREATOR = new Creator<NotificationMostViralBoardViewHolder>() {
        @Override
        public NotificationMostViralBoardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new NotificationMostViralBoardViewHolder(inflater.inflate(R.layout.item_notification_board_user, parent, false));
        }
    };

    private ImageView mAvatar;
    private TextView mDot;
    private TextView mName;

    public NotificationMostViralBoardViewHolder(View itemView) {
        super(itemView);
        mAvatar = itemView.findViewById(R.id.avatar);
        mDot = itemView.findViewById(R.id.dot);
        mName = itemView.findViewById(R.id.name);
    }

    @Override
    public void onBind(NotificationMostViralBoard data) {
        super.onBind(data);

        mName.setText(data.getBoard().getName());
        // String.valueOf turns the count into plain digits with no grouping. For example, 1500
        // shows as "1500".
        mDot.setText(String.valueOf(data.getPostCount()));

        // The logo loads at ICON size, and head_default is passed as both fallback drawables, so a
        // board with no usable logo still shows the default head.
        ImageUtils.setImage(mAvatar, data.getBoard().getLogo(), ImageUtils.ImageSize.ICON, R.drawable.head_default, R.drawable.head_default);
    }

    @Override
    public void registerClickListener(final OnItemClickListener listener) {
        super.registerClickListener(listener);
    }
}
