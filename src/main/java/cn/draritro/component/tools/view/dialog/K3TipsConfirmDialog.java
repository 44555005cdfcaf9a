/*
 * Builds a title-less dialog entirely in code: a white rounded card, taken from K3TipsDialog's
 * helpers, holding centred text over a row of two equally wide buttons. Both buttons start with
 * one shared listener that only dismisses. setConfirmButton can replace the confirm action, while
 * the cancel button always keeps plain dismissal. The window background is made transparent so
 * only the rounded card shows.
 */
package cn.draritro.component.tools.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip with a cancel and a confirm button side by side. Views are built in code.
 */
public class K3TipsConfirmDialog extends Dialog {

    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    private final View.OnClickListener dismissOnly;

    public K3TipsConfirmDialog(Activity activity) {
        super(activity);
        // Must run before setContentView below; Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 20 dp of padding on the top and sides and 12 dp at the bottom; at density 2.0, 20 dp is
        // 40 px.
        int pad = K3TipsDialog.dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, K3TipsDialog.dp(activity, 12));
        // A minimum of 280 dp keeps a short message from shrinking the card.
        root.setMinimumWidth(K3TipsDialog.dp(activity, 280));
        root.setBackground(K3TipsDialog.whiteBackground(activity));

        contentView = new TextView(activity);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Adds 4 dp of extra space between lines and keeps the spacing multiplier at 1.
        contentView.setLineSpacing(K3TipsDialog.dp(activity, 4), 1f);
        contentView.setGravity(Gravity.CENTER);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = K3TipsDialog.dp(activity, 16);
        root.addView(buttons, rowParams);

        // A single instance is shared by both buttons, so setConfirmButton(text, null) can restore
        // plain dismissal.
        dismissOnly = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        cancelButton = new Button(activity);
        cancelButton.setText("取消");
        cancelButton.setAllCaps(false);
        cancelButton.setOnClickListener(dismissOnly);
        // Width 0 with weight 1 on both buttons splits the row evenly; the cancel button's 8 dp
        // right margin forms the gap between them.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        cancelParams.rightMargin = K3TipsDialog.dp(activity, 8);
        buttons.addView(cancelButton, cancelParams);

        confirmButton = new Button(activity);
        confirmButton.setText("确定");
        confirmButton.setAllCaps(false);
        confirmButton.setOnClickListener(dismissOnly);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the card's rounded corners show instead of a
            // rectangular frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Sets the confirm button's text and action; the listener decides whether to dismiss
     * (a null listener only dismisses).
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        // A null listener falls back to the shared dismiss-only listener.
        confirmButton.setOnClickListener(listener != null ? listener : dismissOnly);
    }

    /**
     * Sets the cancel button's text; it only dismisses the dialog.
     */
    public void setCancelButton(String text) {
        cancelButton.setText(text);
    }
}
