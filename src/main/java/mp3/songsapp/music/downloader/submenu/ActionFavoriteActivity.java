/*
 * Confirmation screen for the playlist named in the launching intent. Yes deletes that playlist
 * through MySql and broadcasts so the favorites page reloads; both buttons then close the screen.
 */
package mp3.songsapp.music.downloader.submenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.BaseActivity;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.model.Constant;

import lanreria.bvaia.bwrys.R;

/**
 * Action screen of a playlist from the favorites page: asks, then deletes the playlist; its tracks
 * stay in all favorites.
 */
public class ActionFavoriteActivity extends BaseActivity implements View.OnClickListener {

	private String mPlaylistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_action_favorite);
		super.onCreate(savedInstanceState);

		mPlaylistName = getIntent().getStringExtra(Constant.EXTRA_PLAYLIST_NAME);

		TextView title = (TextView) findViewById(R.id.title);
		// The title bar takes the current theme colour.
		title.setBackgroundColor(MyTheme.currentColor);
		title.setText(mPlaylistName);

		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the yes button changes data; every other click just closes the screen.
		if (v.getId() == R.id.yes) {
			MySql.deletePlaylist(this, mPlaylistName);
			// Sent after the deletion so listeners reload the favorites page.
			sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		}
		finish();
	}
}
