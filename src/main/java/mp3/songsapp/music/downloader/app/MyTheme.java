/*
 * Turns the stored theme index into a color value and a set of drawable resource ids, held in
 * public static fields for other code to read. init, called from MyApp.initState, keeps the
 * application and calls update; MySettings.setCurrentTheme calls update again after storing a new
 * index. update reads the "theme" preference, fills the two white active icons shared by every
 * theme, then picks one of eight palettes by index 0 to 7.
 */
package mp3.songsapp.music.downloader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import lanreria.bvaia.bwrys.R;

public class MyTheme {
	/**
	 * A resolved color, not a resource id, unlike the drawable fields below.
	 */
	public static int currentColor;
	/**
	 * Index read by the last update; MySettings.setCurrentTheme compares against it to skip
	 * unchanged selections.
	 */
	public static int currentThemeInt;
	public static int picture;
	/**
	 * Each of these holds a drawable resource id chosen by update; they stay 0 until update runs.
	 */
	public static int play;
	public static int pause;
	public static int stop;
	public static int prev;
	public static int next;
	public static int shuffle;
	public static int repeat;
	public static int shuffleActiveWhite;
	public static int repeatActiveWhite;
	public static int sound;
	public static int soundOff;
	public static int playlist;
	public static int menu;
	public static int favorite;

	/**
	 * Resource ids for a horizontal progress drawable and its thumb, chosen per palette like the
	 * icons.
	 */
	public static int progressDrawable;
	public static int progressThumb;

	/**
	 * Set once by init; update works on whatever context it is given.
	 */
	private static MyApp ctx;

	private static final String TAG = "MyTheme";

	public static void init(MyApp app) {
		ctx = app;
		update(ctx);
		// Logs the applied index at info level.
		Log.i(TAG, currentThemeInt + "");
	}

	private static SharedPreferences getPref(Context ctx) {
		return (PreferenceManager.getDefaultSharedPreferences(ctx));
	}

	public static void update(Context ctx) {
		// With no stored value the index is 1, so a first run gets the blue palette.
		currentThemeInt = getPref(ctx).getInt("theme", 1);

		// getColor resolves the color at this moment, so currentColor reflects the theme only as
		// of the latest update.
		Resources res = ctx.getResources();
		// Set before the switch, so these two hold values even when the index matches no case.
		shuffleActiveWhite = R.drawable.ic_shuffle_active_white;
		repeatActiveWhite = R.drawable.ic_repeat_active_white;

		// An index outside 0 to 7 matches no case: every other field keeps its previous value, or
		// 0 if update never filled it since the process started.
		switch (currentThemeInt) {

		// Index 0: gray palette; its favorite icon is ic_like, the one id here without a color
		// suffix.
		case 0:
			currentColor = res.getColor(R.color.gray);
			play = R.drawable.ic_play_gray;
			pause = R.drawable.ic_pause_gray;
			stop = R.drawable.ic_stop_gray;
			prev = R.drawable.ic_prev_gray;
			next = R.drawable.ic_next_gray;
			shuffle = R.drawable.ic_shuffle_gray;
			repeat = R.drawable.ic_repeat_gray;
			sound = R.drawable.ic_sound_gray;
			soundOff = R.drawable.ic_sound_off_gray;
			playlist = R.drawable.ic_playlist_gray;
			menu = R.drawable.ic_menu_gray;
			favorite = R.drawable.ic_like;
			picture = R.drawable.ic_picture_gray;
			// The progress drawable and thumb are set alongside the icons, so a theme change
			// covers them too.
			progressDrawable = R.drawable.gray_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.gray_scrubber_control_selector_holo_light;
			break;

		// Index 1, the default: blue palette.
		case 1:
			currentColor = res.getColor(R.color.blue);
			play = R.drawable.ic_play_blue;
			pause = R.drawable.ic_pause_blue;
			stop = R.drawable.ic_stop_blue;
			prev = R.drawable.ic_prev_blue;
			next = R.drawable.ic_next_blue;
			shuffle = R.drawable.ic_shuffle_blue;
			repeat = R.drawable.ic_repeat_blue;
			sound = R.drawable.ic_sound_blue;
			soundOff = R.drawable.ic_sound_off_blue;
			playlist = R.drawable.ic_playlist_blue;
			menu = R.drawable.ic_menu_blue;
			favorite = R.drawable.ic_like_blue;
			picture = R.drawable.ic_picture_blue;
			progressDrawable = R.drawable.blue_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.blue_scrubber_control_selector_holo_light;
			break;
		// Index 2: pink palette, built the same way as the others from resources named with the
		// color.
		case 2:
			currentColor = res.getColor(R.color.pink);
			play = R.drawable.ic_play_pink;
			pause = R.drawable.ic_pause_pink;
			stop = R.drawable.ic_stop_pink;
			prev = R.drawable.ic_prev_pink;
			next = R.drawable.ic_next_pink;
			shuffle = R.drawable.ic_shuffle_pink;
			repeat = R.drawable.ic_repeat_pink;
			sound = R.drawable.ic_sound_pink;
			soundOff = R.drawable.ic_sound_off_pink;
			playlist = R.drawable.ic_playlist_pink;
			menu = R.drawable.ic_menu_pink;
			favorite = R.drawable.ic_like_pink;
			picture = R.drawable.ic_picture_pink;
			progressDrawable = R.drawable.pink_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.pink_scrubber_control_selector_holo_light;
			break;

		// Index 3: green palette.
		case 3:
			currentColor = res.getColor(R.color.green);
			play = R.drawable.ic_play_green;
			pause = R.drawable.ic_pause_green;
			stop = R.drawable.ic_stop_green;
			prev = R.drawable.ic_prev_green;
			next = R.drawable.ic_next_green;
			shuffle = R.drawable.ic_shuffle_green;
			repeat = R.drawable.ic_repeat_green;
			sound = R.drawable.ic_sound_green;
			soundOff = R.drawable.ic_sound_off_green;
			playlist = R.drawable.ic_playlist_green;
			menu = R.drawable.ic_menu_green;
			favorite = R.drawable.ic_like_green;
			picture = R.drawable.ic_picture_green;
			progressDrawable = R.drawable.green_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.green_scrubber_control_selector_holo_light;
			break;

		// Index 4: orange palette.
		case 4:
			currentColor = res.getColor(R.color.orange);
			play = R.drawable.ic_play_orange;
			pause = R.drawable.ic_pause_orange;
			stop = R.drawable.ic_stop_orange;
			prev = R.drawable.ic_prev_orange;
			next = R.drawable.ic_next_orange;
			shuffle = R.drawable.ic_shuffle_orange;
			repeat = R.drawable.ic_repeat_orange;
			sound = R.drawable.ic_sound_orange;
			soundOff = R.drawable.ic_sound_off_orange;
			playlist = R.drawable.ic_playlist_orange;
			menu = R.drawable.ic_menu_orange;
			favorite = R.drawable.ic_like_orange;
			picture = R.drawable.ic_picture_orange;
			progressDrawable = R.drawable.orange_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.orange_scrubber_control_selector_holo_light;
			break;

		// Index 5: red palette.
		case 5:
			currentColor = res.getColor(R.color.red);
			play = R.drawable.ic_play_red;
			pause = R.drawable.ic_pause_red;
			stop = R.drawable.ic_stop_red;
			prev = R.drawable.ic_prev_red;
			next = R.drawable.ic_next_red;
			shuffle = R.drawable.ic_shuffle_red;
			repeat = R.drawable.ic_repeat_red;
			sound = R.drawable.ic_sound_red;
			soundOff = R.drawable.ic_sound_off_red;
			playlist = R.drawable.ic_playlist_red;
			menu = R.drawable.ic_menu_red;
			favorite = R.drawable.ic_like_red;
			picture = R.drawable.ic_picture_red;
			progressDrawable = R.drawable.red_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.red_scrubber_control_selector_holo_light;
			break;

		// Index 6: cyan palette.
		case 6:
			currentColor = res.getColor(R.color.cyan);
			play = R.drawable.ic_play_cyan;
			pause = R.drawable.ic_pause_cyan;
			stop = R.drawable.ic_stop_cyan;
			prev = R.drawable.ic_prev_cyan;
			next = R.drawable.ic_next_cyan;
			shuffle = R.drawable.ic_shuffle_cyan;
			repeat = R.drawable.ic_repeat_cyan;
			sound = R.drawable.ic_sound_cyan;
			soundOff = R.drawable.ic_sound_off_cyan;
			playlist = R.drawable.ic_playlist_cyan;
			menu = R.drawable.ic_menu_cyan;
			favorite = R.drawable.ic_like_cyan;
			picture = R.drawable.ic_picture_cyan;
			progressDrawable = R.drawable.cyan_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.cyan_scrubber_control_selector_holo_light;
			break;

		// Index 7: dark blue palette, the highest index handled.
		case 7:
			currentColor = res.getColor(R.color.dark_blue);
			play = R.drawable.ic_play_dark_blue;
			pause = R.drawable.ic_pause_dark_blue;
			stop = R.drawable.ic_stop_dark_blue;
			prev = R.drawable.ic_prev_dark_blue;
			next = R.drawable.ic_next_dark_blue;
			shuffle = R.drawable.ic_shuffle_dark_blue;
			repeat = R.drawable.ic_repeat_dark_blue;
			sound = R.drawable.ic_sound_dark_blue;
			soundOff = R.drawable.ic_sound_off_dark_blue;
			playlist = R.drawable.ic_playlist_dark_blue;
			menu = R.drawable.ic_menu_dark_blue;
			favorite = R.drawable.ic_like_dark_blue;
			picture = R.drawable.ic_picture_dark_blue;
			progressDrawable = R.drawable.dark_blue_scrubber_progress_horizontal_holo_light;
			progressThumb = R.drawable.dark_blue_scrubber_control_selector_holo_light;

			break;

		}

	}
}
