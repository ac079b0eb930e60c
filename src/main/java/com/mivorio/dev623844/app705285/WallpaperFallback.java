/*
 * canUseChooser and isAvailable are exact opposites on Build.VERSION.SDK_INT, so exactly one of
 * the two wallpaper routes applies on any release.
 */
package com.mivorio.dev623844.app705285;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The system's own wallpaper picker, for where the ATTACH_DATA chooser can't be used. It answers
 * from the platform release alone.
 */
public final class WallpaperFallback {
    /** The ATTACH_DATA chooser sets wallpapers from API 9 (Gingerbread) on. */
    public static boolean canUseChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** The picker stands in only where the chooser can't be used. */
    public static boolean isAvailable() {
        return !canUseChooser();
    }

    public static void show(Activity activity) {
        // Wraps ACTION_SET_WALLPAPER in a chooser titled with set_as_chooser_title, so the user
        // chooses which app sets the wallpaper.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
    }
}
