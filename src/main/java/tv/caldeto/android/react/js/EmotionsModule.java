/*
 * JS proxy for an emotions feed, with only the base feed calls.
 */
package tv.caldeto.android.react.js;

public interface EmotionsModule extends FeedsModule {
}
