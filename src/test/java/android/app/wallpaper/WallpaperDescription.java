// Fills a gap of the Robolectric host, not of the app: Robolectric 4.18.1 names this class of a
// newer platform than android-all 15, and WallpaperManager fails without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
