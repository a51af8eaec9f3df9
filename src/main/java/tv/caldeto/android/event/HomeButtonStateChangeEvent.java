/*
 * Carries a HomeButtonStatus in a public field, reusing the enum nested in UpdateHomeButtonEvent.
 */
package tv.caldeto.android.event;

public class HomeButtonStateChangeEvent {
    public UpdateHomeButtonEvent.HomeButtonStatus status;

    public HomeButtonStateChangeEvent(UpdateHomeButtonEvent.HomeButtonStatus status) {
        this.status = status;
    }
}
