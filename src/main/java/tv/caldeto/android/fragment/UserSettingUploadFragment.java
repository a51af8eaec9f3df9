/*
 * Settings screen for choosing whether uploads use Wi-Fi only or any network. onViewCreated finds
 * the two option rows and their check images, creates one click listener, and calls initView.
 * initView shows the check that matches UserSettings.getUploadNetwork() and attaches the listener
 * to both rows. A tap on a row swaps the two checks and saves the matching UserSettings constant.
 */
package tv.caldeto.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import tv.caldeto.android.R;
import tv.caldeto.android.setting.UserSettings;

public class UserSettingUploadFragment extends BasicToolbarFragment {
    /**
     * Each row is paired with the check image shown when its option is the stored one.
     */
    private View mUploadNetWorkWifiOnlyView;
    private ImageView mUploadNetWorkWifiOnlyCheck;
    
    private View mUploadNetWorkAnyNetworkView;
    private ImageView mUploadNetWorkAnyNetworkCheck;
    /**
     * Shared by both rows; the action is chosen by the tapped view's id.
     */
    private View.OnClickListener mClickListener;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int getContentResId() {
        return R.layout.fragment_user_setting_upload;
    }
    
    @Override
    public void onDestroyView() {
        // Only the two check images are cleared here. The row fields keep their values until the
        // next onViewCreated reassigns them.
        mUploadNetWorkWifiOnlyCheck = null;
        mUploadNetWorkAnyNetworkCheck = null;
        super.onDestroyView();
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getResources().getString(R.string.fragment_title_upload));
        // All four lookups and the listener must exist before initView, which dereferences each of
        // them.
        mUploadNetWorkWifiOnlyCheck = (ImageView) view.findViewById(R.id.upload_network_wifi_only_check);
        mUploadNetWorkWifiOnlyView = view.findViewById(R.id.upload_network_wifi_only);
        mUploadNetWorkAnyNetworkCheck = (ImageView) view.findViewById(R.id.upload_network_any_network_check);
        mUploadNetWorkAnyNetworkView = view.findViewById(R.id.upload_network_any_network);
        mClickListener = createClickListener();
        initView();
        
    }
    
    /**
     * A stored value other than UPLOAD_NETWORK_WIFI_ONLY or UPLOAD_NETWORK_ANY_NETWORK shows neither
     * icon until a row is tapped.
     */
    void initView() {
        // Visibility comes from comparing the stored value with the two UserSettings constants, so
        // at most one check is shown.
        mUploadNetWorkWifiOnlyCheck.setVisibility(UserSettings.getUploadNetwork()
                        == UserSettings.UPLOAD_NETWORK_WIFI_ONLY
                ? View.VISIBLE : View.GONE);
        mUploadNetWorkAnyNetworkCheck.setVisibility(UserSettings.getUploadNetwork()
                        == UserSettings.UPLOAD_NETWORK_ANY_NETWORK
                ? View.VISIBLE : View.GONE);
        mUploadNetWorkWifiOnlyView.setOnClickListener(mClickListener);
        mUploadNetWorkAnyNetworkView.setOnClickListener(mClickListener);
    }
    
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case sets both checks before saving, so exactly one is visible after any
                // tap, whatever was shown before.
                switch (view.getId()) {
                    case R.id.upload_network_wifi_only:
                        mUploadNetWorkWifiOnlyCheck.setVisibility(View.VISIBLE);
                        mUploadNetWorkAnyNetworkCheck.setVisibility(View.GONE);
                        UserSettings.saveUploadNetwork(UserSettings.UPLOAD_NETWORK_WIFI_ONLY);
                        break;
                    case R.id.upload_network_any_network:
                        mUploadNetWorkWifiOnlyCheck.setVisibility(View.GONE);
                        mUploadNetWorkAnyNetworkCheck.setVisibility(View.VISIBLE);
                        UserSettings.saveUploadNetwork(UserSettings.UPLOAD_NETWORK_ANY_NETWORK);
                        break;
                    // Ids other than the two rows are ignored.
                    default:
                        break;
                }
            }
        };
    }
    
}
