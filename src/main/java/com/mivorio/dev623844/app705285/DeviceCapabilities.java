/*
 * Decides from Build.VERSION.SDK_INT alone: releases before ECLAIR (API 5) count as unable to set
 * wallpapers, and every later release as able.
 */
package com.mivorio.dev623844.app705285;

import android.os.Build;

/** What the platform can do, from its release alone. */
public final class DeviceCapabilities {
    /** WallpaperManager, which every wallpaper path ends in, came with API 5. */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
