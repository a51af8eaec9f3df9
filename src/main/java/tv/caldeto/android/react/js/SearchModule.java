/*
 * Single-post proxy for search. It adds a call to hide the board notice view.
 */
package tv.caldeto.android.react.js;

public interface SearchModule extends PostModule {

    void hideBoardNoticeviewHolder();
}
