/*
 * Carries an avatar image path as a plain string, stored exactly as given with no check on it.
 */
package tv.caldeto.android.event;

/**
 * 更改头像
 */
public class ChangeAvatarEvent {

    private String newAvatarImagePath;
    public ChangeAvatarEvent(String newAvatarImagePath){
        this.newAvatarImagePath = newAvatarImagePath;
    }
    public String getNewAvatarImagePath() {
        return newAvatarImagePath;
    }
}
