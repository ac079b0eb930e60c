package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names: on SDK 35
 * the class is missing and WallpaperManager fails to load. The shadow never makes one on SDK 35.
 */
public final class WallpaperDescription {
}
