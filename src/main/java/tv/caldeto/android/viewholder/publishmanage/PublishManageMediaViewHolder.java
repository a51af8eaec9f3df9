/*
 * Binds one MediaBean of a publishing task as a row in the parent row's nested list. The row shows
 * the uploaded and total size, the time left, a status label or upload speed with a tinted icon, a
 * progress bar, a tip for media whose path is a web URL, and a thumbnail. Every value is read from
 * the ContentPostData's MediaBean on each bind. The parent item holder's adapter creates these
 * holders through CREATOR.
 */
package tv.caldeto.android.viewholder.publishmanage;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.viewholder.contentpost.ContentPostData;

public class PublishManageMediaViewHolder extends CollectionItemViewHolder<ContentPostData> {
    public static final Creator<PublishManageMediaViewHolder> CREATOR = new Creator<PublishManageMediaViewHolder>() {

        public PublishManageMediaViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new PublishManageMediaViewHolder(inflater.inflate(R.layout.item_publish_media_video, parent, false));
        }
    };

    public PublishManageMediaViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void onBind(final ContentPostData viewItem) {
        super.onBind(viewItem);
        TextView sizeUploadedView = (TextView) itemView.findViewById(R.id.uploaded);
        // Size shows only when the total is positive, as two getSizeString results joined by "/";
        // otherwise the text is cleared so a recycled row shows no old size.
        if (viewItem.getMediaBean().getTotalSize() > 0) {
            sizeUploadedView.setText(StringUtils.getSizeString((long) viewItem.getMediaBean().getUploaded()) + "/" + StringUtils.getSizeString(viewItem.getMediaBean().getTotalSize()));
        } else {
            sizeUploadedView.setText("");
        }
        TextView timeLeft = (TextView) itemView.findViewById(R.id.time_left);
        // The time left is cut to a whole long before formatting, e.g. 12.9 becomes 12.
        double time = viewItem.getMediaBean().getTimeLeft();
        timeLeft.setText(StringUtils.getTimeLeftForPublishingTask((long) time));
        TextView speed = (TextView) itemView.findViewById(R.id.speed);
        TextView noTrafficTip = (TextView) itemView.findViewById(R.id.no_traffic_tip);
        // The null check comes first because Pattern.matcher throws on null. WEB_URL must match
        // the whole path, so a local file path hides the tip.
        if (viewItem.getMediaBean().getPath() != null && Patterns.WEB_URL.matcher(viewItem.getMediaBean().getPath()).matches()) {
            noTrafficTip.setText(R.string.no_traffic_consume_tip);
            noTrafficTip.setVisibility(View.VISIBLE);
        } else {
            noTrafficTip.setVisibility(View.GONE);
        }
        AppCompatImageView statusView = (AppCompatImageView) itemView.findViewById(R.id.status_icon);
        // Visibility, text and color are reset on every bind because recycled views keep earlier
        // state. STATUS_FAIL and STATUS_UPLOADING override parts of this. A status without a case
        // leaves the previous icon in place.
        speed.setVisibility(View.VISIBLE);
        speed.setText(MediaBean.getStatusString(viewItem.getMediaBean().getStatus()));
        speed.setTextColor(itemView.getResources().getColor(R.color.text_secondary));
        // STATUS_FINISH and STATUS_FAIL keep the status string set above and only change the icon,
        // and for failure the text color too.
        switch (viewItem.getMediaBean().getStatus()) {
            case MediaBean.STATUS_FINISH: {
                final VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_publish_success, null);
                vectorDrawableCompat.setTint(itemView.getResources().getColor(R.color.success_icon_color));
                statusView.setImageDrawable(vectorDrawableCompat);
            }
            break;
            case MediaBean.STATUS_FAIL: {
                speed.setTextColor(itemView.getResources().getColor(R.color.error_text_color));
                final VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_publish_fail, null);
                vectorDrawableCompat.setTint(itemView.getResources().getColor(R.color.error_icon_color));
                statusView.setImageDrawable(vectorDrawableCompat);
            }
            break;
            case MediaBean.STATUS_UPLOADING: {
                // The speed is cast to long before it is compared with 0.1, so any speed under 1
                // (e.g. 0.7 becomes 0) hides the label, while 1 or more shows it.
                if ((long) viewItem.getMediaBean().getSpeed() < 0.1) {
                    speed.setVisibility(View.GONE);
                } else {
                    speed.setVisibility(View.VISIBLE);
                }
                // During upload, the formatted speed replaces the status string set above.
                speed.setText(StringUtils.getSpeedString((long) viewItem.getMediaBean().getSpeed()));
                VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_publish_upload, null);
                vectorDrawableCompat.setTint(itemView.getResources().getColor(R.color.success_icon_color));
                statusView.setImageDrawable(vectorDrawableCompat);
            }
            break;
            case MediaBean.STATUS_WAITING: {
                // Waiting uses the same upload icon and tint as uploading, but keeps the status
                // string as its label.
                VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_publish_upload, null);
                vectorDrawableCompat.setTint(itemView.getResources().getColor(R.color.success_icon_color));
                statusView.setImageDrawable(vectorDrawableCompat);
            }
            break;
        }
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        // Progress is truncated to int, and ProgressBar clamps it to its own range.
        progressBar.setProgress((int) viewItem.getMediaBean().getProgress());

        String thumbPath = getItemModel().getMediaBean().getThumbPath();
        ImageView thumb = (ImageView) itemView.findViewById(R.id.thumb);
        // For video, the thumb's tag caches only local file paths. A URL clears the tag, so it is
        // loaded again on every bind, and a missing file or empty path leaves the previous image
        // in place.
        if (getItemModel().getMediaBean().getMediaType() == MediaBean.MediaType.VIDEO) {
            if (!TextUtils.isEmpty(thumbPath)) {
                if (!thumbPath.equals(thumb.getTag())) {
                    if (thumbPath.trim().toLowerCase().startsWith("http")) {
                        thumb.setTag(null);
                        ImageUtils.setImage(thumb, thumbPath);
                    } else {
                        File file = new File(thumbPath);
                        if (file.exists()) {
                            thumb.setTag(thumbPath);
                            ImageUtils.setImage(thumb, file);
                        }
                    }
                }
            }
        } else if (getItemModel().getMediaBean().getMediaType() == MediaBean.MediaType.GIF) {
            // For GIF, the tag is always cleared and nothing is cached. thumbPath is used first,
            // then the media path. Other media types leave the thumbnail untouched.
            String path = getItemModel().getMediaBean().getPath();
            thumb.setTag(null);
            if (!TextUtils.isEmpty(thumbPath)) {
                if (thumbPath.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, thumbPath);
                } else {
                    File file = new File(thumbPath);
                    if (file.exists()) {
                        ImageUtils.setImage(thumb, file);
                    }
                }

            } else if (!TextUtils.isEmpty(path)) {
                if (path.trim().toLowerCase().startsWith("http")) {
                    ImageUtils.setImage(thumb, path);
                } else {
                    File file = new File(path);
                    if (file.exists()) {
                        ImageUtils.setImage(thumb, file);
                    }
                }
            }
        }
    }

}
