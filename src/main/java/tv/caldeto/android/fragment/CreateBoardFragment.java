/*
 * Shows a form for requesting a new board, with name, description, reason and contact fields. One
 * TextWatcher on all four fields enables the submit view only while every field is non-blank after
 * trimming. Submitting sends the trimmed values to the JavaScript DashboardModule.createNewBoard
 * and shows a loading view until the callback reports success, which shows a toast, or an error.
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

public class CreateBoardFragment extends BasicToolbarFragment {

    /**
     * Passed to each JSModelCallback, which yields the FeedItem handed to success.
     */
    private FeedItemFactory mFactory = new FeedItemFactory();

    private EditText mBoardName;
    private EditText mDescription;
    private EditText mReason;
    private EditText mContact;
    private View mSubmit;
    private View mLoading;

    @Override
    protected int getContentResId() { return R.layout.fragment_create_board; }

    @Override
    public void onDestroyView() {
        // Nulled so the fragment does not keep the destroyed view tree; onViewCreated finds them
        // again.
        mBoardName = null;
        mDescription = null;
        mReason = null;
        mContact = null;
        mSubmit = null;
        mLoading = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_create_board));
        mBoardName = (EditText) findViewById(view, R.id.board_name);
        mDescription = (EditText) findViewById(view, R.id.description);
        mReason = (EditText) findViewById(view, R.id.reason);
        mContact = (EditText) findViewById(view, R.id.contact);
        mSubmit = findViewById(view, R.id.subtitle_view);
        mLoading = findViewById(view, R.id.loading);

        // The watcher is shared, so editing any field re-evaluates all four.
        mBoardName.addTextChangedListener(mTextWatcher);
        mDescription.addTextChangedListener(mTextWatcher);
        mReason.addTextChangedListener(mTextWatcher);
        mContact.addTextChangedListener(mTextWatcher);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideIme(v);
                // Blank or whitespace-only input becomes null, so the check below fails for it.
                String boardName = TextUtils.isEmpty(mBoardName.getText().toString().trim())
                        ? null : mBoardName.getText().toString().trim();
                String description = TextUtils.isEmpty(mDescription.getText().toString().trim())
                        ? null : mDescription.getText().toString().trim();
                String reason = TextUtils.isEmpty(mReason.getText().toString().trim())
                        ? null : mReason.getText().toString().trim();
                String contact = TextUtils.isEmpty(mContact.getText().toString().trim())
                        ? null : mContact.getText().toString().trim();

                // The click repeats the all-fields rule, so nothing is sent when any field is
                // blank, for example a contact made only of spaces.
                if (!TextUtils.isEmpty(boardName) && !TextUtils.isEmpty(description)
                        && !TextUtils.isEmpty(reason) && !TextUtils.isEmpty(contact)) {
                    // Loading is hidden again on both success and error, and the fields keep what
                    // was typed.
                    mLoading.setVisibility(View.VISIBLE);
                    AppContext.getInstance().getJSModule(DashboardModule.class).createNewBoard(boardName,
                            description, reason, contact, ReactCallback.obtain(new JSModelCallback<FeedItem>(mFactory) {
                                @Override
                                void success(FeedItem model) {
                                    mLoading.setVisibility(View.GONE);
                                    SCToastUtils.showToast(getResources().getString(R.string.toast_created));
                                }

                                @Override
                                boolean error(ReactCallback.ErrorInfo errorInfo) {
                                    mLoading.setVisibility(View.GONE);
                                    return false;
                                }
                            }));
                }
            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the click handler: the submit view is enabled only when none of the
            // four trimmed texts is empty.
            mSubmit.setEnabled(!TextUtils.isEmpty(mBoardName.getText().toString().trim())
                    && !TextUtils.isEmpty(mDescription.getText().toString().trim())
                    && !TextUtils.isEmpty(mReason.getText().toString().trim())
                    && !TextUtils.isEmpty(mContact.getText().toString().trim()));
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before the home action is passed to super.
                ViewUtils.hideIme(mBoardName);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
