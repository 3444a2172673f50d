package mp3.songsapp.music.downloader.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.service.SetupService;
import mp3.songsapp.music.downloader.soundcloud.MainSC;

import lanreria.bvaia.bwrys.R;

/**
 * Launcher screen: hosts the main pages in R.id.main, starting on the Songs page, above the
 * player bar.
 */
public class MainActivity extends PlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set before the superclass runs, so the player bar can be found there.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		// Only on a fresh start. After recreation the FragmentManager restores the page, and
		// replacing it would lose that page's state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(R.id.main, MainSC.newInstance(Constant.Pages.SC_SONGS)).commit();
		}
		// Loads the favourite map that the track menu and the rows read.
		startService(new Intent(this, SetupService.class));
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
		// When MainBase reports true, Back is consumed there and the activity is not finished.
		if (fragment instanceof MainBase && ((MainBase) fragment).isClosePlayerBar()) {
			return;
		}
		super.onBackPressed();
	}
}
