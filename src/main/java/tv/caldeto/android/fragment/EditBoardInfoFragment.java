/*
 * Edits the text of a board's notice or rule and saves it through the JavaScript DashboardModule.
 * The "query_type" argument ("notice" or "rule") picks both the title and which update call is
 * made. "content" is either a fixed placeholder phrase, which turns into a hint, or the current
 * text, which is prefilled. "query_arg" is passed through as the first argument of the update
 * call. Saving hides the keyboard at once; on success it posts a RefreshBoardInfoEvent and shows a
 * toast, and on failure it shows a failure toast.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.RefreshBoardInfoEvent;
import tv.caldeto.android.react.ReactCallback;
import tv.caldeto.android.react.ReactObject;
import tv.caldeto.android.react.js.DashboardModule;
import tv.caldeto.android.utils.ViewUtils;

public class EditBoardInfoFragment extends BasicToolbarFragment {

    private TextView mSaveText;
    private TextView mTitle;
    private Toolbar mToolbar;
    private EditText mDescription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates its own layout directly instead of going through the base class, then hands the
        // toolbar to setToolBar so the home button reaches onOptionsItemSelected.
        View view = inflater.inflate(R.layout.fragment_edit_des, container, false);
        mSaveText = (TextView) view.findViewById(R.id.post);
        mTitle = (TextView) view.findViewById(android.R.id.title);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mDescription = (EditText) view.findViewById(android.R.id.edit);
        setToolBar(mToolbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "query_type" must be present; any value other than "notice" or "rule" leaves the title
        // as the layout set it.
        if (getArguments().getString("query_type").equals("notice")) {
            mTitle.setText(getString(R.string.title_notice));
        } else if (getArguments().getString("query_type").equals("rule")) {
            mTitle.setText(getString(R.string.title_rule));
        }

        // The content is compared to exact English placeholder phrases. A match means there is no
        // existing text, so a localized hint is shown; any other content is placed in the editor
        // as text.
        if (getArguments().getString("content").equals("Create a notice")) {
            mDescription.setHint(getString(R.string.edit_hint_leave_a_notice));
        } else if (getArguments().getString("content").equals("Create a rule")) {
            mDescription.setHint(getString(R.string.edit_hint_leave_a_rule));
        } else {
            mDescription.setText(getArguments().getString("content"));
            // Puts the cursor after the prefilled text so the user can keep typing at the end.
            mDescription.setSelection(mDescription.getText().length());
        }

        mSaveText.setOnClickListener(mClickListener);
    }

    /**
     * One listener branches on the view id, and only the save view is handled. The entered text is
     * sent as typed, and an empty field is still sent.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.post:
                    if (getArguments().getString("query_type").equals("notice")) {
                        AppContext.getInstance().getJSModule(DashboardModule.class).updateBoardNotice(getArguments().getString("query_arg"),
                                String.valueOf(mDescription.getText()), ReactCallback.obtain(new JSCallback() {
                                    @Override
                                    void success(ReactObject model) {
                                        // Posting the refresh event lets other screens that show
                                        // this board reload it after a successful save.
                                        EventDispatcher.post(new RefreshBoardInfoEvent());
                                        Toast.makeText(getContext(), getContext().getString(R.string.toast_success), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                                        Toast.makeText(getContext(), getContext().getString(R.string.toast_fail), Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                }));
                    } else if (getArguments().getString("query_type").equals("rule")) {
                        // Same flow as the notice branch, except the rule text goes through
                        // updateBoardDes.
                        AppContext.getInstance().getJSModule(DashboardModule.class).updateBoardDes(getArguments().getString("query_arg"),
                                String.valueOf(mDescription.getText()), ReactCallback.obtain(new JSCallback() {
                                    @Override
                                    void success(ReactObject model) {
                                        EventDispatcher.post(new RefreshBoardInfoEvent());
                                        Toast.makeText(getContext(), getContext().getString(R.string.toast_success), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    boolean error(ReactCallback.ErrorInfo errorInfo) {
                                        Toast.makeText(getContext(), getContext().getString(R.string.toast_fail), Toast.LENGTH_LONG).show();
                                        return false;
                                    }
                                }));
                    }
                    // Runs right after the request is sent, before any callback arrives. It also
                    // runs when "query_type" matches neither branch and nothing is sent.
                    ViewUtils.hideIme(mDescription);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        mSaveText = null;
        mTitle = null;
        mToolbar = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hides the keyboard before leaving so it does not stay on screen over the
                // previous page; control then falls through to the superclass.
                ViewUtils.hideIme(mDescription);
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
