/*
 * Marker subtype of UserPostPermission that adds no fields or behavior.
 */
package tv.caldeto.android.model.userpostpermission;

public class UserPostPermissionCreate extends UserPostPermission {
}
