/*
 * Keeps user options in static fields. init reads them once from the default shared preferences at
 * startup, and each setter updates its field and commits the new value synchronously. Theme
 * changes are passed to MyTheme so its resources are reloaded.
 */
package mp3.songsapp.music.downloader.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySettings {

	private static int playerVolume;

	/**
	 * Public and not final, so any code can change it at runtime.
	 */
	public static int ITEMS_COUNT = 50;
	public static MySettings instance = new MySettings();

	public static boolean isNoImagesMode;
	public static boolean isPortraitMode;
	public static boolean isSleepMode;

	private MySettings() {

	}

	private SharedPreferences getPref(Context ctx) {
		return (PreferenceManager.getDefaultSharedPreferences(ctx));
	}

	/**
	 * Keys absent from preferences fall back to false, or to 100 for the volume.
	 */
	public void init(MyApp ctx) {

		isNoImagesMode = getPref(ctx).getBoolean("no_images", false);
		isPortraitMode = getPref(ctx).getBoolean("portrait_mode_off", false);
		playerVolume = getPref(ctx).getInt("player_volum", 100);
		isSleepMode = getPref(ctx).getBoolean("sleep_mode_off", false);
	}

	public void setThemeColor(Activity ctx, int color) {
		getPref(ctx).edit().putInt("themes_picker", color).commit();
	}

	/**
	 * Nothing is written unless the index differs from the applied one; the commit finishes before
	 * MyTheme.update, which reads the same key back.
	 */
	public void setCurrentTheme(Activity ctx, int value) {
		if (MyTheme.currentThemeInt != value) {
			getPref(ctx).edit().putInt("theme", value).commit();
			MyTheme.update(ctx);
		}
	}

	public void setSleepMode(Context ctx, Boolean newValue) {
		MySettings.isSleepMode = newValue;
		getPref(ctx.getApplicationContext()).edit().putBoolean("sleep_mode_off", newValue).commit();
	}

	/**
	 * Read from preferences on every call instead of from a cached field.
	 */
	public int getThemeColor(Context ctx) {
		return getPref(ctx).getInt("themes_picker", 0xff6699cc);

	}

	public static int getPlayerVolume() {

		return playerVolume;
	}

	public void setPlayerVolume(Context ctx, int progress) {
		playerVolume = progress;
		getPref(ctx.getApplicationContext()).edit().putInt("player_volum", progress).commit();
	}

	public void setPortraitMode(Context ctx, Boolean newValue) {
		MySettings.isPortraitMode = newValue;
		getPref(ctx.getApplicationContext()).edit().putBoolean("portrait_mode_off", newValue).commit();
	}

	public void setNoImagesMode(Context ctx, Boolean newValue) {
		MySettings.isNoImagesMode = newValue;
		getPref(ctx.getApplicationContext()).edit().putBoolean("no_images", newValue).commit();
	}

}
