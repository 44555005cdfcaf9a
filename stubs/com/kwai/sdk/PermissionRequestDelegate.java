// Stand-in for the Kuaishou game SDK's PermissionRequestDelegate: the game requests permissions for the SDK.
package com.kwai.sdk;

public interface PermissionRequestDelegate {
    void requestPermission(int requestCode, String[] permissions);
}
