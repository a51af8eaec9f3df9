/*
 * Binds one video or GIF entry in a grid: it makes the thumbnail square, loads a local thumbnail
 * or GIF file with Picasso, and shows duration, size and a sequence number. The holder remembers
 * the paths it last loaded, so rebinding the same video skips reloading the image. When a video
 * has no usable thumbnail file, it requests one asynchronously. It then rebinds itself on the UI
 * thread once the bound item's media reports a thumbnail path.
 */
package tv.caldeto.android.viewholder.contentpost;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import tv.caldeto.android.R;
import tv.caldeto.android.SCLog;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.feed.FeedItemViewHolder;
import tv.caldeto.android.localgallery.GalleryUtil;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.utils.StringUtils;

public class ContentPostSelectorViewHolder extends FeedItemViewHolder<FeedItemData<ContentPostData>> {

    private ImageView mThumbView;
    private TextView mDurationView;
    private TextView mSizeView;

    private TextView mSeqNoView;

    /**
     * The last loaded paths are compared on each bind because RecyclerView reuses this holder for
     * other items.
     */
    private String mOldThumbPath;

    private String mOldPath;

    public ContentPostSelectorViewHolder(View itemView) {
        super(itemView);

        mSeqNoView = (TextView) itemView.findViewById(R.id.seq_no);

        mThumbView = (ImageView) itemView.findViewById(R.id.thumb);
        mDurationView = (TextView) itemView.findViewById(R.id.video_duration);
        mSizeView = (TextView) itemView.findViewById(R.id.video_size);
    }

    @Override
    public void onBind(FeedItemData<ContentPostData> contentPostDataViewItem) {
        super.onBind(contentPostDataViewItem);

        SCLog.d("xgstag_op", "position = " + this.getAdapterPosition());

        MediaBean mediaBean = contentPostDataViewItem.getModel().getMediaBean();

        // Copies the width into the height so the thumbnail is square; for example, a fixed width
        // of 120 px gives a height of 120 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumbView.getLayoutParams();
        params.height = params.width;
        mThumbView.setLayoutParams(params);

        String newThumbPath = mediaBean.getThumbPath();
        String newPath = mediaBean.getPath();

        if (mediaBean.getMediaType() == MediaBean.MediaType.VIDEO) {

            SCLog.d("xgstag_op", "newPath = " + newPath + " mOldPath = " + mOldPath);
            SCLog.d("xgstag_op", "newThumbPath = " + newThumbPath + " mOldThumbPath = " + mOldThumbPath);

            // Reloads when the video path changed, the thumb path is empty, or the thumb path
            // changed. A rebind with the same path and the same nonempty thumb path keeps the
            // image already shown.
            if ((!newPath.equals(mOldPath) || (TextUtils.isEmpty(newThumbPath) || !newThumbPath.equals(mOldThumbPath)))) {

                // Recorded before loading so the next bind compares against this item's paths.
                mOldPath = mediaBean.getPath();
                mOldThumbPath = mediaBean.getThumbPath();

                boolean thumbLoaded = false;

                SCLog.d("xgstag_op", "设置 thumbPath = " + newThumbPath);

                if (!TextUtils.isEmpty(newThumbPath)) {

                    // A placeholder color stays until Picasso delivers the file.
                    mThumbView.setImageResource(R.color.img_background);

                    File thumbFile = new File(newThumbPath);
                    if (thumbFile.exists()) {
                        SCLog.d("xgstag_op", "thumbpath（" + newThumbPath + "）文件存在");
                        Picasso.with(itemView.getContext())
                                .load(thumbFile)
                                .into(mThumbView);
                        thumbLoaded = true;
                    }
                }

                // Reached when the thumb path was empty or its file does not exist, so a thumbnail
                // is generated instead.
                if (!thumbLoaded) {

                    mThumbView.setImageResource(R.color.img_background);

                    GalleryUtil.generateThumbnailAsync(mediaBean, new Runnable() {
                        @Override
                        public void run() {
                            // itemView.post queues the rebind on the UI thread. It rebinds with
                            // getItemModel() as it is at that time, and only if that model now has
                            // a thumb path, so the second pass can load the file.
                            itemView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(getItemModel().getModel().getMediaBean().getThumbPath())) {
                                        onBind(getItemModel());
                                    }

                                }
                            });
                        }
                    });
                }
            }

            // Integer division by 1000 before formatting, so 65400 becomes 65.
            mDurationView.setText(StringUtils.getTimeLeftForPublishingTask(mediaBean.getDuration() / 1000L));

        } else if (contentPostDataViewItem.getModel().getMediaBean().getMediaType() == MediaBean.MediaType.GIF) {

            // The GIF file itself is shown; it is reloaded only when its path differs from
            // mOldPath.
            if (!newPath.equals(mOldPath)) {

                mThumbView.setImageResource(R.color.img_background);

                File gifFile = new File(newPath);
                if (gifFile.exists()) {
                    SCLog.d("xgstag_op", "gif newPath（" + newPath + "）文件存在");
                    Picasso.with(itemView.getContext())
                            .load(gifFile)
                            .into(mThumbView);
                }
            }

            // The duration label is cleared for GIFs.
            mDurationView.setText("");
        }

        mSizeView.setText(StringUtils.getSizeString(mediaBean.getSize()));

        int seqNo = contentPostDataViewItem.getModel().getMediaBean().getSeqNo();
        // Sequence numbers above zero are shown; zero or a negative value hides the badge with
        // GONE, which also removes its space.
        if (seqNo > 0) {
            mSeqNoView.setText("" + seqNo);
            mSeqNoView.setVisibility(View.VISIBLE);
        } else {
            mSeqNoView.setVisibility(View.GONE);
        }
    }


    /**
     * The factory inflates the item layout without attaching it, and the RecyclerView attaches the
     * view itself.
     */
    public static final CollectionItemViewHolder.Creator<ContentPostSelectorViewHolder> CREATOR = new CollectionItemViewHolder.Creator<ContentPostSelectorViewHolder>() {
        @Override
        public ContentPostSelectorViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new ContentPostSelectorViewHolder(inflater.inflate(R.layout.item_content_selector_video, parent, false));
        }
    };
}
