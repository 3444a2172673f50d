package mp3.songsapp.music.downloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Small static helpers shared by the screens: time formatting, fades, the keyboard, the network
 * state and the default preferences.
 */
public class MyUtils {

	/**
	 * Fade length in milliseconds.
	 */
	private static final long FADE_DURATION = 300;

	/**
	 * Formats seconds as m:ss, or h:mm:ss from one hour on; 185 gives "3:05".
	 */
	public static String secondsToString(long seconds) {
		// 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". 65 gives "1:05", because
		// minutes are padded only after hours.
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%d:%02d", minutes, secs);
	}

	/**
	 * A duration kept as text; text that is not a number counts as 0 seconds.
	 */
	public static String secondsToString(String seconds) {
		long value = 0;
		try {
			// Null or non-numeric text falls back to 0, shown as "0:00".
			value = Long.parseLong(seconds);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return secondsToString(value);
	}

	/**
	 * Reads "m:ss" or "h:mm:ss"; "3:05" gives 185.
	 */
	public static int stringToSeconds(String time) {
		int seconds = 0;
		// Each part multiplies the total so far by 60, so any number of parts works: "1:02:05"
		// gives 3725 and "90" gives 90. A part that is not a number, an empty one included, throws
		// NumberFormatException.
		for (String part : time.trim().split(":")) {
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}

	/**
	 * Shows the view at once (VISIBLE) and fades it in.
	 */
	public static void setFadeIn(View view) {
		view.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(FADE_DURATION);
		view.startAnimation(anim);
	}

	/**
	 * Hides the view at once (GONE) and fades it out.
	 */
	public static void setFadeOut(View view) {
		view.setVisibility(View.GONE);
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(FADE_DURATION);
		view.startAnimation(anim);
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With flags 0 the keyboard hides whether it was opened explicitly or implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Gives false with no active network and while one is still connecting.
		return info != null && info.isConnected();
	}

	private static SharedPreferences getPref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static int getPrefInt(Context ctx, String key, int defValue) {
		return getPref(ctx).getInt(key, defValue);
	}

	public static void putPrefInt(Context ctx, String key, int value) {
		// commit writes synchronously, here and in putPrefString, blocking the caller until the
		// value is stored.
		getPref(ctx).edit().putInt(key, value).commit();
	}

	public static String getPrefString(Context ctx, String key, String defValue) {
		return getPref(ctx).getString(key, defValue);
	}

	public static void putPrefString(Context ctx, String key, String value) {
		getPref(ctx).edit().putString(key, value).commit();
	}

	public static void setShadows(int color, TextView view) {
		// Shadow of radius 1.5, offset one pixel right and down.
		view.setShadowLayer(1.5f, 1f, 1f, color);
	}
}
