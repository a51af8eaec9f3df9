/*
 * Settings screen for two three-way auto-play choices, one for video and one for GIFs, where each
 * option row has a check icon that is visible when that option is selected. onViewCreated looks up
 * six option rows and six check images and builds one shared click listener. It then calls
 * initView, which attaches that listener to every row and sets each check from the values
 * UserSettings currently stores. A tap on a row redraws the three checks of that row's group and
 * saves 0, 1 or 2 for the group. onDestroyView clears every view reference, so the fields are
 * usable only between onViewCreated and onDestroyView.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import tv.caldeto.android.R;
import tv.caldeto.android.setting.UserSettings;

public class UserSettingPlayFragment extends BasicToolbarFragment {
    
    /**
     * A single listener instance is shared by all six rows and picks its action from the tapped
     * view's id, so each new row needs a matching case in clickListener().
     */
    private View.OnClickListener mViewClicker;
    
    /**
     * Tappable option rows. The three video rows and the three GIF rows form separate groups, each
     * backed by its own stored setting.
     */
    private View mVideoMobileDataView;
    private View mVideoWiFiView;
    private View mVideoNeverView;
    private View mGifMobileDataView;
    private View mGifWiFiView;
    private View mGifNeverView;
    
    /**
     * Check icons paired one-to-one with the rows above. After any tap, exactly one icon in the
     * tapped group is VISIBLE.
     */
    private ImageView mVideoMobileDataViewCheck;
    private ImageView mVideoWiFiViewCheck;
    private ImageView mVideoNeverViewCheck;
    private ImageView mGifMobileDataViewCheck;
    private ImageView mGifWiFiViewCheck;
    private ImageView mGifNeverViewCheck;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getContentResId() {
        return R.layout.fragment_user_setting_play;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_play));
        // All twelve lookups must finish before initView runs, because initView dereferences every
        // one of these fields.
        mVideoMobileDataView = findViewById(view, R.id.video_mobile_data_and_wifi);
        mVideoWiFiView = findViewById(view, R.id.video_wifi_only);
        mVideoNeverView = findViewById(view, R.id.video_never);
        mGifMobileDataView = findViewById(view, R.id.gif_mobile_data_and_wifi);
        mGifWiFiView = findViewById(view, R.id.gif_wifi_only);
        mGifNeverView = findViewById(view, R.id.gif_never);
        
        mVideoMobileDataViewCheck = (ImageView) findViewById(view, R.id.video_mobile_data_and_wifi_check);
        mVideoWiFiViewCheck = (ImageView) findViewById(view, R.id.video_wifi_only_check);
        mVideoNeverViewCheck = (ImageView) findViewById(view, R.id.video_never_check);
        mGifMobileDataViewCheck = (ImageView) findViewById(view, R.id.gif_mobile_data_and_wifi_check);
        mGifWiFiViewCheck = (ImageView) findViewById(view, R.id.gif_wifi_only_check);
        mGifNeverViewCheck = (ImageView) findViewById(view, R.id.gif_never_check);
        
        // The listener is created before initView because initView hands this same instance to
        // each row. Reversing the two calls would attach a null listener.
        mViewClicker = clickListener();
        initView();
    }
    
    @Override
    public void onDestroyView() {
        // Dropping these references means the fragment holds nothing from the destroyed view
        // hierarchy. The next onViewCreated looks them all up again.
        mVideoMobileDataView = null;
        mVideoWiFiView = null;
        mVideoNeverView = null;
        mGifMobileDataView = null;
        mGifWiFiView = null;
        mGifNeverView = null;
    
        mVideoMobileDataViewCheck = null;
        mVideoWiFiViewCheck = null;
        mVideoNeverViewCheck = null;
        mGifMobileDataViewCheck = null;
        mGifWiFiViewCheck = null;
        mGifNeverViewCheck = null;
        super.onDestroyView();
    }
    
    /**
     * Must run after onViewCreated has filled every view field and mViewClicker. Checks are
     * derived from storage, not from any saved view state.
     */
    void initView() {
        mVideoMobileDataView.setOnClickListener(mViewClicker);
        mVideoWiFiView.setOnClickListener(mViewClicker);
        mVideoNeverView.setOnClickListener(mViewClicker);
        mGifMobileDataView.setOnClickListener(mViewClicker);
        mGifWiFiView.setOnClickListener(mViewClicker);
        mGifNeverView.setOnClickListener(mViewClicker);
    
        // 0: mobile data and wifi, 1: wifi only, 2: never
        mVideoMobileDataViewCheck.setVisibility(UserSettings.getPlayControlVideoAutoPlay()
                        == 0
                ? View.VISIBLE : View.GONE);
        // Each check re-reads the stored value. A value outside 0..2 leaves all three video checks
        // GONE until a row is tapped.
        mVideoWiFiViewCheck.setVisibility(UserSettings.getPlayControlVideoAutoPlay()
                        == 1
                ? View.VISIBLE : View.GONE);
        mVideoNeverViewCheck.setVisibility(UserSettings.getPlayControlVideoAutoPlay()
                        == 2
                ? View.VISIBLE : View.GONE);
        // The GIF group follows the same mapping, read from its own setting, so the two groups
        // never affect each other.
        mGifMobileDataViewCheck.setVisibility(UserSettings.getPlayControlGifAutoPlay()
                        == 0
                ? View.VISIBLE : View.GONE);
        mGifWiFiViewCheck.setVisibility(UserSettings.getPlayControlGifAutoPlay()
                        == 1
                ? View.VISIBLE : View.GONE);
        mGifNeverViewCheck.setVisibility(UserSettings.getPlayControlGifAutoPlay()
                        == 2
                ? View.VISIBLE : View.GONE);
    }
    
    
    /**
     * Each case sets all three checks of the tapped group explicitly, so the result does not
     * depend on their previous visibility. It then persists the group's value and leaves the other
     * group untouched. For example, tapping gif_wifi_only shows only the GIF Wi-Fi check and saves
     * 1.
     */
    private View.OnClickListener clickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.gif_mobile_data_and_wifi:
                        mGifMobileDataViewCheck.setVisibility(View.VISIBLE);
                        mGifWiFiViewCheck.setVisibility(View.GONE);
                        mGifNeverViewCheck.setVisibility(View.GONE);
                        UserSettings.savePlayControlGifAutoPlay(0);
                        break;
                    case R.id.gif_never:
                        mGifMobileDataViewCheck.setVisibility(View.GONE);
                        mGifWiFiViewCheck.setVisibility(View.GONE);
                        mGifNeverViewCheck.setVisibility(View.VISIBLE);
                        UserSettings.savePlayControlGifAutoPlay(2);
                        break;
                    case R.id.gif_wifi_only:
                        mGifMobileDataViewCheck.setVisibility(View.GONE);
                        mGifWiFiViewCheck.setVisibility(View.VISIBLE);
                        mGifNeverViewCheck.setVisibility(View.GONE);
                        UserSettings.savePlayControlGifAutoPlay(1);
                        break;
                    
                    case R.id.video_mobile_data_and_wifi:
                        mVideoMobileDataViewCheck.setVisibility(View.VISIBLE);
                        mVideoWiFiViewCheck.setVisibility(View.GONE);
                        mVideoNeverViewCheck.setVisibility(View.GONE);
                        // The saved codes match the mapping used by initView: 0 for mobile data
                        // and Wi-Fi, 1 for Wi-Fi only, 2 for never.
                        UserSettings.savePlayControlVideoAutoPlay(0);
                        break;
                    case R.id.video_never:
                        mVideoMobileDataViewCheck.setVisibility(View.GONE);
                        mVideoWiFiViewCheck.setVisibility(View.GONE);
                        mVideoNeverViewCheck.setVisibility(View.VISIBLE);
                        UserSettings.savePlayControlVideoAutoPlay(2);
                        break;
                    case R.id.video_wifi_only:
                        mVideoMobileDataViewCheck.setVisibility(View.GONE);
                        mVideoWiFiViewCheck.setVisibility(View.VISIBLE);
                        mVideoNeverViewCheck.setVisibility(View.GONE);
                        UserSettings.savePlayControlVideoAutoPlay(1);
                        break;
                    // Clicks from views outside the six option rows change nothing.
                    default:
                        break;
                }
            }
        };
    }
    

    
}
