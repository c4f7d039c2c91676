/*
 * Test host shim: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, and the SDK 35 runtime that the tests run on lacks it, so WallpaperManager could not
 * load at all. An empty class on the test class path lets it load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
