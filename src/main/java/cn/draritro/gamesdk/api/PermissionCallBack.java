package cn.draritro.gamesdk.api;

/**
 * Implemented by the game: the permissions held and not held after a permission request.
 */
public interface PermissionCallBack {
    void checkPermissionResult(String[] held, String[] notHeld);
}
