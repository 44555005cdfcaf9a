package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.view.View;

import cn.draritro.component.tools.view.dialog.K3TipsConfirmDialog;

/**
 * Builds the SDK's ready-made tip dialogs.
 */
public class TipsDialogFactory {

    /**
     * The exit confirmation: "退出游戏" runs confirmListener (which decides whether to dismiss),
     * "继续游戏" only dismisses.
     */
    public static K3TipsConfirmDialog create(Activity activity, View.OnClickListener confirmListener) {
        K3TipsConfirmDialog dialog = new K3TipsConfirmDialog(activity);
        dialog.setContent("确定退出游戏吗？");
        dialog.setConfirmButton("退出游戏", confirmListener);
        dialog.setCancelButton("继续游戏");
        return dialog;
    }
}
