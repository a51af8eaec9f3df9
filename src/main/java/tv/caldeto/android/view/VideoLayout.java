/*
 * Declares an empty class with no fields or methods.
 */
package tv.caldeto.android.view;

public class VideoLayout {
}
