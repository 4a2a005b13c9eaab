package com.myapp.New.York.City.Hd.Wallpapers;

import android.app.Activity;
import android.widget.Toast;

/**
 * Decides how a wallpaper is set when the saved copy on external storage cannot be handed to an
 * app: streamed straight from the assets, unless direct set is disabled.
 */
public final class ExternalStorageHelper {
    private ExternalStorageHelper() {
    }

    /** The app streams its assets to WallpaperManager itself. */
    public static boolean isDirectSetDisabled() {
        return false;
    }

    /** Only where direct set is disabled is there nothing left to do but tell the user. */
    public static boolean shouldHandleNoActivity() {
        return isDirectSetDisabled();
    }

    public static void handleNoActivity(Activity activity) {
        Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
}
