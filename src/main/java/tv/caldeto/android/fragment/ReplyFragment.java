/*
 * Screen for writing a comment on a post, a reply to a comment or a reply to a reply; which one
 * depends on the argument key that is present. The typed text is limited to 140 trimmed
 * characters. The user can attach an emotion GIF or a favourited post by opening another screen.
 * An Otto handler, registered from onCreate to onDestroy, stores the chosen attachment in fields
 * that onViewCreated turns into a preview. Sending builds the final text, adds an @-link when
 * replying to a reply, appends the attachment string, posts an AddCommentEvent and leaves the
 * screen.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.event.AddCommentEvent;
import tv.caldeto.android.event.AddEmotionEvent;
import tv.caldeto.android.event.AddFavEvent;
import tv.caldeto.android.feed.Constant;
import tv.caldeto.android.model.Comment;
import tv.caldeto.android.model.Post;
import tv.caldeto.android.model.PostItem;
import tv.caldeto.android.model.Reply;
import tv.caldeto.android.model.User;
import tv.caldeto.android.utils.ImageUtils;
import tv.caldeto.android.utils.JumpHelper;
import tv.caldeto.android.utils.SysUtils;
import tv.caldeto.android.utils.ViewUtils;
import tv.caldeto.android.view.AspectRatioImageView;
import tv.caldeto.android.view.GifView;

/**
 * Add comment 回复
 */
public class ReplyFragment extends BasicToolbarFragment {
    /**
     * Argument keys; onCreate checks them in the order post, comment, reply and reads only the
     * first one present.
     */
    public static final String KEY_POST = "post";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_REPLY = "reply";

    /**
     * 最多限制140个字符
     */
    private static final int LIMIT_COUNT_COMMENT = 140;

    private TextView mTitle;
    private EditText mCommentEdit;
    private AspectRatioImageView mImageView;
    private TextView mCommentCountText;
    private ImageView mGifImageView;
    private ImageView mFavImageView;
    private GifView mGifView;
    private TextView mPointText;
    private ImageView mCommentSend;
    private View mFrameLayout;
    private View mFavPost;
    private View mOtherView;
    private View mDeleteView;

    /**
     * At most one of these three is set from the arguments; which one decides the title, the hint
     * and whether the sent text gets an @-prefix.
     */
    private Post mPost;
    private Comment mComment;
    private Reply mReply;

    /**
     * Pending attachment: either a GIF or a favourited post, never both, plus its text form that
     * is appended to the comment when it is sent.
     */
    private PostItem.Gif mOtherGif;
    private Post mOtherPost;
    private String mOtherString;

    /**
     * Non-null exactly while registered, so repeated register or unregister calls have no extra
     * effect.
     */
    private EventHandler mEventHandler;

    private void registerEventHandler() {
        if (mEventHandler == null) {
            mEventHandler = new EventHandler();
            EventDispatcher.register(mEventHandler);
        }
    }

    private void unregisterEventHandler() {
        if (mEventHandler != null) {
            EventDispatcher.unregister(mEventHandler);
            mEventHandler = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; if none of the keys is present, all three targets
        // stay null and the screen keeps its default title and hint.
        if (getArguments().containsKey(KEY_POST)) {
            mPost = (Post) getArguments().getSerializable(KEY_POST);
        } else if (getArguments().containsKey(KEY_COMMENT)) {
            mComment = (Comment) getArguments().getSerializable(KEY_COMMENT);
        } else if (getArguments().containsKey(KEY_REPLY)) {
            mReply = (Reply) getArguments().getSerializable(KEY_REPLY);
        }
        // Registered for the whole fragment lifetime, not only while the view exists, so an
        // attachment chosen on another screen is still stored in the fields below.
        registerEventHandler();
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_add_comment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCommentEdit = (EditText) view.findViewById(R.id.comment);
        mGifImageView = (ImageView) view.findViewById(R.id.add_gif);
        mFavImageView = (ImageView) view.findViewById(R.id.add_fav);
        mCommentCountText = (TextView) view.findViewById(R.id.comment_count);
        mCommentSend = (ImageView) view.findViewById(R.id.comment_send);
        mGifView = (GifView) view.findViewById(R.id.gif);
        mFrameLayout = view.findViewById(R.id.frame_layout);
        mImageView = (AspectRatioImageView) view.findViewById(R.id.image);
        mTitle = (TextView) view.findViewById(R.id.title);
        mPointText = (TextView) view.findViewById(R.id.point_text);
        mFavPost = view.findViewById(R.id.fav_post);
        mOtherView = view.findViewById(R.id.other);
        mDeleteView = view.findViewById(R.id.delete);

        // Send starts disabled; the text watcher or the attachment branches below are what enable
        // it.
        mCommentSend.setEnabled(false);
        if (mPost != null) {
            setTitle(getResources().getString(R.string.fragment_title_comment));
            mCommentEdit.setHint(getResources().getString(R.string.edit_hint_leave_a_comment));
        }
        if (mComment != null) {
            setTitle(getResources().getString(R.string.fragment_title_reply));
            mCommentEdit.setHint(getResources().getString(R.string.edit_hint_leave_a_comment));
        }
        if (mReply != null) {
            setTitle(getResources().getString(R.string.fragment_title_reply));
            mCommentEdit.setHint(getResources().getString(R.string.edit_hint_leave_a_reply));
        }

        mCommentEdit.addTextChangedListener(mTextWatcher);
        mCommentSend.setOnClickListener(mViewClicker);
        mGifImageView.setOnClickListener(mViewClicker);
        mFavImageView.setOnClickListener(mViewClicker);
        mDeleteView.setOnClickListener(mViewClicker);

        // Rebuild the preview of a pending attachment; a GIF hides the favourite-post card, and a
        // post hides the GIF frame.
        if (mOtherGif != null) {
            mOtherView.setVisibility(View.VISIBLE);
            mFavPost.setVisibility(View.GONE);
            mGifView.setVisibility(View.VISIBLE);
            mGifView.setGif(mOtherGif);
            int count = mCommentEdit.getText().toString().trim().length();
            // With an attachment, empty text is allowed: send is enabled whenever the trimmed text
            // is at most 140 characters, so 0 and 140 enable it and 141 does not.
            mCommentSend.setEnabled(count == 0 || count <= LIMIT_COUNT_COMMENT);
        } else if (mOtherPost != null) {
            mOtherView.setVisibility(View.VISIBLE);
            mFavPost.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);
            // A cover height of zero falls back to 4:3, so the image view never gets a zero-height
            // ratio.
            if (mOtherPost.getCover().getHeight() > 0) {
                mImageView.setAspectRatio(mOtherPost.getCover().getWidth(), mOtherPost.getCover().getHeight());
            } else {
                mImageView.setAspectRatio(4,3);
            }

            ImageUtils.setImage(mImageView, mOtherPost.getCover(), ImageUtils.ImageSize.NORMAL);
            mTitle.setText(mOtherPost.getName());
            // For example, a post with 12 points shows "12 Points".
            mPointText.setText(String.valueOf(mOtherPost.getPoint()) + " Points");
            int count = mCommentEdit.getText().toString().trim().length();
            mCommentSend.setEnabled(count == 0 || count <= LIMIT_COUNT_COMMENT);
        }

        // Resize the window for the keyboard while this screen is shown; onDestroyView switches
        // back to pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the window and views still exist, before the view
        // references are dropped.
        ViewUtils.hideIme(getActivity().getWindow());
        // clear to prevent memory leaks
        mCommentEdit = null;
        mGifImageView = null;
        mFavImageView = null;
        mTitle = null;
        mImageView = null;
        mPointText = null;
        mFavPost = null;
        mGifView = null;
        mFrameLayout = null;
        mCommentSend = null;
        mCommentCountText = null;
        mOtherView = null;
        mDeleteView = null;
        // Undo the resize mode set in onViewCreated, so the host activity goes back to panning for
        // the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opens the keyboard on the edit field each time the screen resumes.
        ViewUtils.showIme(mCommentEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; after this, attachment events are no longer
        // received.
        unregisterEventHandler();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar back hides the keyboard first; the superclass still handles the item.
                ViewUtils.hideIme(mCommentEdit);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mViewClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_send:
                    // Without network nothing is posted and the typed text stays in the field.
                    if (SysUtils.hasNetwork()) {
                        String content = mCommentEdit.getText().toString().trim();
                        if (mReply != null) {
                            User user = mReply.getAuthor();
                            // When replying to a reply, the text starts with an anchor whose
                            // target ends with the author's id and whose label is @ plus the
                            // author's name, then a space and the typed text.
                            String at = "<a href=\"six:///user/" + user.getId() + "\">@" + user.getName() + "</a>";
                            content = at + " " + content;
                        }
                        // The attachment text follows the typed text after one space; with no
                        // attachment the content is only the typed text, prefixed if needed.
                        if (!TextUtils.isEmpty(mOtherString)) {
                            content += " " + mOtherString;
                        }
                        // The content is only posted as an event; this screen closes right away
                        // without waiting for any result.
                        EventDispatcher.post(new AddCommentEvent(content));
                        ViewUtils.hideIme(v);
                        getActivity().onBackPressed();
                    } else {
                        SCToastUtils.showToast(getResources().getString(R.string.toast_no_network));
                    }
                    break;
                case R.id.add_gif:
                    // Opens the EmotionMetaFragment screen; an AddEmotionEvent received later sets
                    // the GIF attachment.
                    JumpHelper.replaceFragment(getActivity(), EmotionMetaFragment.class);
                    break;
                case R.id.add_fav:
                    // The favourites screen is queried with type "fav" and the logged-in user's
                    // id.
                    Bundle options = new Bundle();
                    options.putString("query_type", "fav");
                    options.putString("query_arg", AppContext.getInstance().getLoginId());
                    JumpHelper.replaceFragment(getActivity(), FavFragment.class, options);
                    break;
                // Removing the attachment drops the empty-text allowance, so send now needs 1 to
                // 140 trimmed characters.
                case R.id.delete:
                    mOtherView.setVisibility(View.GONE);
                    mOtherString = null;
                    mOtherGif = null;
                    mOtherPost = null;
                    int count = mCommentEdit.getText().toString().trim().length();
                    mCommentSend.setEnabled(count > 0 && count <= LIMIT_COUNT_COMMENT);
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts trimmed characters, so spaces at either end neither use up the limit nor make
            // a blank comment sendable.
            if (mCommentEdit.getText() != null) {
                int trimmedLength = mCommentEdit.getText().toString().trim().length();
                // The remaining count may go negative: 150 trimmed characters show -10 in red,
                // with send disabled.
                int remainCount = LIMIT_COUNT_COMMENT - trimmedLength;
                mCommentCountText.setText(String.valueOf(remainCount));
                // Sendable with 1 to 140 characters, or with 0 to 140 when an attachment string is
                // present; for example, empty text plus a GIF is allowed, but 141 characters never
                // are.
                boolean canSend = trimmedLength > 0 && trimmedLength <= LIMIT_COUNT_COMMENT
                        || !TextUtils.isEmpty(mOtherString) && trimmedLength <= LIMIT_COUNT_COMMENT;
                int colorId = !canSend ? android.R.color.holo_red_dark : R.color.reply_count_normal;
                mCommentCountText.setTextColor(ContextCompat.getColor(getContext(), colorId));
                mCommentSend.setEnabled(canSend);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Both handlers only update fields, not views, because the view may not exist when an event
     * arrives; onViewCreated applies them.
     */
    private class EventHandler {
        @Subscribe
        public void onAddEmotion(AddEmotionEvent event) {
            // Events without an emotion are ignored and leave any current attachment in place.
            if (event != null && event.getEmotion() != null) {
                mOtherGif = event.getEmotion().getGif();
                mOtherString = Constant.getGifString(event.getEmotion().getGif());
                mOtherPost = null;
            }
        }

        @Subscribe
        public void onAddFav(AddFavEvent event) {
            // Replaces any GIF attachment with the favourited post and its text form.
            mOtherPost = event.getAddPost();
            mOtherGif = null;
            mOtherString = Constant.getFavString(event.getAddPost());
        }
    }
}
