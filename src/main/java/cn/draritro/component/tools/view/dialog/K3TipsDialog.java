/*
 * Builds a title-less dialog in code: a white rounded card with centred text and one full-width
 * button below it that dismisses by default. It also holds the package-private dp and
 * whiteBackground helpers that K3TipsConfirmDialog reuses, so changing them restyles both dialogs.
 * The window background is made transparent so only the card's rounded shape shows.
 */
package cn.draritro.component.tools.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip with one button: the content text above, the button below. Views are built in code.
 */
public class K3TipsDialog extends Dialog {

    private final TextView contentView;
    private final Button button;

    public K3TipsDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(activity, 12));
        root.setMinimumWidth(dp(activity, 280));
        root.setBackground(whiteBackground(activity));

        contentView = new TextView(activity);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setLineSpacing(dp(activity, 4), 1f);
        contentView.setGravity(Gravity.CENTER);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = new Button(activity);
        button.setText("确定");
        button.setAllCaps(false);
        // The default action is dismissal only; setButtonListener replaces it entirely.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(activity, 16);
        root.addView(button, buttonParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    /**
     * Replaces the button's default action (dismiss); the listener decides whether to dismiss.
     */
    public void setButtonListener(View.OnClickListener listener) {
        // A replacement listener must call dismiss itself if it should close the dialog. Unlike
        // setConfirmButton, null is not swapped for a dismiss listener, so null leaves the button
        // with no action.
        button.setOnClickListener(listener);
    }

    /**
     * Converts dp to whole pixels with the display density and rounds half up: 3 dp at density 1.5
     * is 4.5, which becomes 5.
     */
    static int dp(Activity activity, int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics()));
    }

    /**
     * Each call returns a new drawable, so no dialog shares one with another; the corner radius is
     * 8 dp.
     */
    static GradientDrawable whiteBackground(Activity activity) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(activity, 8));
        return bg;
    }
}
