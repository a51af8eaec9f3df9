/*
 * A completion panel that, once it becomes visible, counts down six seconds and then clicks the
 * next-video view by itself. All timing runs through one Handler on the thread that called setup.
 * MSG_START shows the counter and schedules a tick one second later, and each MSG_COUNT_DOWN tick
 * decrements and reschedules until it reaches zero. MSG_RESET hides the counter and drops pending
 * ticks. Hiding the panel, clicking any button or detaching it from the window sends the reset.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import tv.caldeto.android.R;

public class AutoPlayVideoCompleteControlPanel extends VideoCompleteControlPanel {

    private static final int MSG_COUNT_DOWN = 1;
    private static final int MSG_RESET = 2;
    private static final int MSG_START = 3;
    private static final int INIT_SEC = 6;

    Handler mHandler;
    TextView mTimerCounterView;
    View mNextVideoView;

    public AutoPlayVideoCompleteControlPanel(Context context) {
        super(context);
    }

    public AutoPlayVideoCompleteControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayVideoCompleteControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setup(Context context) {
        super.setup(context);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_COUNT_DOWN :
                        mTimerCounterView.setVisibility(VISIBLE);
                        // Pre-decrement: START shows 6, ticks at 1 s through 6 s show 5, 4, 3, 2,
                        // 1 and 0, and at 0 the next view is clicked with no tick rescheduled.
                        if((-- mCurrentSec) == 0) {
                            mTimerCounterView.setText(getResources().getString(R.string.video_sec_count_down, mCurrentSec));
                            // auto trigger the event
                            mNextVideoView.performClick();
                        } else {
                            mTimerCounterView.setText(getResources().getString(R.string.video_sec_count_down, mCurrentSec));
                            mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, TimeUnit.SECONDS.toMillis(1));
                        }
                        break;
                    case MSG_RESET :
                        mTimerCounterView.setVisibility(INVISIBLE);
                        mTimerCounterView.setText(getResources().getString(R.string.video_sec_count_down, INIT_SEC));
                        // Removing queued ticks ends the chain, since each tick only schedules the
                        // next one.
                        mHandler.removeMessages(MSG_COUNT_DOWN);
                        break;
                    case MSG_START :
                        mCurrentSec = INIT_SEC;
                        mTimerCounterView.setVisibility(VISIBLE);
                        mTimerCounterView.setText(getResources().getString(R.string.video_sec_count_down, mCurrentSec));
                        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, TimeUnit.SECONDS.toMillis(1));
                        break;
                }
                return true;
            }
        });
        mTimerCounterView = (TextView) findViewById(R.id.video_count_down);
        mNextVideoView = findViewById(R.id.next);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_autoplay_complete_control;
    }

    @Override
    public void setButtonClickListener(final OnClickListener listener) {
        OnClickListener wrapper = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset runs before the caller's listener, so the automatic click from the
                // countdown also stops it.
                mHandler.sendEmptyMessage(MSG_RESET);
                listener.onClick(v);
            }
        };
        super.setButtonClickListener(wrapper);
        // The next view shares the wrapper, which is the listener the countdown's performClick
        // triggers.
        mNextVideoView.setOnClickListener(wrapper);
    }
    /**
     * Last visibility seen; it starts at 0, the value of VISIBLE, so a first call with VISIBLE
     * sends no start, and the countdown begins only after the panel has first been set to another
     * visibility.
     */
    int mVisibility;

    @Override
    public void setVisibility(int visibility) {
        if (mVisibility != visibility) {
            if (visibility == VISIBLE) {
                mHandler.sendEmptyMessage(MSG_START);
            } else {
                mHandler.sendEmptyMessage(MSG_RESET);
            }
            mVisibility = visibility;
        }
        super.setVisibility(visibility);
    }

    private int mCurrentSec;

    @Override
    protected void onDetachedFromWindow() {
        // Queued rather than run at once; when handled, it hides the counter and removes pending
        // ticks.
        mHandler.sendEmptyMessage(MSG_RESET);
        super.onDetachedFromWindow();
    }
}
