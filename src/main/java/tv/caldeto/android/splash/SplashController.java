/*
 * Keeps a splash view on screen until three conditions hold: the activity UI is ready, the app
 * context is ready, and at least 1000 ms have passed since construction. Each of the two readiness
 * callbacks and one delayed task calls hideSplash(), which checks all three, so whichever arrives
 * last starts a 500 ms fade. The view is then detached from its parent and the reference is
 * dropped.
 */
package tv.caldeto.android.splash;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

public class SplashController {

    private boolean mIsActivityUIInitialized = false;
    private boolean mIsAppContextInitialized = false;

    public static final long SPLASH_SHOW_TIME = 1000;
    private static final long SPLASH_HIDE_TIME = 500;
    /**
     * Wall-clock time of construction; hideSplash() measures the elapsed time against it.
     */
    private long mStartTime = 0;

    private View mSplashView;

    /**
     * splashView must be non-null, because the constructor posts the timed task on it.
     */
    public SplashController(View splashView) {

        mSplashView = splashView;

        mStartTime = System.currentTimeMillis();

        // 设置一个任务，保证显示 1000 ms
        postHideTask(SPLASH_SHOW_TIME);
    }

    public void onActivityUIInitialized() {
        mIsActivityUIInitialized = true;
        hideSplash();
    }

    public void onAppContextInitialized() {
        mIsAppContextInitialized = true;
        hideSplash();
    }

    /**
     * For example, if both flags are set at 400 ms, nothing happens until the posted task runs at
     * 1000 ms; if the app context is ready only at 1500 ms, the fade starts on that call.
     */
    public void hideSplash() {
        long elapsedTime = System.currentTimeMillis() - mStartTime;
        if (mIsActivityUIInitialized && mIsAppContextInitialized &&
                elapsedTime >= SPLASH_SHOW_TIME) {

            if (mSplashView != null) {

                // Alpha goes from 1 to 0, and the accelerate interpolator makes the fade slow at
                // first and quicker near the end.
                ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                animator.setDuration(SPLASH_HIDE_TIME);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (mSplashView != null) {
                            mSplashView.setAlpha((Float) animation.getAnimatedValue());
                        }
                    }
                });

                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Detaching the view and nulling the field makes the null check before
                        // animating skip any later hideSplash() call.
                        if (mSplashView != null && mSplashView.getParent() != null) {
                            ((ViewGroup) mSplashView.getParent()).removeView(mSplashView);

                            mSplashView = null;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }


    /**
     * This task supplies the time-based trigger: without it, readiness callbacks that both arrive
     * before 1000 ms would never be followed by another check.
     */
    private void postHideTask(long delay) {
        mSplashView.postDelayed(new Runnable() {
            @Override
            public void run() {

                hideSplash();

            }
        }, delay);

    }
}
