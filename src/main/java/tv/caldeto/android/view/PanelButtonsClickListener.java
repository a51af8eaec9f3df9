/*
 * Handles panel actions picked by a type string: saving a feed item's media, sharing the post to
 * Facebook, sharing it to WhatsApp, or opening the generic share sheet. Downloads go to the
 * JavaScript DownloadsModule through ReactCallback, and the replies are parsed with a
 * FeedItemFactory. When write-storage permission is missing, a notice dialog asks first. On
 * confirm, the item is kept in mModel, and the HomeActivity permission listener later replays
 * download or shareToWhatsApp by request code. The WhatsApp path shows a progress dialog whose
 * views live in shared fields; DOWNLOAD events fill those views, and dismissing the dialog clears
 * them. The share actions read the Post given to setPost.
 */
package tv.caldeto.android.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.HomeActivity;
import tv.caldeto.android.R;
import tv.caldeto.android.collection.CollectionItemViewHolder;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCDialogUtils;
import tv.caldeto.android.feed.FeedItemData;
import tv.caldeto.android.fragment.ProfilePostFragment;
import tv.caldeto.android.model.DownloadStatus;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.model.StatisticsFeedItem;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.java.EventsModule;
import tv.caldeto.android.react.js.DownloadsModule;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.StringUtils;
import tv.caldeto.android.utils.SysUtils;

public class PanelButtonsClickListener {

    /**
     * The two request codes must differ, because the permission listener uses them to choose which
     * action to replay: 49 replays download and 50 replays shareToWhatsApp.
     */
    private static final int REQUEST_CODE_PERMISSION_PANEL_DOWNLOAD = 49;

    private static final int REQUEST_CODE_PERMISSION_SHARE_WHATSAPP = 50;

    /**
     * On the permission paths this is cast to HomeActivity and Activity, so it must be a
     * HomeActivity whenever permission has to be asked for.
     */
    private Context mContext;

    private Post mPost;

    /**
     * Passed to every FeedModelCallback that this class creates, so download replies are built
     * through it.
     */
    private FeedItemFactory mItemFactory;

    /**
     * The share dialog fields are set by shareToWhatsApp and nulled on dismiss. The download
     * listener checks each one for null before using it.
     */
    private ProgressBar mShareProgress;

    private TextView mShareSize;

    private TextView mShareTimeLeft;

    private DialogPlus mShareDialog;

    /**
     * The id of the PostItem whose WhatsApp share is in progress. DOWNLOAD events with any other
     * id are ignored.
     */
    private String mCurrentShareId;

    public PanelButtonsClickListener(Context context) {
        mContext = context;
        mItemFactory = new FeedItemFactory();
        // Only FEED_DOWNLOAD is registered, so this factory builds models of that type alone.
        mItemFactory.registerModel(FeedItem.Type.FEED_DOWNLOAD, FeedItemFactory.JsonFeedItemCreator.getInstance());
    }

    public void setPost(Post post) {
        mPost = post;
    }

    /**
     * Returns true when the type was handled. For the two share-to-app types, that happens only if
     * a Post has been set. A null or unknown type returns false. The holder and view arguments are
     * not read.
     */
    public boolean onItemClick(CollectionItemViewHolder itemHolder, View v, final FeedItemData model, String type) {
        boolean ret = false;
        if (type != null) {
            if (type.equals("complete_download")) {
                if (SysUtils.hasWriteExternalPermission(mContext)) {
                    download(model);
                } else {
                    SCDialogFragment.showDialog(mContext, R.drawable.ic_dialog_error, mContext.getString(R.string.dialog_notice),
                            mContext.getString(R.string.dialog_content_permission_download), mContext.getString(R.string.dialog_button_text_ok),
                            mContext.getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(DialogFragment dialog, View view) {
                                    switch (view.getId()) {
                                        case R.id.confirm:
                                            // The item is stored before the permission request so
                                            // the result listener can replay the download with it.
                                            mModel = model;
                                            dialog.dismiss();
                                            ((HomeActivity) mContext).setRequestPermissionsResultListener(mPermissionsResultListener);
                                            SysUtils.requestWriteExternalPermission((Activity) mContext, REQUEST_CODE_PERMISSION_PANEL_DOWNLOAD);
                                            break;
                                        case R.id.cancel:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                }
                // True even when the download is only waiting on the permission dialog.
                ret = true;
            } else if (type.equals("share_to_facebook")) {
                if (mPost != null) {
                    JumpHelper.shareToFacebook(mContext, mPost.getShareUrl(), mPost.getEventBundle());
                    ret = true;
                }
            } else if (type.equals("share_to_whats_app")) {
                if (mPost != null) {
                    if (SysUtils.hasWriteExternalPermission(mContext)) {
                        shareToWhatsApp(model);
                    } else {
                        SCDialogFragment.showDialog(mContext, R.drawable.ic_dialog_error, mContext.getString(R.string.dialog_notice),
                                mContext.getString(R.string.dialog_content_permission_share_whatsapp), mContext.getString(R.string.dialog_button_text_ok),
                                mContext.getString(R.string.cancel), new SCDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.confirm:
                                                dialog.dismiss();
                                                // Same hand-off as the download case, but the
                                                // request code 50 makes the listener replay
                                                // shareToWhatsApp.
                                                mModel = model;
                                                ((HomeActivity) mContext).setRequestPermissionsResultListener(mPermissionsResultListener);
                                                SysUtils.requestWriteExternalPermission((Activity) mContext, REQUEST_CODE_PERMISSION_SHARE_WHATSAPP);
                                                break;
                                            case R.id.cancel:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }
                    ret = true;
                }
            } else if (type.equals("complete_share")) {
                // Only a StatisticsFeedItem model carries an event bundle; any other model sends
                // null.
                Bundle eventBundle = null;
                if (model.getModel() instanceof StatisticsFeedItem) {
                    eventBundle = ((StatisticsFeedItem) model.getModel()).getEventBundle();
                }
                // The shared text is the post name, a space, then its share URL.
                JumpHelper.startShare(mContext, mPost.getName() + " " + mPost.getShareUrl(), eventBundle);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * The item whose action waits on the permission result. A later request replaces it.
     */
    private FeedItemData mModel;

    /**
     * Builds the request body from the model and starts the download in the JavaScript module. The
     * reply arrives as a DownloadStatus through the callback. Nothing is shown to the user until
     * that reply comes back.
     */
    public void download(final FeedItemData model) {
        final WritableMap body = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainRequestModel(model);
        AppContext.getInstance().getJSModule(DownloadsModule.class).download(null, body,
                ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<DownloadStatus>(mItemFactory) {
                    @Override
                    public void onSuccess(DownloadStatus responseModel) {
                        // A null reply shows nothing and logs no event.
                        if (responseModel != null) {
                            Bundle statisticsBundle = null;
                            if (model.getModel() instanceof StatisticsFeedItem) {
                                statisticsBundle = ((StatisticsFeedItem) model.getModel()).getEventBundle();
                            }
                            // Records a "download" statistics event, with the item's bundle when
                            // the model has one.
                            StatisticsManager.getInstance().onEvent("download", statisticsBundle);
                            // The dialog body shows the URL of the downloaded content taken from
                            // the reply.
                            SCDialogFragment.showDialog(mContext, R.drawable.ic_dialog_downloading,
                                    mContext.getResources().getString(R.string.dialog_title_downloading),
                                    responseModel.getContent().getUrl(),
                                    mContext.getResources().getString(R.string.dialog_save_downloading),
                                    mContext.getResources().getString(R.string.dialog_cancel_downloading),
                                    new SCDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(DialogFragment dialog, View view) {
                                            // Confirm opens ProfilePostFragment on its PAGE_DOWNLOAD
                                            // tab. Any other button only closes the dialog.
                                            if (view.getId() == R.id.confirm) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt(ProfilePostFragment.KEY_FIRST_PAGE, ProfilePostFragment.PAGE_DOWNLOAD);
                                                JumpHelper.replaceFragment(mContext, ProfilePostFragment.class, bundle);
                                                dialog.dismiss();
                                            } else {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {

                        return true;
                    }

                }));
    }

    /**
     * The model's inner item must be a PostItem, because it is cast without a check. Shows a
     * progress dialog for the download, then starts the download. Progress and the final WhatsApp
     * share come only through mDownloadListener, not through the callback.
     */
    public void shareToWhatsApp(final FeedItemData model) {
        final WritableMap body = FeedItemFactory.JsonFeedItemCreator.getInstance().obtainRequestModel(model);

        View dialogContentView = LayoutInflater.from(mContext).inflate(R.layout.item_share_download, null);
        ImageView titleIcon = (ImageView) dialogContentView.findViewById(android.R.id.icon);

        PostItem postItem = (PostItem) model.getModel();
        // These views are kept in fields so the event listener, which runs outside this method,
        // can update them.
        mShareProgress = (ProgressBar) dialogContentView.findViewById(R.id.progress);
        mShareSize = (TextView) dialogContentView.findViewById(android.R.id.text1);
        mShareTimeLeft = (TextView) dialogContentView.findViewById(android.R.id.text2);
        TextView dialogTitle = (TextView) dialogContentView.findViewById(android.R.id.title);
        // The dialog title shows the post item's id, and the icon loads its cover image.
        dialogTitle.setText(postItem.getId());
        String url = postItem.getCover();

        ImageUtils.setImage(titleIcon, url, 0, 0,
                ImageUtils.ImageSize.SMALL, R.color.img_background, 0, null, null);

        // The listener is registered before the download starts, so no early progress event is
        // missed.
        EventsModule.getInstance().registerEvent("DOWNLOAD", mDownloadListener);

        // The dismiss handler runs for every way the dialog closes: the cancel button, a finished
        // download or a failed one. It nulls the views and unregisters the listener, so later
        // events touch nothing.
        mShareDialog = SCDialogUtils.showDialog(mContext, dialogContentView, Gravity.CENTER, null, new OnDismissListener() {

            @Override
            public void onDismiss(DialogPlus dialog) {
                mShareProgress = null;
                mShareSize = null;
                mShareTimeLeft = null;
                mShareDialog = null;
                EventsModule.getInstance().unregisterEvent("DOWNLOAD", mDownloadListener);
            }
        }, null, null, false);
        View cancel = dialogContentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });

        // The id is set before the download call, so the first events can already be matched
        // against it.
        mCurrentShareId = ((PostItem) model.getModel()).getId();

        AppContext.getInstance().getJSModule(DownloadsModule.class).download(null, body,
                ReactCallback.obtain(new ReactCallback.Callback.FeedModelCallback<DownloadStatus>(mItemFactory) {

                    // Success needs no handling here, because completion is picked up from the
                    // DOWNLOAD event stream.
                    @Override
                    public void onSuccess(DownloadStatus responseModel) {
                    }

                    @Override
                    public boolean onError(ReactCallback.ErrorInfo errorInfo) {
                        return false;
                    }
                }));
    }

    /**
     * Scans every permission result. It replays an action only when WRITE_EXTERNAL_STORAGE was
     * granted and an item is stored. A denial does nothing, so the user must trigger the action
     * again.
     */
    private HomeActivity.RequestPermissionsResultListener mPermissionsResultListener = new HomeActivity.RequestPermissionsResultListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < grantResults.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // The request code picks the action: 49 runs download on mModel and 50 runs
                    // shareToWhatsApp on it.
                    if (requestCode == REQUEST_CODE_PERMISSION_PANEL_DOWNLOAD && mModel != null) {
                        download(mModel);
                    } else if (requestCode == REQUEST_CODE_PERMISSION_SHARE_WHATSAPP && mModel != null) {
                        shareToWhatsApp(mModel);
                    }
                }
            }
        }
    };

    // Tracks the download behind the WhatsApp share dialog and shares the file once it finishes (or without it on failure)
    private EventsModule.EventListener<DownloadStatus> mDownloadListener = new EventsModule.EventListener<DownloadStatus>() {

        @Override
        public void onEvent(String event, DownloadStatus model) {
            // Events with a null model, or with an id other than the current share, are skipped.
            // This relies on shareToWhatsApp having set mCurrentShareId first.
            if (model != null && mCurrentShareId.equals(model.getId())) {
                if (mShareProgress != null) {
                    mShareProgress.setProgress(model.getProgress());
                }
                if (mShareSize != null) {
                    // Shows the received and total byte counts formatted by StringUtils and joined
                    // with a slash.
                    mShareSize.setText(StringUtils.getSizeString(model.getReceived()) + "/" + StringUtils.getSizeString(model.getTotal()));
                }
                if (mShareTimeLeft != null) {
                    // The remaining-time text is built from the seconds left in the event.
                    mShareTimeLeft.setText(StringUtils.getTimeLeftForPublishingTask(model.getLeftSecs()));
                }
                // STATUS_SUCCESS dismisses the dialog and shares the downloaded file's path.
                // STATUS_FAIL shares only the text and link. Any other status just updates progress.
                if (DownloadStatus.STATUS_SUCCESS == model.getStatus()) {
                    if (mShareDialog != null) {
                        // Dismissing runs the dismiss handler, which unregisters this listener, so
                        // no further events for this share arrive.
                        mShareDialog.dismiss();
                    }
                    // The downloaded file's path string is turned into a Uri for the WhatsApp
                    // share.
                    Uri path = Uri.parse(model.getPath());
                    JumpHelper.shareToWhatsApp(mContext, path, mPost.getName() + " " + mPost.getShareUrl(), mPost.getEventBundle());
                } else if (DownloadStatus.STATUS_FAIL == model.getStatus()) {
                    if (mShareDialog != null) {
                        mShareDialog.dismiss();
                    }
                    // With no file, a null Uri is passed and only the name and share URL are sent.
                    JumpHelper.shareToWhatsApp(mContext, null, mPost.getName() + " " + mPost.getShareUrl(), mPost.getEventBundle());
                }
            }
        }

    };

}
