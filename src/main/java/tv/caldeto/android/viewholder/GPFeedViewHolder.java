/*
 * Full-width prompt row with three controls: feedback, rate us and close. It binds no data beyond
 * the superclass, so the layout's content stays as inflated. registerClickListener wires each
 * control to the same listener, which tells them apart by the tag passed with the click:
 * "feedback", "rate" or "delete". Each report carries this holder, the tapped control and the
 * bound model.
 */
package tv.caldeto.android.viewholder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;

public class GPFeedViewHolder extends FullyFeedItemViewHolder<FeedItemData> {

    public static final CollectionItemViewHolder.Creator<GPFeedViewHolder> CREATOR = new CollectionItemViewHolder.Creator<GPFeedViewHolder>() {
        @Override
        public GPFeedViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new GPFeedViewHolder(inflater.inflate(R.layout.item_gp_guide, parent, false));
        }
    };

    private TextView mFeedbackTextView;
    private TextView mRateUsTextView;
    private AppCompatImageView mCloseImageView;

    public GPFeedViewHolder(View itemView) {
        super(itemView);
        mFeedbackTextView = (TextView) itemView.findViewById(R.id.feedback);
        mRateUsTextView = (TextView) itemView.findViewById(R.id.rate_us);
        mCloseImageView = (AppCompatImageView) itemView.findViewById(R.id.close);
    }

    @Override
    public void onBind(FeedItemData data) {
        // No view here depends on the data, so binding only runs the superclass step.
        super.onBind(data);

    }

    @Override
    public void registerClickListener(final CollectionItemViewHolder.OnItemClickListener listener) {
        super.registerClickListener(listener);
        mFeedbackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the holder has no adapter position are dropped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(GPFeedViewHolder.this, mFeedbackTextView, getItemModel(), "feedback");
                }
            }
        });

        // Rate-us taps use the same position check as feedback taps and report under "rate".
        mRateUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(GPFeedViewHolder.this, mRateUsTextView, getItemModel(), "rate");
                }
            }
        });

        // The close control reports under the tag "delete"; what that does is decided by the
        // listener.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(GPFeedViewHolder.this, mCloseImageView, getItemModel(), "delete");
                }
            }
        });
    }
}
