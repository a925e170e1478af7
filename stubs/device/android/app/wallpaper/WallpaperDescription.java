// Stands for android.app.wallpaper.WallpaperDescription, a class of Android 16 (API 36) that is not in
// the SDK 35 android-all the tests run on. Robolectric 4.18.1's ShadowWallpaperManager names it in
// method signatures, so WallpaperManager cannot even load under SDK 35 without it; nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
