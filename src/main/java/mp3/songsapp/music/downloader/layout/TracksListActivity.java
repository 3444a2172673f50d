/*
 * Lists the player's current playlist, scrolls to the playing track and lets a tap skip playback
 * to another row. onCreate registers the row-update receiver before any early exit, then reads the
 * playlist from the player engine. It finishes when there is no playlist or no selected track, and
 * otherwise fills the adapter in playlist order. A tap sends ACTION_SKIP_TO with the row index to
 * MyPlayerService and closes the screen. While open, each ACTION_UPDATE_PLAYING_ROW broadcast
 * re-reads the selected index, updates the title and scroll position, and rebinds the rows.
 */
package mp3.songsapp.music.downloader.layout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mp3.songsapp.music.downloader.adapter.TracksListAdapter;
import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.player_music.MyPlaylist;

import lanreria.bvaia.bwrys.R;

public class TracksListActivity extends Activity {

	private static final String TAG = "ListTracksActivity";
	private TextView mTitle;
	private ListView mList;
	private ArrayAdapter<Track> adapter;
	private TextView mClose;
	/**
	 * Mirrors the playlist's selected index; the onItemClick parameter of the same name shadows
	 * it, so the click handler uses the tapped row instead.
	 */
	private int position; /* current of list */

	private IntentFilter mBroadcastFilter = new IntentFilter(
			Constant.ACTION_UPDATE_PLAYING_ROW);
	/**
	 * Runs on the main thread for each matching broadcast while registered, between onCreate and
	 * onDestroy.
	 */
	private BroadcastReceiver mOnResponseRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");

			MyPlaylist pl = MyApp.getInstance().getPlayerEngine().getPlaylist();
			// adapter is null while an early finish() in onCreate waits for onDestroy.
			if (pl == null || adapter == null) {
				return;
			}

			position = pl.getSelectedIndex();
			mTitle.setText(pl.getSelectedTrack().getName());
			mList.setSelection(position);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		// Always paired with the register call in onCreate, which runs before any early finish.
		// Unregistering a receiver that was never registered would throw IllegalArgumentException.
		unregisterReceiver(mOnResponseRequest);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tracks_list);

		// Registered first, ahead of the null checks, so that every path through onCreate leaves a
		// receiver for onDestroy to remove.
		registerReceiver(mOnResponseRequest, mBroadcastFilter);

		MyPlaylist pl = MyApp.getInstance().getPlayerEngine().getPlaylist();
		if (pl == null) {
			finish();
			return;
		}

		Track track = pl.getSelectedTrack();
		if (track == null) {
			finish();
			return;
		}

		position = pl.getSelectedIndex();

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setBackgroundColor(MyTheme.currentColor);
		mTitle.setText(track.getName());
		mList = (ListView) findViewById(R.id.list);
		mClose = (TextView) findViewById(R.id.close);
		mClose.setTextColor(MyTheme.currentColor);

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		adapter = new TracksListAdapter(this);
		// Rows are added in the playlist's own order, so a row's list position equals its playlist
		// index.
		for (Track _track : pl.getPlaylistCopy()) {
			adapter.add(_track);
		}

		mList.setAdapter(adapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The index sent is the tapped row, which matches the playlist index because of
				// the fill order above. The service does the skip; this screen just closes.
				startService(new Intent(TracksListActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_SKIP_TO).putExtra(
								Constant.EXTRA_INDEX, position));

				finish();
			}
		});

		// Scrolls so the currently selected track's row is shown at the top of the list.
		mList.setSelection(position);
	}
}
