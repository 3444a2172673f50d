/*
 * Shows one secondary list screen, genre or artist, chosen by the page and track passed in the
 * starting intent, under a header with its own player-bar toggle. The logo section closes the
 * screen, and back first closes the player bar if it is open before it leaves the screen. Both
 * player-bar methods work on mPlayerBar from PlayerActivity.
 */
package mp3.songsapp.music.downloader.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.soundcloud.ByArtistSC;
import mp3.songsapp.music.downloader.soundcloud.GenreSC;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

public class NewWindowActivity extends PlayerActivity {
	private TextView mLogo;
	private ImageButton mSwitchPlayerBar;
	private Track mTrack;
	private Constant.Pages mPage;

	protected void switchPlayerBar() {
		
		if (mPlayerBar.getVisibility()==View.VISIBLE) {
			MyUtils.setFadeOut(mPlayerBar);

			mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
		} else {
			MyUtils.setFadeIn(mPlayerBar);

			mSwitchPlayerBar.setImageResource(R.drawable.ic_close_bar);
		}
	}
	/**
	 * Returns true when it hid a visible bar; onBackPressed uses this so the first back press only
	 * closes the bar.
	 */
	protected boolean isClosePlayerBar() {
		boolean result = false;
		if (mPlayerBar.getVisibility()==View.VISIBLE) {
			MyUtils.setFadeOut(mPlayerBar);

			mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
			result = true;
		} 
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, since the title feature cannot be changed once content is
		// set; the layout is then already in place when PlayerActivity.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_window);
		super.onCreate(savedInstanceState);

		mSwitchPlayerBar = (ImageButton) findViewById(R.id.switchPlayerBar);
		mSwitchPlayerBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchPlayerBar();
			}
		});

		RelativeLayout logoSection = (RelativeLayout) findViewById(R.id.logoSection);
		mLogo =(TextView)  findViewById(R.id.logo);
		logoSection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		Intent intent = getIntent();
		mTrack = intent.getParcelableExtra(Constant.EXTRA_TRACK);
		mPage = (Constant.Pages) intent.getSerializableExtra(Constant.EXTRA_PAGE);
		FragmentManager fm = getFragmentManager();
		// For pages other than genre or artist the fragment stays whatever already sits in
		// R.id.main, so with none there nothing is added and the default app-name title is not
		// set.
		Fragment fragment = fm.findFragmentById(R.id.main);
		String title = getString(R.string.app_name);
		switch (mPage) {
		case SC_GENRE:
			// A genre page loads by the track's genre and uses it as the title; an artist page
			// loads by artist id but is titled with the artist name.
			fragment = GenreSC.newInstance(mTrack.getGenre());
			title = mTrack.getGenre();
			break;
		case SC_ARTIST:
			fragment = ByArtistSC.newInstance(mTrack.getArtistId());
			title = mTrack.getArtistName();
			break;
		default:
			break;
		}
		if (fragment != null) {
			setMyTitle(title);
			fm.beginTransaction().replace(R.id.containerNewWindow, fragment)
					.commit();
		}
	}
	
	private void setMyTitle(String title) {
		mLogo.setText(title);
		
	}
	@Override
	public void onBackPressed() {
		if (!isClosePlayerBar()) {
			super.onBackPressed();
		}
	}

}
