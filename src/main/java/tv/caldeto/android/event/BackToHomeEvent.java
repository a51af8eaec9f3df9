/*
 * Marker event with no fields, so only its class carries any meaning.
 */
package tv.caldeto.android.event;

/**
 * 回到首页
 */
public class BackToHomeEvent {

    public BackToHomeEvent(){}
}
