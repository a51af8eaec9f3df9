/*
 * Binds one history post into a row with title, time elapsed since its show time, small cover and
 * a selection checkbox. The constructor looks the views up once, and onBind refreshes them on
 * every bind or rebind of a recycled holder. The checkbox appears only while the post is in edit
 * mode, and its changes are written straight into the Post, so selection state lives on the model
 * rather than in the holder.
 */
package tv.caldeto.android.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class HistoryViewHolder extends CollectionItemViewHolder<FeedItemData<Post>> {
    public static final Creator<HistoryViewHolder> CREATOR = new Creator<HistoryViewHolder>() {
        @Override
        public HistoryViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new HistoryViewHolder(inflater.inflate(R.layout.item_history, parent, false));
        }
    };

    /**
     * Set once in the constructor and reused across every later bind of this holder.
     */
    private TextView mPostTitle;
    private TextView mPostStamp;
    private ImageView mPostCover;
    private CheckBox mPostSelectView;

    public HistoryViewHolder(View itemView) {
        super(itemView);
        mPostTitle = (TextView) itemView.findViewById(R.id.title);
        mPostStamp = (TextView) itemView.findViewById(R.id.time);
        mPostCover = (ImageView) itemView.findViewById(R.id.thumb);
        mPostSelectView = (CheckBox) itemView.findViewById(R.id.select);
    }

    @Override
    public void onBind(FeedItemData<Post> feedItemData) {
        super.onBind(feedItemData);
        // Final so the anonymous checkbox listener created below captures the post of this
        // binding.
        final Post post = feedItemData.getModel();
        mPostTitle.setText(post.getName());
        mPostStamp.setText(StringUtils.getElapsedTimeSince(new Date(post.getShowTime())));
        ImageUtils.setImage(mPostCover, post.getCover().getUrl(), 0, 0,
                ImageUtils.ImageSize.SMALL, R.color.img_background, 0, null,null);
        // Detach the listener of a recycled binding so setChecked does not update the previous post
        mPostSelectView.setOnCheckedChangeListener(null);
        // The checked state is restored even when the box is hidden, so turning edit mode on shows
        // the model's current selection.
        mPostSelectView.setChecked(post.isSelected());
        mPostSelectView.setVisibility(post.isEdited() ? View.VISIBLE : View.GONE);
        // Attached only after setChecked, so restoring the state does not write back into the
        // post; from here on each toggle updates this post.
        mPostSelectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Storing the flag on the Post keeps the selection when the row scrolls away and
                // the holder is rebound to another post.
                post.setSelected(b);
            }
        });
    }

}
