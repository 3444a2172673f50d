package mp3.songsapp.music.downloader.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import mp3.songsapp.music.downloader.AppSettings;
import mp3.songsapp.music.downloader.app.MySettings;

/**
 * Base of the app's screens. Through AppSettings each onCreate reads the stored download flag;
 * the portrait and keep-awake settings are applied to every new screen.
 */
public class BaseActivity extends AppSettings {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These static settings are applied only at creation. A screen already open keeps its
		// orientation and keep-awake state until it is recreated.
		if (MySettings.isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (MySettings.isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
