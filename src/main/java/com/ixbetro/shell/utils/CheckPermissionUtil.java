/*
 * Checks and requests Android runtime permissions for activities; below API 23 (M) every
 * permission counts as granted and nothing is requested. checkPermissions requests only missing
 * permissions under one request code. The activity hands the answer to checkPermissionsResult,
 * which either shows one dialog leading to the app's settings page or requests again. The last
 * method goes through the CommonSdkManger check instead and narrows the missing permissions to
 * audio and storage ones.
 */
package com.ixbetro.shell.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;

import cn.draritro.commonsdk.CommonSdkManger;
import cn.draritro.commonsdk.api.PermissionCallBack;

import com.ixbetro.shell.BaseActivity;
import com.ixbetro.shell.kkk.KkkwanBaseActivity;
import com.mofang.api.MofangAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CheckPermissionUtil {

	/**
	 * Tags requests sent from here; checkPermissionsResult ignores results that carry any other
	 * code.
	 */
	private static final int PermissionRequestCode = 10001;

    /**这儿是权限检测方法
     * 需要兼容以前的版本，必须先判断是否大于等于marshmallow, 在个体检测
     */
	public static boolean checkPermission(Context context, String pername) {  /*入参：参数上下文，权限名（权限字符串）*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.checkSelfPermission(pername) == PackageManager.PERMISSION_GRANTED;
		} else {
			return true;  //版本检测出版本不达标时就说明默认授权成功
		}
	}

	public static void requestPermissions(Activity activity, String[] permissions) {  //请求权限
		// checkPermissions calls this only on API 23 or later, where Activity.requestPermissions
		// exists.
		activity.requestPermissions(permissions, PermissionRequestCode);
	}

	public static void checkPermissions(Activity activity, String[] permissions) {  //检查权限是否获得，未获得的权限重新请求
		// Below M nothing is requested, since checkPermission would report every permission as
		// granted anyway.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> request_list = new ArrayList<String>();
			for (String permission : permissions) {
				if (!checkPermission(activity, permission)) {  //如果该权限，通过个体检测，返回值为false则添加到权限列表中
					request_list.add(permission);
				}
			}
			if (!request_list.isEmpty()) {                      //表示需要请求获取权限
				// The array holds exactly the missing permissions; for example, asking for camera
				// and storage while camera is held requests only storage.
				String[] array = request_list.toArray(new String[request_list.size()]);
				requestPermissions(activity, array);
			}
		}
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return activity.shouldShowRequestPermissionRationale(permission);
		}
		// Below M this returns false, which checkPermissionsResult reads as a refusal that cannot
		// be asked again.
		return false;
	}

	public static void checkPermissionsResult(final BaseActivity activity, int requestCode, final String[] permissions, int[] grantResults) {
		if (requestCode == PermissionRequestCode) {
			// Null grant results give null here, and an empty array when everything was granted;
			// both skip all handling below.
			Integer[] refuseRequests = verifyGrantResults(grantResults);                //未授权权限的下标数组
			if (refuseRequests != null && refuseRequests.length > 0) {            //存在被拒绝的权限
				// Records whether the settings dialog went up, so the request is not repeated
				// alongside it.
				boolean settingsDialogShown = false;
				for (Integer i : refuseRequests) {                                          //遍历被拒绝的权限
					// permissions[i] relies on grantResults listing results in the same order as
					// the requested permissions, so a refused index names its permission.
					// No rationale after a refusal means "never ask again": only the settings page can
					// grant it, so the dialog sends the user there.
					if (!shouldShowRequestPermissionRationale(activity, permissions[i])) {   //判断是否应显示权限说明
						settingsDialogShown = true;
						new Builder(activity).setIcon(activity.getApplicationInfo().icon)
								.setTitle("警告")
								.setMessage("有必须权限未授权，可能出现未可预料的错误，请授权.")
								.setPositiveButton("前往设置中心",
										new OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// Opening settings is posted to the activity's
												// handler, so it runs as a later message instead of
												// inside the click callback.
												activity.getHandler().post(new Runnable() {
													@SuppressLint("InlinedApi")
													public void run() {
														Intent intent = new Intent();
														// From API 9 the standard app-details settings
														// action with a package URI is used; API 8 and below
														// use the older explicit settings component with the
														// package name passed as an extra.
														if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
															intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
															Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
															intent.setData(uri);
														} else if (VERSION.SDK_INT <= VERSION_CODES.FROYO) {
															intent.setAction(Intent.ACTION_VIEW);
															intent.setClassName("com.android.settings",
																	"com.android.setting.InstalledAppDetails");
															intent.putExtra("com.android.settings.ApplicationPkgName",
																	activity.getPackageName());
														}
														activity.startActivity(intent);
													}
												});
											}
										}).setNegativeButton("我不授权",
										new OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Declining only closes the dialog; nothing is
												// requested again.
												dialog.dismiss();
											}
										}).show();
						// Only one dialog is shown, for the first refused permission that can no
						// longer be requested.
						break;
					}
				}
				// When every refused permission can still be requested, ask again; checkPermissions
				// requests only permissions still not granted and does nothing below M.
				if (!settingsDialogShown) {
					checkPermissions(activity, permissions);
				}

			}
		}
	}

	/**
	 * Example: results {GRANTED, DENIED, DENIED} give the indexes {1, 2}.
	 */
	private static Integer[] verifyGrantResults(int[] grantResults) {  /*核查获得结果，返回未授权权限的下标*/
		if (grantResults == null) {
			return null;
		} else {
			ArrayList<Integer> refuseGrantResults = new ArrayList<Integer>();
			for (int i = 0; i < grantResults.length; i++) {             // i 为所要权限的顺序下标
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					refuseGrantResults.add(i);

				}
			}
			return refuseGrantResults.toArray(new Integer[refuseGrantResults.size()]);
		}
	}



	/**
	 * 检查权限
	 *
	 * @param activity
	 */
	public static void checkPermission(KkkwanBaseActivity activity,String[] permissions) {
		// 检查权限
		CommonSdkManger.getInstance().checkPermission(activity, permissions,
				new PermissionCallBack() {
					@Override
					public void checkPermissionResult(String[] heldingPermissions,
							String[] noHoldingPermissions) {
						if (noHoldingPermissions == null || noHoldingPermissions.length == 0) {
							return;
						}
						List<String> noHoldingPermissionList = Arrays.asList(
								noHoldingPermissions);
						// Only three permissions are considered, whatever else is missing; for
						// example, missing CAMERA and RECORD_AUDIO yields a list holding just
						// RECORD_AUDIO.
						List<String> needRequestPermissions = new ArrayList<>(3);
						if (noHoldingPermissionList.contains(
								Manifest.permission.RECORD_AUDIO)) {
							needRequestPermissions.add(Manifest.permission.RECORD_AUDIO);
						}
						if (noHoldingPermissionList.contains(
								Manifest.permission.READ_EXTERNAL_STORAGE)) {
							needRequestPermissions.add(
									Manifest.permission.READ_EXTERNAL_STORAGE);
						}
						if (noHoldingPermissionList.contains(
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							needRequestPermissions.add(
									Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						if (needRequestPermissions.isEmpty()) {
							return;
						}
						// As in checkPermissionsResult, the first permission with no rationale to
						// show sends the user to settings, and no further request is made.
						boolean sentToSettings = false;
						for (String permission : needRequestPermissions) {
							if (!CommonSdkManger.getInstance().
									shouldShowRequestPermissionRationaleCompat(activity,
											permission)) {
								CommonSdkManger.getInstance().go2Setting(activity);
								sentToSettings = true;
								break;
							}
						}
						if (sentToSettings) {
							return;
						}
						// The toast appears only when every remaining permission may still be
						// asked for.
						MofangAPI.getCommonDelegate().showToast("请允许申请游戏必要权限", 1);
						String[] permission = needRequestPermissions.toArray(
								new String[needRequestPermissions.size()]);
						// With a String[] argument this resolves to this same overload, so the SDK
						// check runs again on only the narrowed list.
						CheckPermissionUtil.checkPermission(activity, permission);
					}
				});
	}
}
