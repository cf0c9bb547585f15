// Stand-in for the TedPermission library's PermissionListener, written for this project.
// It is the callback TedPermission.check() reports to: all granted, or the list still denied.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
