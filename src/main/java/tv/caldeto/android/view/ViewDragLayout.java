/*
 * A LinearLayout that, once setCanSlide(true) is called, lets a child be dragged rightward with
 * ViewDragHelper and dismissed. Touches pass to children until a move is horizontal enough. Once
 * the child is offset, children receive a cancel instead. A release past one fifth of the width
 * settles the child off the right edge and fires the close listener when settling ends; otherwise
 * it snaps back to 0.
 */
package tv.caldeto.android.view;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 只支持左右拖动
 */
public class ViewDragLayout extends LinearLayout {
    private ViewDragHelper mDragHelper;
    private int mTouchSlop;
    private float mStartDownX;
    private float mStartDownY;
    private boolean mIsClosed;
    private boolean mCanSlide;
    /**
     * Release threshold divisor: with a width of 1080 px, the child must be past 216 px to close.
     */
    private static final int RATE_CLOSE = 5;
    private static final int RATE_SLIDE_MODE = 10;
    /**
     * A move must be at least three times more horizontal than vertical to start a drag.
     */
    private static final int RATE_DEGREE = 3;
    private static final int TOUCH_SLOP_MIN = 10;

    private OnChildViewCloseListener mOnChildViewCloseListener;
    private int mOffsetHorizontal;

    public ViewDragLayout(Context context) {
        super(context);
        initDrag(context);
    }

    public ViewDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrag(context);
    }


    public ViewDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrag(context);
    }


    private void initDrag(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The system slop is raised to a floor of 10 px.
        mTouchSlop = mTouchSlop > TOUCH_SLOP_MIN? mTouchSlop : TOUCH_SLOP_MIN;
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Positions below the slop, including every leftward one, clamp to 0, so the child
                // only moves right; mOffsetHorizontal records the last position past the slop.
                if (left < mTouchSlop) {
                    left = 0;
                }else{
                    mOffsetHorizontal = left;
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                mIsClosed = (releasedChild.getX() > getWidth() / RATE_CLOSE);
                int left = mIsClosed ? getWidth() : 0;
                // Settling is animated only while computeScroll keeps calling continueSettling;
                // invalidate starts that cycle.
                mDragHelper.settleCapturedViewAt(left, 0);
                invalidate();
                mOffsetHorizontal = 0;
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Fires only once the settle animation reaches idle after a release that crossed
                // the threshold.
                if(state == ViewDragHelper.STATE_IDLE && mIsClosed && mOnChildViewCloseListener != null){
                    mOnChildViewCloseListener.onChildViewClose();
                }
            }

        });
    }

    public void setChildViewCloseListener(OnChildViewCloseListener onChildViewCloseListener){
        this.mOnChildViewCloseListener = onChildViewCloseListener;

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mCanSlide) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDownX = event.getRawX();
                mStartDownY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Example: dx 30, dy 15 gives a ratio of 2, which is below 3, so the move goes to
                // children. With dy 0 and dx at or above the slop, the ratio is infinite and the
                // drag proceeds.
                if ((Math.abs(event.getRawX() - mStartDownX) < mTouchSlop) ||
                        (Math.abs(event.getRawX() - mStartDownX) / Math.abs(event.getRawY() - mStartDownY) < RATE_DEGREE)) {
                    // Once a drag has offset the child, steep or small moves still reach the
                    // helper, so the drag is not dropped mid-gesture.
                    if(mOffsetHorizontal == 0){
                        return super.dispatchTouchEvent(event);
                    }
                }
            }
            // DOWN events reach the helper too, which it needs before it can capture a view on
            // later moves.
            mDragHelper.processTouchEvent(event);
            if(mOffsetHorizontal > 0){
                // The event is rewritten to CANCEL so children stop tracking the gesture while the
                // child is being dragged.
                event.setAction(MotionEvent.ACTION_CANCEL);
                return super.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances one animation frame; invalidating again keeps frames
        // coming until it returns false.
        if (mDragHelper != null && mDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void setCanSlide(boolean canSlide) {
        this.mCanSlide = canSlide;
    }

    public interface OnChildViewCloseListener{
        void onChildViewClose();
    }
}
