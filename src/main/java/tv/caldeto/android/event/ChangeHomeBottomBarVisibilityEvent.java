/*
 * Wraps one boolean, fixed at construction and read back through isShow.
 */
package tv.caldeto.android.event;

public class ChangeHomeBottomBarVisibilityEvent {
    boolean mIsShow;
    public ChangeHomeBottomBarVisibilityEvent(boolean isShow){
        this.mIsShow = isShow;
    }

    public boolean isShow() {
        return mIsShow;
    }
}
