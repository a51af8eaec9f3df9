/*
 * Tests management rights stored as a bit mask: each ManagementPermission owns one distinct bit,
 * and getPermission reports whether that bit is set in a given permission integer.
 */
package tv.caldeto.android.utils;

public class PermissionUtils {

    private static final int NOTHING = 0;
    private static final int SELF = 736;

    private static final int VICE_MODERATOR = 1506;

    private static final int MODERATOR = 2047;


    public enum ManagementPermission {
        // 权限位操作
        UPDATE_LOGO(1) ,
        UPDATE_COVER(2),
        UPDATE_DESCRIPTION(4),
        REMOVE_VICE_MODERATOR(8),
        UPGRADE_VICE_MODERATOR(16),

        POST_REMOVE(1 << 5),
        TAG_REMOVE(1 << 6),
        TAG_ADD(1 << 7),

        MODERATOR_PICK(1 << 8),
        POST_UPDATE(1 << 9),
        UPDATE_ANNOUNCEMENT(1 << 10),

        DELETE_COMMENT(1 << 16),
        UP_COMMENT(1 << 17),

        STAFF_PICK(1 << 11),

        POST_MOVE_BOARD(1 << 12);


        private int value;

        ManagementPermission(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Masks the flag's bit out of permission and compares the result with the flag. For permission
     * 5 (bits 1 and 4), UPDATE_DESCRIPTION gives 5 & 4 = 4, so true, while UPDATE_COVER gives 5 &
     * 2 = 0, so false.
     */
    public static boolean getPermission(int permission, ManagementPermission permissionEnum) {
        return (permission & permissionEnum.getValue()) == permissionEnum.getValue() ;
    }
}
