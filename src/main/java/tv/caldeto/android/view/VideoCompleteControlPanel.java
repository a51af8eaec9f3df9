/*
 * A panel shown when a video finishes, filling the exomedia IVideoCompleteControl role with
 * download, share, Facebook, WhatsApp and restart buttons. During setup it hides the Facebook and
 * WhatsApp buttons unless those packages are installed and enabled. The download and all three
 * share buttons share one click listener, and restart gets its own through
 * registerRestartListener.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.ui.widget.IVideoCompleteControl;

import tv.caldeto.android.R;

public class VideoCompleteControlPanel extends RelativeLayout implements IVideoCompleteControl {
    private View mDownloadView;
    private View mShareView;
    private View mFacebookView;
    private View mWhatsAppView;
    private View mRestartView;

    public VideoCompleteControlPanel(Context context) {
        super(context);
        setup(context);
    }

    public VideoCompleteControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoCompleteControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Subclasses may supply another layout, but it must contain every id that setup looks up,
     * since each view is used without a null check.
     */
    protected int getLayoutId() {
        return R.layout.video_complete_control;
    }

    /**
     * Runs from every constructor, so an overriding subclass method runs before the subclass's own
     * field initializers.
     */
    protected void setup(Context context) {
        //Inflate the layout
        inflate(context, getLayoutId(), this);
        mDownloadView = findViewById(R.id.download);
        mWhatsAppView = findViewById(R.id.share_to_whatsapp);
        mShareView = findViewById(R.id.video_share);
        mFacebookView = findViewById(R.id.share_to_facebook);
        mRestartView = findViewById(R.id.video_restart);
        // getApplicationInfo throws NameNotFoundException when the package is not installed; both
        // a missing app and a disabled app hide the button.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            mFacebookView.setVisibility(info.enabled ? VISIBLE : GONE);
        } catch (PackageManager.NameNotFoundException e) {
            mFacebookView.setVisibility(GONE);
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.whatsapp", 0);
            mWhatsAppView.setVisibility(info.enabled ? VISIBLE : GONE);
        } catch (PackageManager.NameNotFoundException e) {
            mWhatsAppView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }


    /**
     * The same listener serves four views, so it has to tell them apart by view id; hidden share
     * buttons still receive it.
     */
    public void setButtonClickListener(OnClickListener onClickListener) {
        mDownloadView.setOnClickListener(onClickListener);
        mShareView.setOnClickListener(onClickListener);
        mWhatsAppView.setOnClickListener(onClickListener);
        mFacebookView.setOnClickListener(onClickListener);
    }

    @Override
    public void registerRestartListener(OnClickListener restartListener) {
        mRestartView.setOnClickListener(restartListener);

    }

}
