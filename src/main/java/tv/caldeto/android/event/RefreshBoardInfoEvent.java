/*
 * Marker event without fields, so an instance carries no data.
 */
package tv.caldeto.android.event;

public class RefreshBoardInfoEvent {

    public RefreshBoardInfoEvent(){}

}
