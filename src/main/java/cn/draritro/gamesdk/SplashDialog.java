/*
 * Builds an untitled, non-cancelable dialog whose only view is a full-window ImageView stretching
 * the bundled splash asset over black. When the asset cannot be read or decoded, the dialog shows
 * plain black. hasSplashImage lets a caller test for the asset before showing the dialog.
 */
package cn.draritro.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The game's splash image (asset kkk_splash.png) full screen on black, until dismissed.
 */
public class SplashDialog extends Dialog {

    public static final String SPLASH_ASSET = "kkk_splash.png";

    public SplashDialog(Activity activity) {
        super(activity);
        // requestWindowFeature has to run before setContentView, so it is the first step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_XY fills the view without keeping the image's aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = loadSplash(activity);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Without these calls the window keeps its theme's size and background; they make it cover
        // the screen in black and hide the status bar.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * True when the game's assets hold kkk_splash.png.
     */
    public boolean hasSplashImage(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Opening the asset is enough to prove it exists; nothing is read, and try-with-resources
        // closes the stream.
        try (InputStream in = activity.getAssets().open(SPLASH_ASSET)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Bitmap loadSplash(Activity activity) {
        try (InputStream in = activity.getAssets().open(SPLASH_ASSET)) {
            // decodeStream can also return null for data that is not an image, and the constructor
            // then skips setImageBitmap.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
