package tv.caldeto.android.event;

public class PagerSwitchEvent {

    /**
     * Index of the pager page to show.
     */
    private int page;

    public PagerSwitchEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
