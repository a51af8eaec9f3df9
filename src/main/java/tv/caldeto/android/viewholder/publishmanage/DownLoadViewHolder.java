/*
 * Shows one download in a list: its title, cover, progress bar, received and total size, and a
 * line that shows speed or the result, with an icon tinted by state. onBind fills every view from
 * the DownloadStatus model. The checkbox shows only while the list is being edited; a change
 * writes the selection back into the model and reports it to the listener saved by
 * registerClickListener.
 */
package tv.caldeto.android.viewholder.publishmanage;

import android.content.res.ColorStateList;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.model.DownloadStatus;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;

public class DownLoadViewHolder extends CollectionItemViewHolder<FeedItemData<DownloadStatus>> {
    private TextView mTitle;
    private TextView mDownloadInfo;
    private TextView mLeftTime;
    private TextView mSpeedInfo;
    /**
     * The speed line's colours from the layout, captured once so the progress and success states
     * can restore them after a recycled row has shown the error colour.
     */
    private ColorStateList mSpeedInfoDefaultColors;
    private CheckBox mCheckBox;

    private ImageView mImage;
    private ImageView mIcon;
    private ProgressBar mProgress;
    /**
     * Saved by registerClickListener and called from the checkbox listener, so it has to be set
     * before any checkbox change is reported.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Construct a new feed item view holder.
     *
     * @param itemView the view to display the feed contents
     */
    public DownLoadViewHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(android.R.id.title);
        mDownloadInfo = (TextView) itemView.findViewById(android.R.id.text1);
        mLeftTime = (TextView) itemView.findViewById(android.R.id.text2);
        mSpeedInfo = (TextView) itemView.findViewById(android.R.id.message);
        mSpeedInfoDefaultColors = mSpeedInfo.getTextColors();
        mImage = (ImageView) itemView.findViewById(android.R.id.icon);
        mIcon = (ImageView) itemView.findViewById(android.R.id.icon1);
        mProgress = (ProgressBar) itemView.findViewById(android.R.id.progress);
        mCheckBox = (CheckBox) itemView.findViewById(R.id.select);
        // Writes the new selection into the model, then notifies the listener with the tag
        // "select". Changes are ignored while the holder has no adapter position.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    getItemModel().getModel().setSelected(isChecked);
                    mItemClickListener.onItemClick(DownLoadViewHolder.this,mCheckBox,getItemModel(), "select");
                }
            }
        });
    }

    public static final Creator<DownLoadViewHolder> CREATOR
            = new Creator<DownLoadViewHolder>() {

        @Override
        public DownLoadViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // Inflates item_download with the parent supplying layout parameters but without
            // attaching the view to it.
            return new DownLoadViewHolder(inflater.inflate(R.layout.item_download, parent, false));
        }
    };

    @Override
    public void registerClickListener(OnItemClickListener listener) {
        super.registerClickListener(listener);
        mItemClickListener = listener;
    }

    @Override
    public void onBind(FeedItemData<DownloadStatus> itemModel) {
        super.onBind(itemModel);
        DownloadStatus status = itemModel.getModel();
        // The checkbox appears only while the model is in editing mode.
        mCheckBox.setVisibility(status.isEditing() ? View.VISIBLE : View.GONE);
        // setChecked calls the change listener when the value differs from the current state, so
        // binding a recycled row can write the same selection back to the model and report a
        // "select" click.
        mCheckBox.setChecked(status.isSelected());
        // Progress is set before the switch so a status outside the handled cases still updates
        // the bar.
        mProgress.setProgress(status.getProgress());
        // The title shows the content id, not a display name.
        mTitle.setText(status.getContent().getId());
        ImageUtils.setImage(mImage, status.getContent().getCover(), 0, 0,
                ImageUtils.ImageSize.SMALL, R.color.img_background, 0, null, null);

        // STATUS_FAIL shows as failed, STATUS_IDEL and STATUS_PROGRESS as in progress, and
        // STATUS_SUCCESS as finished. Any other value leaves the text, icon and visibility from the
        // previous bind.
        switch (status.getStatus()) {
            // failed
            case DownloadStatus.STATUS_FAIL: {
                // A failed download shows the failure message in the error colour on the speed
                // line and drops the time-left line.
                mLeftTime.setVisibility(View.GONE);
                mProgress.setProgress(status.getProgress());
                mSpeedInfo.setText(R.string.feed_download_fail);
                mSpeedInfo.setTextColor(itemView.getResources().getColor(R.color.error_text_color));
                mDownloadInfo.setText(StringUtils.getSizeString(status.getReceived())
                        + "/" + StringUtils.getSizeString(status.getTotal()));
                VectorDrawableCompat drawable = VectorDrawableCompat.create(itemView.getResources(),
                        R.drawable.ic_publish_fail,null
                );
                drawable.setTint(itemView.getResources().getColor(R.color.error_icon_color));
                mIcon.setImageDrawable(drawable);
                break;

            }


            // in progress
            case DownloadStatus.STATUS_IDEL:
            case DownloadStatus.STATUS_PROGRESS: {
                // Only the idle and in-progress states show the time-left line, filled from the
                // remaining seconds.
                mSpeedInfo.setVisibility(View.VISIBLE);
                mLeftTime.setVisibility(View.VISIBLE);
                mLeftTime.setText(StringUtils.getTimeLeftForPublishingTask(status.getLeftSecs()));
                mSpeedInfo.setText(StringUtils.getSpeedString(status.getSpeed()));
                // Restores the layout colours in case this row last showed the failure colour.
                mSpeedInfo.setTextColor(mSpeedInfoDefaultColors);
                mDownloadInfo.setText(StringUtils.getSizeString(status.getReceived())
                        + "/" + StringUtils.getSizeString(status.getTotal()));
                mProgress.setProgress(status.getProgress());
                VectorDrawableCompat drawable = VectorDrawableCompat.create(itemView.getResources(),
                        R.drawable.ic_publish_download,null
                        );
                drawable.setTint(itemView.getResources().getColor(R.color.success_icon_color));
                mIcon.setImageDrawable(drawable);
                break;
            }

            // finished
            case DownloadStatus.STATUS_SUCCESS: {
                mSpeedInfo.setText(R.string.feed_download_success);
                mSpeedInfo.setTextColor(mSpeedInfoDefaultColors);
                mDownloadInfo.setText(StringUtils.getSizeString(status.getReceived())
                        + "/" + StringUtils.getSizeString(status.getTotal()));
                // A finished download hides the time left and forces the bar to 100 whatever
                // progress the model reports.
                mLeftTime.setVisibility(View.GONE);
                mProgress.setProgress(100);
                VectorDrawableCompat drawable = VectorDrawableCompat.create(itemView.getResources(),
                        R.drawable.ic_publish_success,null
                );
                drawable.setTint(itemView.getResources().getColor(R.color.success_icon_color));
                mIcon.setImageDrawable(drawable);
                break;
            }
        }
    }
}
