/*
 * Shows two feed card styles and a check mark on the active one, based on
 * UserSettings.isDefaultStyle. Tapping the stagger row stores false and sets the PostsModule card
 * style to "small". Tapping the magazine row stores true and sets it to "big". Either tap posts
 * ChangeStyleEvent and refreshes the check marks.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.caldeto.android.AppContext;
import tv.caldeto.android.EventDispatcher;
import tv.caldeto.android.R;
import tv.caldeto.android.event.ChangeStyleEvent;
import tv.caldeto.android.react.js.PostsModule;
import tv.caldeto.android.setting.UserSettings;

public class UserSettingFeedViewStyleFragment extends BasicToolbarFragment {

    private View.OnClickListener mOnClickListener;



    private LinearLayout mStaggerLayout;
    private LinearLayout mMagazineLayout;

    private ImageView mStaggerCheck;
    private ImageView mMagazineCheck;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_user_setting_feed_view_style;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The rows and check marks are looked up in the view that super returns. onViewCreated
        // needs them to be set before it calls updateStatus.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mStaggerLayout = view.findViewById(R.id.stagger);
        mMagazineLayout = view.findViewById(R.id.magazine);
        mStaggerCheck = view.findViewById(R.id.stagger_check);
        mMagazineCheck = view.findViewById(R.id.magazine_check);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared before super.onDestroyView, so the destroyed views are
        // not held by this fragment.
        mStaggerLayout= null;
        mMagazineLayout = null;
        mStaggerCheck = null;
        mMagazineCheck = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_feed_view_style));
        updateStatus();
        mOnClickListener = createClickListener();
        mStaggerLayout.setOnClickListener(mOnClickListener);
        mMagazineLayout.setOnClickListener(mOnClickListener);
    }


    /**
     * Exactly one check mark is visible. When the default style flag is true, the magazine check
     * shows, and when it is false, the stagger check shows.
     */
    private void updateStatus() {
        mMagazineCheck.setVisibility(UserSettings.isDefaultStyle() ? View.VISIBLE : View.GONE);
        mStaggerCheck.setVisibility(UserSettings.isDefaultStyle() ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch writes the preference before calling updateStatus, which reads it
                // back. The check marks therefore reflect the tap at once, whatever the order of
                // the other two calls.
                switch (view.getId()) {
                    case R.id.stagger:
                        UserSettings.putDefaultStyle(false);
                        AppContext.getInstance().getJSModule(PostsModule.class).setCardStyle("small");
                        EventDispatcher.post(new ChangeStyleEvent());
                        updateStatus();
                        break;
                    case R.id.magazine:
                        AppContext.getInstance().getJSModule(PostsModule.class).setCardStyle("big");
                        UserSettings.putDefaultStyle(true);
                        EventDispatcher.post(new ChangeStyleEvent());
                        updateStatus();
                        break;
                }
            }
        };
    }

}
