/*
 * Feedback form with a contact field, a content field and a submit button. A single TextWatcher
 * enables the button only while both fields hold non-blank text. A tap sends both texts to
 * DashboardModule.feedback through the JS bridge and shows a success or failure toast when the
 * callback returns.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.DashboardModule;

public class SettingFeedbackFragment extends BasicToolbarFragment {

    private EditText mFeedBackContact;
    private EditText mFeedbackContent;
    /**
     * Set in onViewCreated and cleared in onDestroyView, which matches the lifetime of the view.
     */
    private Button mSubmmited;

    @Override
    protected int getContentResId() {
        return R.layout.layout_feedback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFeedBackContact = null;
        mFeedbackContent = null;
        mSubmmited = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.setting_feedback));

        mFeedBackContact = (EditText) findViewById(view, R.id.contact);
        mFeedbackContent = (EditText) findViewById(view, R.id.content);
        // Both fields share one watcher, so an edit in either field re-checks the pair.
        mFeedbackContent.addTextChangedListener(mTextWatcher);
        mFeedBackContact.addTextChangedListener(mTextWatcher);

        mSubmmited = (Button) findViewById(view, R.id.submmit);
        // The watcher runs only after a text change, so until the first edit the button keeps the
        // enabled state set in the layout.
        mSubmmited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardModule dashboardModule = AppContext.getInstance().getJSModule(DashboardModule.class);
                // The texts are sent untrimmed, even though the enable check trims them.
                dashboardModule.feedback(String.valueOf(mFeedbackContent.getText())
                        , String.valueOf(mFeedBackContact.getText())
                        , ReactCallback.obtain(new JSCallback() {
                            @Override
                            void success(ReactObject object) {
                                SCToastUtils.showToast(getString(R.string.toast_success));
                            }

                            @Override
                            boolean error(ReactCallback.ErrorInfo error) {
                                SCToastUtils.showToast(getString(R.string.toast_fail));
                                return false;
                            }
                        }));
            }
        });
    }

    /**
     * The watcher is created with the fragment, before onViewCreated, but it reads mSubmmited only
     * when an edit fires, and by then onViewCreated has assigned it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input counts as empty. For example, contact "  " with content "hi"
            // trims to "" and "hi", so the button is disabled.
            mSubmmited.setEnabled(!TextUtils.isEmpty(mFeedbackContent.getText().toString().trim())
                    && !TextUtils.isEmpty(mFeedBackContact.getText().toString().trim()));
        }
    };
}
