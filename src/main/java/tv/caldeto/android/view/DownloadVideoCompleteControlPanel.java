/*
 * A completion panel for downloaded videos that fills itself from one layout in every constructor
 * and offers only a restart action to the player through IVideoCompleteControl.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.ui.widget.IVideoCompleteControl;

import tv.caldeto.android.R;

public class DownloadVideoCompleteControlPanel extends RelativeLayout implements IVideoCompleteControl {

    private View mRestartView;

    public DownloadVideoCompleteControlPanel(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public DownloadVideoCompleteControlPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public DownloadVideoCompleteControlPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * Inflates into this view and caches the restart view; registerRestartListener relies on this
     * having run, which each constructor ensures.
     */
    protected void setup(Context context) {
        inflate(context, R.layout.layout_video_dowload_complete, this);
        mRestartView = findViewById(R.id.video_restart);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void registerRestartListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the restart view.
        mRestartView.setOnClickListener(listener);
    }
}
