/*
 * Stand-in for an Android 16 (SDK 36) class that Robolectric 4.18.1's ShadowWallpaperManager names
 * in its method signatures; the SDK 35 android-all jar lacks it, so WallpaperManager could not load.
 * Nothing here uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
