/*
 * A screen for sharing a video by pasting a web link. Each edit restyles the Add button: a muted
 * look while the text is empty, an active look otherwise. Tapping Add runs a chain of checks: the
 * whole text must match Android's web URL pattern, it must parse to a URI with a host, and that
 * host must pass the share white list from user settings. If all pass, it builds a PublishingTask
 * holding one video MediaBean and the trimmed link. It then opens ContentPublishingFragment with
 * that task and leaves this screen. Any failed check shows the same toast. The close button hides
 * the keyboard and goes back without publishing.
 */
package tv.caldeto.android.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import tv.caldeto.android.R;
import tv.caldeto.android.dialog.SCToastUtils;
import tv.caldeto.android.publishing.MediaBean;
import tv.caldeto.android.publishing.PublishingTask;
import tv.caldeto.android.setting.UserSettings;
import tv.caldeto.android.utils.IMUtils;
import tv.caldeto.android.utils.JumpHelper;

public class AddLinkFragment extends BasicToolbarFragment{

    private TextView mAdd;
    private AppCompatImageView mClose;
    private EditText mLink;

    @Override
    public void onDestroyView() {
        // The view references are dropped here so a destroyed view hierarchy is not kept alive by
        // the fragment between onDestroyView and a later onCreateView.
        mAdd=null;
        mClose=null;
        mLink=null;
        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.layout_add_link, viewGroup,false);
        mClose = (AppCompatImageView) view.findViewById(android.R.id.closeButton);
        mAdd = (TextView) view.findViewById(R.id.add);
        mLink = (EditText) view.findViewById(android.R.id.edit);
        // Only afterTextChanged does anything, so the button style follows the final text after
        // each edit.
        mLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate(s);
            }
        });
        SpannableString ss = new SpannableString(getResources().getString(R.string.link_des));
        // The true flag makes the size 12 density-independent pixels, so the hint is drawn smaller
        // than typed text on every screen density.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12,true);
        // The span covers the whole hint string.
        ss.setSpan(ass,0,ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLink.setHint(new SpannedString(ss));
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches() needs the entire text to fit the pattern, not just contain a URL
                // somewhere inside it.
                if(Patterns.WEB_URL.matcher(mLink.getText()).matches()) {
                    String urlToShare = mLink.getText().toString();
                    Uri uri = Uri.parse(urlToShare);
                    if (uri != null) {
                        // A link with no scheme, such as example.com/v, parses as a relative URI
                        // with no host, so it is rejected here.
                        if(TextUtils.isEmpty(uri.getHost())){
                            SCToastUtils.showToast(getString(R.string.no_video_tips));
                            return;
                        }
                        // An empty white list accepts every host
                        boolean isInWhiteList = UserSettings.getShareWhiteList().isEmpty();
                        // A host is accepted when it contains any white list entry as a substring.
                        // For example, the host m.example.com passes for the entry example.com.
                        // The loop stops at the first hit.
                        for (String whiteHost: UserSettings.getShareWhiteList()) {
                            if (uri.getHost().contains(whiteHost)){
                                isInWhiteList = true;
                                break;
                            }
                        }
                        if (isInWhiteList) {
                            MediaBean media = new MediaBean();
                            Bundle bundle = new Bundle();
                            ArrayList<MediaBean> mediaList = new ArrayList<>();
                            mediaList.add(media);
                            PublishingTask task = new PublishingTask();
                            task.setMedias(mediaList);
                            // The media item is already in the list, so setting its type here
                            // still reaches the task through the same object.
                            media.setMediaType(MediaBean.MediaType.VIDEO);
                            task.setFrom("url_link");
                            // The trimmed text is stored, so leading or trailing spaces are not
                            // kept in the source URL.
                            task.setSourceUrl(mLink.getText().toString().trim());
                            // The task goes into the bundle as a Serializable under this key, and
                            // that bundle is handed to ContentPublishingFragment.
                            bundle.putSerializable("last_publishing_task", task);
                            JumpHelper.replaceFragment(getContext(), ContentPublishingFragment.class, bundle);
                            // The keyboard is hidden while this fragment's view is still
                            // available; after the back press below, getView may no longer return
                            // it.
                            IMUtils.hideIM(getView());
                            getActivity().onBackPressed();
                        } else {
                            SCToastUtils.showToast(getString(R.string.no_video_tips));
                        }
                    } else {
                        SCToastUtils.showToast(getString(R.string.no_video_tips));
                    }
                } else {
                    SCToastUtils.showToast(getString(R.string.no_video_tips));
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMUtils.hideIM(getView());
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * This only changes how the button looks. Taps still reach the click handler, which does its
     * own checks.
     */
    private void validate(Editable s) {
        String urlToShare = s.toString();
        // Text that is empty after an edit gets the disabled look. Whitespace-only text counts as
        // non-empty and gets the active look.
        if(TextUtils.isEmpty(urlToShare)){
            mAdd.setTextColor(getResources().getColor(R.color.text_secondary));
            mAdd.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            mAdd.setBackgroundColor(getResources().getColor(R.color.disable_button_bg_color));
        }else{
            mAdd.setTextColor(getResources().getColor(R.color.white));
            mAdd.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            mAdd.setBackgroundColor(getResources().getColor(R.color.bg_toolbar));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
