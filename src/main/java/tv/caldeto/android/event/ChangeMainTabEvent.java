/*
 * Carries a tab index as a raw int, with no range check made here.
 */
package tv.caldeto.android.event;

public class ChangeMainTabEvent {

    private int tabIndex;

    public ChangeMainTabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
