/*
 * Lets the user pick one of six report reasons for a post or a comment and sends the report
 * through the dashboard JS module. The post, comment and user ids come from the fragment arguments
 * in onCreate, and the views are bound in onViewCreated. One click listener handles every row and
 * the submit view, dispatching on the clicked view's id. Picking a row checks its icon, clears the
 * other five, highlights the submit view and stores a numeric reason code in mReportType.
 * Submitting picks reportPost or reportComment depending on whether a comment id is present. Both
 * paths show the same loading, toast and error dialogs.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCDialogFragment;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.StatisticsManager;
import tv.caldeto.android.react.js.DashboardModule;

/**
 * 举报信息
 */
public class PostReportFragment extends BasicToolbarFragment {
    /**
     * Acts as the submit control: its background turns to the toolbar colour once any reason is
     * chosen, and a click on it sends the report.
     */
    TextView mReportTextView;

    /**
     * Clickable rows, one per reason; each is matched by its view id in the shared click listener.
     */
    LinearLayout mMature;
    LinearLayout mSexuallyExplicit;
    LinearLayout mSpam;
    LinearLayout mAbuse;
    LinearLayout mWrongBoard;
    LinearLayout mNotSure;

    /**
     * Radio icons paired with the rows above; exactly one shows ic_check_circle after any
     * selection, and all six are rewritten on every selection click.
     */
    ImageView mMatureIcon;
    ImageView mSexuallyExplicitIcon;
    ImageView mSpamIcon;
    ImageView mAbuseIcon;
    ImageView mWrongBoardIcon;
    ImageView mNotSureIcon;

    /**
     * Reason code sent to the server as a string; -1 means nothing chosen yet and blocks
     * submission. The click handler sets not sure 0, mature 1, sexually explicit 2, spam 3, abuse
     * 4 and wrong board 5.
     */
    private int mReportType = -1;

    /**
     * Read once from the arguments; an empty or null mCommentId makes the submission a post report
     * instead of a comment report.
     */
    private String mPostId;
    private String mCommentId;
    private String mUserId;

    /**
     * Progress view shown while a report request is in flight and hidden again by both the success
     * and the error callbacks.
     */
    private View mLoading;

    /**
     * Argument keys the caller must use when building this fragment's Bundle.
     */
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_COMMENT_ID = "comment_id";
    public static final String KEY_USER_ID = "user_id";

    /**
     * Passed into each JSModelCallback created on submit.
     */
    private FeedItemFactory mFactory = new FeedItemFactory();

    /**
     * Layout that BasicToolbarFragment inflates for this screen.
     */
    @Override
    protected int getContentResId() {
        return R.layout.fragment_post_report;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() returns null when no Bundle was set, so this fragment must be created
        // with arguments or it throws here; a missing key just leaves that id null.
        mPostId = getArguments().getString(KEY_POST_ID);
        mCommentId = getArguments().getString(KEY_COMMENT_ID);
        mUserId = getArguments().getString(KEY_USER_ID);
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the fragment does not keep the destroyed hierarchy alive
        // while it waits for a new view.
        mReportTextView = null;
        mMature = null;
        mSexuallyExplicit = null;
        mSpam = null;
        mAbuse = null;
        mWrongBoard = null;
        mNotSure = null;

        mMatureIcon = null;
        mSexuallyExplicitIcon = null;
        mSpamIcon = null;
        mAbuseIcon = null;
        mWrongBoardIcon = null;
        mNotSureIcon = null;

        mLoading = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title comes from a string resource; the title bar itself is managed by
        // BasicToolbarFragment.
        setTitle(getResources().getString(R.string.fragment_title_post_report));

        mReportTextView = (TextView) view.findViewById(R.id.report);
        mMature = (LinearLayout) view.findViewById(R.id.item_mature);
        mSexuallyExplicit = (LinearLayout) view.findViewById(R.id.item_sexually_explicit);
        mSpam = (LinearLayout) view.findViewById(R.id.item_spam);
        mAbuse = (LinearLayout) view.findViewById(R.id.item_abuse);
        mWrongBoard = (LinearLayout) view.findViewById(R.id.item_board);
        mNotSure = (LinearLayout) view.findViewById(R.id.item_not_sure);

        // Every view gets its own listener instance, but all of them share the same switch, so the
        // view id alone decides what a click does.
        mReportTextView.setOnClickListener(createClickListener());
        mMature.setOnClickListener(createClickListener());
        mSexuallyExplicit.setOnClickListener(createClickListener());
        mSpam.setOnClickListener(createClickListener());
        mAbuse.setOnClickListener(createClickListener());
        mWrongBoard.setOnClickListener(createClickListener());
        mNotSure.setOnClickListener(createClickListener());

        // The icons are looked up after the listeners are attached; this is harmless because
        // clicks can only arrive once onViewCreated has returned.
        mMatureIcon = (ImageView) view.findViewById(R.id.radio1);
        mSexuallyExplicitIcon = (ImageView) view.findViewById(R.id.radio2);
        mSpamIcon = (ImageView) view.findViewById(R.id.radio3);
        mAbuseIcon = (ImageView) view.findViewById(R.id.radio4);
        mWrongBoardIcon = (ImageView) view.findViewById(R.id.radio5);
        mNotSureIcon = (ImageView) view.findViewById(R.id.radio6);

        mLoading = view.findViewById(R.id.loading);
    }

    /**
     * Builds a listener whose cases for the six reason rows each check their own icon, clear the
     * other five, colour the submit view and record the code. For example, tapping item_spam sets
     * mSpamIcon to ic_check_circle and the rest to ic_radio_button, and stores 3, so a later
     * submit sends "3". Tapping another row simply overwrites that choice.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.item_abuse:
                        mMatureIcon.setImageResource(R.drawable.ic_radio_button);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_radio_button);
                        mSpamIcon.setImageResource(R.drawable.ic_radio_button);
                        mAbuseIcon.setImageResource(R.drawable.ic_check_circle);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_radio_button);
                        mNotSureIcon.setImageResource(R.drawable.ic_radio_button);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 4;
                        break;
                    case R.id.item_board:
                        mMatureIcon.setImageResource(R.drawable.ic_radio_button);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_radio_button);
                        mSpamIcon.setImageResource(R.drawable.ic_radio_button);
                        mAbuseIcon.setImageResource(R.drawable.ic_radio_button);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_check_circle);
                        mNotSureIcon.setImageResource(R.drawable.ic_radio_button);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 5;
                        break;
                    case R.id.item_mature:
                        mMatureIcon.setImageResource(R.drawable.ic_check_circle);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_radio_button);
                        mSpamIcon.setImageResource(R.drawable.ic_radio_button);
                        mAbuseIcon.setImageResource(R.drawable.ic_radio_button);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_radio_button);
                        mNotSureIcon.setImageResource(R.drawable.ic_radio_button);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 1;
                        break;
                    case R.id.item_not_sure:
                        mMatureIcon.setImageResource(R.drawable.ic_radio_button);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_radio_button);
                        mSpamIcon.setImageResource(R.drawable.ic_radio_button);
                        mAbuseIcon.setImageResource(R.drawable.ic_radio_button);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_radio_button);
                        mNotSureIcon.setImageResource(R.drawable.ic_check_circle);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 0;
                        break;
                    case R.id.item_sexually_explicit:
                        mMatureIcon.setImageResource(R.drawable.ic_radio_button);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_check_circle);
                        mSpamIcon.setImageResource(R.drawable.ic_radio_button);
                        mAbuseIcon.setImageResource(R.drawable.ic_radio_button);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_radio_button);
                        mNotSureIcon.setImageResource(R.drawable.ic_radio_button);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 2;
                        break;
                    case R.id.item_spam:
                        mMatureIcon.setImageResource(R.drawable.ic_radio_button);
                        mSexuallyExplicitIcon.setImageResource(R.drawable.ic_radio_button);
                        mSpamIcon.setImageResource(R.drawable.ic_check_circle);
                        mAbuseIcon.setImageResource(R.drawable.ic_radio_button);
                        mWrongBoardIcon.setImageResource(R.drawable.ic_radio_button);
                        mNotSureIcon.setImageResource(R.drawable.ic_radio_button);
                        mReportTextView.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
                        mReportType = 3;
                        break;
                    // Submit does nothing while mReportType is still -1, so tapping it before
                    // choosing a reason is ignored without feedback.
                    case R.id.report:
                        if (mReportType != -1) {
                            // Loading is shown before the async call; each callback branch below
                            // hides it again.
                            mLoading.setVisibility(View.VISIBLE);
                            // A null or empty comment id sends reportPost with only the post id
                            // and reason. Otherwise reportComment also carries the comment id and
                            // the user id.
                            if (TextUtils.isEmpty(mCommentId)) {
                                AppContext.getInstance().getJSModule(DashboardModule.class).reportPost(
                                        mPostId,
                                        String.valueOf(mReportType),
                                        ReactCallback.obtain(new JSModelCallback<FeedItem>(mFactory) {
                                            @Override
                                            void success(FeedItem model) {
                                                mLoading.setVisibility(View.GONE);
                                                SCToastUtils.showToast(getResources().getString(R.string.toast_reported));
                                            }

                                            @Override
                                            boolean error(ReactCallback.ErrorInfo errorInfo) {
                                                mLoading.setVisibility(View.GONE);
                                                if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1 || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2 || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                                                    SCDialogFragment.showDialog(
                                                            getContext(),
                                                            R.drawable.ic_dialog_error,
                                                            getResources().getString(R.string.dialog_title_post_warning),
                                                            errorInfo.getMessage(),
                                                            getResources().getString(R.string.dialog_button_text_ok),
                                                            null,
                                                            new SCDialogFragment.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogFragment dialog, View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                    );
                                                    return true;
                                                } else if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                    LoginDialogFragment.show("report", getFragmentManager());
                                                    return true;
                                                }
                                                return false;
                                            }
                                        })
                                );
                            } else {
                                // Comment branch whose success and error handling mirror the post
                                // branch line for line, so a change to one should be repeated in
                                // the other.
                                AppContext.getInstance().getJSModule(DashboardModule.class).reportComment(
                                        mPostId,
                                        mCommentId,
                                        mUserId,
                                        String.valueOf(mReportType),
                                        ReactCallback.obtain(new JSModelCallback<FeedItem>(mFactory) {
                                            @Override
                                            void success(FeedItem model) {
                                                mLoading.setVisibility(View.GONE);
                                                SCToastUtils.showToast(getResources().getString(R.string.toast_reported));
                                            }

                                            @Override
                                            boolean error(ReactCallback.ErrorInfo errorInfo) {
                                                mLoading.setVisibility(View.GONE);
                                                if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_1 || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_2 || errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_POINT_DISLIKE_3) {
                                                    SCDialogFragment.showDialog(
                                                            getContext(),
                                                            R.drawable.ic_dialog_error,
                                                            getResources().getString(R.string.dialog_title_post_warning),
                                                            errorInfo.getMessage(),
                                                            getResources().getString(R.string.dialog_button_text_ok),
                                                            null,
                                                            new SCDialogFragment.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogFragment dialog, View v) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                    );
                                                    return true;
                                                } else if (errorInfo.getCode() == Constant.ErrorCode.CODE_ERROR_FAKE_USER) {
                                                    LoginDialogFragment.show("report", getFragmentManager());
                                                    return true;
                                                }
                                                return false;
                                            }
                                        })
                                );
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString("page_name", getPageName());
        params.putString("user_id", AppContext.getInstance().getLoginId());
        params.putString("device_id", Settings.System.getString(AppContext.getInstance().getContentResolver(), "android_id"));
        StatisticsManager.getInstance().onFireBaseEvent("open_page", params);
    }

    @Override
    public String getPageName() {
        return "report_page";
    }
}
