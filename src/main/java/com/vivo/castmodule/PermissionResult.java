/*
 * Mutable holder for a permission check's outcome. Its defaults read as no permissions denied, all
 * granted, and system settings and location service off until a checker sets them.
 */
package com.vivo.castmodule;

import java.util.Arrays;

public class PermissionResult {
    public String[] deniedPermissions = new String[0];
    public boolean systemSettingsOn = false;
    public boolean locationServiceOpened = false;
    public boolean permissionsAllGranted = true;

    public String toString() {
        return "PermissionResult{deniedPermissions=" + Arrays.toString(deniedPermissions) + ", isSystemSettingsOn=" + this.systemSettingsOn + ", isLocationServiceOpened=" + this.locationServiceOpened + ", isPermissionsAllGranted=" + this.permissionsAllGranted + '}';
    }
}
