/*
 * Sorts the requested permissions into held and not held, and answers at once when nothing is
 * missing. Otherwise it may show a tips dialog first, then hands only the missing permissions to
 * K3PermissionsGrantActivity. answer merges the permissions held up front with those granted in
 * the request, and skips a null callback.
 */
package cn.draritro.gamesdk.base.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.draritro.component.tools.permission.K3PermissionsGrantActivity;
import cn.draritro.component.tools.view.dialog.K3TipsDialog;
import cn.draritro.gamesdk.api.PermissionCallBack;

/**
 * Runtime permissions for the game: optional tips first, then the system request.
 */
public class PermissionUtil {

    /**
     * Answers callBack with the permissions held and not held. Nothing to ask, or all already
     * held, is answered at once; otherwise the tips (when given) are shown and the not-held
     * permissions are requested through K3PermissionsGrantActivity.
     */
    public static void applyPermissionWithTips(final Activity activity, String[] permissions,
                                               final PermissionCallBack callBack, String tips) {
        final List<String> held = new ArrayList<>();
        final List<String> notHeld = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Null or empty entries are dropped and appear in neither list; duplicate entries
                // are kept.
                if (TextUtils.isEmpty(permission)) {
                    continue;
                }
                // Each permission is checked on its own, so it lands in exactly one list. For
                // example, [CAMERA, ""] with CAMERA held answers held=[CAMERA], notHeld=[].
                if (K3PermissionsGrantActivity.checkAllPermissionsGranted(activity, new String[]{permission})) {
                    held.add(permission);
                } else {
                    notHeld.add(permission);
                }
            }
        }
        // This also covers a null or empty array: the game still gets an answer, with both arrays
        // empty.
        if (notHeld.isEmpty()) {
            answer(callBack, held, Collections.<String>emptyList());
            return;
        }

        // Wrapped in a Runnable so the same request can run straight away or after the tips
        // button.
        final Runnable request = new Runnable() {
            @Override
            public void run() {
                K3PermissionsGrantActivity.request(activity, notHeld.toArray(new String[0]),
                        new K3PermissionsGrantActivity.Callback() {
                            @Override
                            public void onResult(String[] granted, String[] denied) {
                                // Starts from the permissions held before the request, so the
                                // answer lists all of them, not only the newly granted ones.
                                List<String> allHeld = new ArrayList<>(held);
                                if (granted != null) {
                                    Collections.addAll(allHeld, granted);
                                }
                                // Only the denied array fills the not-held list; a null array
                                // gives an empty one.
                                List<String> stillDenied = new ArrayList<>();
                                if (denied != null) {
                                    Collections.addAll(stillDenied, denied);
                                }
                                answer(callBack, allHeld, stillDenied);
                            }
                        });
            }
        };

        // Null or empty tips skip the dialog entirely.
        if (TextUtils.isEmpty(tips)) {
            request.run();
            return;
        }
        final K3TipsDialog dialog = new K3TipsDialog(activity);
        // Only the button goes on, so the game always gets its answer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(tips);
        dialog.setButtonText("知道了");
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request runs, so the dialog is gone when the grant screen
                // opens.
                dialog.dismiss();
                request.run();
            }
        });
        dialog.show();
    }

    private static void answer(PermissionCallBack callBack, List<String> held, List<String> notHeld) {
        if (callBack != null) {
            // Empty lists become zero-length arrays, so the game never receives null arrays.
            callBack.checkPermissionResult(held.toArray(new String[0]), notHeld.toArray(new String[0]));
        }
    }
}
