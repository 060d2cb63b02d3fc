package unnamed;

import pub.devrel.easypermissions.EasyPermissions;

/** The app's name for EasyPermissions. */
public class PermissionHelper extends EasyPermissions {
}
