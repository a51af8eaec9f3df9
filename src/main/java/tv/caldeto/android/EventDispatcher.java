package tv.caldeto.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.squareup.otto.Bus;

/**
 * The app-wide event bus. Otto delivers on the main thread only, so post, register and unregister
 * are called there; the postOnMainThread forms queue the event on the main looper instead of
 * delivering it at once.
 */
public class EventDispatcher {

    private static final Bus sBus = new Bus();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void register(Object subscriber) {
        sBus.register(subscriber);
    }

    /**
     * A subscriber that is not registered is left as it is: callers unregister what they may not
     * have registered.
     */
    public static void unregister(Object subscriber) {
        try {
            sBus.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Otto's "Missing event handler": nothing of it to remove.
        }
    }

    public static void post(Object event) {
        sBus.post(event);
    }

    public static void postOnMainThread(Object event) {
        postOnMainThreadDelay(event, 0);
    }

    /**
     * The event object is the token of its queued post, so remove(event) can cancel it.
     */
    public static void postOnMainThreadDelay(final Object event, long delayMillis) {
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                sBus.post(event);
            }
        }, event, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * Cancels every queued post of this same event object that has not been delivered yet.
     */
    public static void remove(Object event) {
        sHandler.removeCallbacksAndMessages(event);
    }
}
