package cn.draritro.component.tools.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * A window-less step that asks the system for permissions and reports which were granted and
 * which denied. Start it with {@link #request}.
 */
public class K3PermissionsGrantActivity extends Activity {

    public interface Callback {
        void onResult(String[] granted, String[] denied);
    }

    private static final String EXTRA_PERMISSIONS = "k3_permissions";

    private static final int REQUEST_CODE = 0x4b33;

    private static Callback pendingCallback;

    private String[] permissions;

    /**
     * Keeps cb (replacing any earlier one) and starts this activity for the given permissions.
     */
    public static void request(Activity from, String[] permissions, Callback cb) {
        if (from == null) {
            return;
        }
        pendingCallback = cb;
        Intent intent = new Intent(from, K3PermissionsGrantActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions == null ? new String[0] : permissions);
        from.startActivity(intent);
    }

    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        if (activity == null || permission == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static boolean checkAllPermissionsGranted(Activity activity, String[] permissions) {
        if (activity == null) {
            return false;
        }
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            int result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = activity.checkSelfPermission(permission);
            } else {
                result = activity.checkPermission(permission, Process.myPid(), Process.myUid());
            }
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new String[0];
        }
        if (savedInstanceState != null) {
            // Recreated while the request is pending: the system still delivers its result.
            return;
        }
        if (permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Nothing to ask, or granted at install time: report the current state.
            report(permissions, null);
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request comes back with empty arrays: every asked permission is denied.
        if (perms == null || perms.length == 0) {
            report(permissions, new int[0]);
        } else {
            report(perms, grantResults);
        }
    }

    /**
     * Splits perms by results (null results: checked now), hands them to the kept callback once and
     * finishes.
     */
    private void report(String[] perms, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < perms.length; i++) {
            boolean ok;
            if (results == null) {
                ok = checkAllPermissionsGranted(this, new String[]{perms[i]});
            } else {
                ok = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
            }
            (ok ? granted : denied).add(perms[i]);
        }
        Callback cb = pendingCallback;
        pendingCallback = null;
        finish();
        if (cb != null) {
            cb.onResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
        }
    }
}
