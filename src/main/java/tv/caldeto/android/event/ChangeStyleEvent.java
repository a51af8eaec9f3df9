/*
 * Empty marker class with no fields and no declared constructor.
 */
package tv.caldeto.android.event;

public class ChangeStyleEvent {
}
