/*
 * Defines the two home-button states and carries one of them in a public field.
 */
package tv.caldeto.android.event;

public class UpdateHomeButtonEvent {

    public enum HomeButtonStatus {
        HOME,
        BACK_TO_LAST_POSITION
    }

    public HomeButtonStatus status;

    public UpdateHomeButtonEvent(HomeButtonStatus status) {
        this.status = status;
    }
}
