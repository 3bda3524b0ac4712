package co.dornevex.vader.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import static android.os.Build.VERSION.SDK_INT;

public class ActivityUtils {

    /**
     * Lets the window's own background (the wallpaper for a launcher) show through the status and
     * navigation bars: fully transparent bars from LOLLIPOP, translucent bars on KITKAT.
     */
    public static void setTransparentSystemBars(Window window) {
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void setBackground(Window window, Drawable drawable) {
        window.setBackgroundDrawable(drawable);
    }
}
