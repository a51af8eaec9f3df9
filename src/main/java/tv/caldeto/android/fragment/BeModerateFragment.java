/*
 * Collects a reason and a contact from the user and submits a moderator request for one board
 * through the JavaScript dashboard module. One shared text watcher keeps the submit view enabled
 * only while both fields hold non-blank text, and the click handler checks the same rule again
 * before sending. A loading view is shown for the request and hidden again when the callback
 * reports either success or an error.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.model.FeedItem;
import tv.caldeto.android.model.FeedItemFactory;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.ViewUtils;

public class BeModerateFragment extends BasicToolbarFragment {

    /**
     * Argument key for the board id; the submit handler reads it from getArguments() at click
     * time, so callers must set it when creating the fragment.
     */
    public static final String KET_BOARD_ID = "board_id";

    /**
     * Handed to the response callback, which is typed to FeedItem, when the request is sent.
     */
    private FeedItemFactory mFactory = new FeedItemFactory();

    private EditText mReason;
    private EditText mContact;
    private View mSubmit;
    private View mLoading;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_be_moderate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_be_moderate));

        mReason = (EditText) findViewById(view, R.id.reason);
        mContact = (EditText) findViewById(view, R.id.contact);
        // The submit view is the one with id subtitle_view in this layout; the text watcher
        // toggles its enabled state.
        mSubmit = findViewById(view, R.id.subtitle_view);
        mLoading = findViewById(view, R.id.loading);

        // Both fields share one watcher, so an edit in either field re-checks the submit state
        // using both fields.
        mReason.addTextChangedListener(mTextWatcher);
        mContact.addTextChangedListener(mTextWatcher);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideIme(v);
                // Blank input becomes null: "   " trims to "" and is turned into null, while "
                // abc " is sent as "abc".
                String reason = TextUtils.isEmpty(mReason.getText().toString().trim()) ? null : mReason.getText().toString().trim();
                String contact = TextUtils.isEmpty(mContact.getText().toString().trim()) ? null : mContact.getText().toString().trim();

                // This repeats the watcher's rule, so a click while either field is blank sends
                // nothing and shows no message.
                if (!TextUtils.isEmpty(reason)
                        && !TextUtils.isEmpty(contact)) {
                    // Shown before the request is sent; both callback branches hide it again.
                    mLoading.setVisibility(View.VISIBLE);

                    AppContext
                            .getInstance()
                            .getJSModule(DashboardModule.class)
                            .beModerate(getArguments().getString(KET_BOARD_ID), reason, contact,
                                    ReactCallback.obtain(new JSModelCallback<FeedItem>(mFactory) {
                                        @Override
                                        void success(FeedItem model) {
                                            mLoading.setVisibility(View.GONE);
                                            SCToastUtils.showToast(getResources().getString(R.string.toast_created));
                                        }

                                        @Override
                                        boolean error(ReactCallback.ErrorInfo errorInfo) {
                                            mLoading.setVisibility(View.GONE);
                                            // Returns false after hiding the loading view; this
                                            // branch shows no toast or message of its own.
                                            return false;
                                        }
                                    }));
                }
            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in either field; for example, reason "spam" with contact " "
            // disables submit because the trimmed contact is empty.
            mSubmit.setEnabled(!TextUtils.isEmpty(mReason.getText().toString().trim())
                    && !TextUtils.isEmpty(mContact.getText().toString().trim()));
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard when the toolbar home item is pressed; there is no early
                // return, so the base class still handles the item.
                ViewUtils.hideIme(mReason);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
