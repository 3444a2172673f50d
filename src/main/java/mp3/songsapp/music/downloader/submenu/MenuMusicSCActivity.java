/*
 * Menu for one track opened with a Track parcel, an optional playlist name and a favorite flag.
 * onCreate labels the favorite entry and hides download when it does not apply; onClick performs
 * one action and closes. Favorite and playlist changes update both MySql and the favorite map in
 * MyApp, then broadcast so the favorites page reloads. The playlist entry keeps the menu open
 * behind a dialog until a playlist is chosen.
 */
package mp3.songsapp.music.downloader.submenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.BaseActivity;
import mp3.songsapp.music.downloader.base.NewWindowActivity;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.download.DownloadManager;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;

import lanreria.bvaia.bwrys.R;

/**
 * Menu of one track: favorites, playlist, download, artist and genre pages, share.
 */
public class MenuMusicSCActivity extends BaseActivity implements View.OnClickListener {

	private MyApp mApp;
	private Track mTrack;
	private boolean mIsFavorite;
	private String mPlaylistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu_music);
		// Reads the stored download flag that getDownloadable returns.
		super.onCreate(savedInstanceState);
		mApp = MyApp.getInstance();

		Intent intent = getIntent();
		// The intent must carry the track, since every view set-up below dereferences it.
		mTrack = intent.getParcelableExtra(Constant.EXTRA_TRACK_PARCELABLE);
		mPlaylistName = intent.getStringExtra(Constant.EXTRA_PLAYLIST_NAME);
		// The extra can only force true; when it is absent or false, the app's favorite map
		// decides.
		mIsFavorite = intent.getBooleanExtra(Constant.EXTRA_IS_FAVORITE, false) || mApp.isFavorite(mTrack);

		TextView title = (TextView) findViewById(R.id.title);
		title.setBackgroundColor(MyTheme.currentColor);
		title.setText(mTrack.getName());

		TextView favorite = (TextView) findViewById(R.id.actionFavorite);
		favorite.setText(mIsFavorite ? R.string.menu_remove_favorite : R.string.menu_add_favorite);

		View download = findViewById(R.id.actionDownload);
		// Shown only when the track allows download and is not yet downloaded; a downloaded track
		// hides it.
		download.setVisibility(mTrack.getDownloadable() && !mTrack.isDownloaded() ? View.VISIBLE : View.GONE);

		favorite.setOnClickListener(this);
		download.setOnClickListener(this);
		findViewById(R.id.actionPlaylist).setOnClickListener(this);
		findViewById(R.id.actionArtist).setOnClickListener(this);
		findViewById(R.id.actionGenre).setOnClickListener(this);
		findViewById(R.id.actionShare).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionFavorite:
			// Toggles from the state read in onCreate; each branch changes the database and the
			// MyApp map together so they stay in step.
			if (mIsFavorite) {
				MySql.removeFromFavorite(this, mTrack);
				mApp.removeFromFavoriteMap(mTrack);
			} else {
				MySql.addToFavorite(this, mTrack);
				mApp.addToFavoriteMap(mTrack);
			}
			sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
			break;
		case R.id.actionPlaylist:
			showPlaylistDialog();
			// The menu stays until a playlist is picked.
			return;
		case R.id.actionDownload:
			// Hands the track to the download manager singleton; the menu closes at once.
			DownloadManager.getInstance().process(mTrack);
			break;
		case R.id.actionArtist:
			startPage(Constant.Pages.SC_ARTIST);
			break;
		case R.id.actionGenre:
			startPage(Constant.Pages.SC_GENRE);
			break;
		case R.id.actionShare:
			// The share text is the track's link, with its name as subject.
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, mTrack.getName())
					.putExtra(Intent.EXTRA_TEXT, mTrack.getLink());
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			break;
		default:
			break;
		}
		// Reached by every case except the playlist one, including close and unknown ids.
		finish();
	}

	private void startPage(Constant.Pages page) {
		// With FLAG_ACTIVITY_CLEAR_TOP an existing NewWindowActivity in the task is brought back
		// with the activities above it closed. The cast selects the Parcelable overload of
		// putExtra.
		startActivity(new Intent(this, NewWindowActivity.class)
				.putExtra(Constant.EXTRA_PAGE, page)
				.putExtra(Constant.EXTRA_TRACK, (Parcelable) mTrack)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Picks a playlist from the list, or takes a new name typed in the field.
	 */
	private void showPlaylistDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_playlist, null);
		final EditText name = (EditText) view.findViewById(R.id.playlistName);
		ListView list = (ListView) view.findViewById(R.id.playlists);

		ArrayList<String> playlists = MySql.getPlaylists(this);
		// The playlist the track was opened from is not offered again.
		playlists.remove(mPlaylistName);
		// Lists the remaining playlist names as plain one-line rows.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, playlists));

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.menu_move_to_playlist)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The OK button uses only the typed name; blank input does nothing, and
						// the menu stays open.
						String playlist = name.getText().toString().trim();
						if (!TextUtils.isEmpty(playlist)) {
							moveToPlaylist(playlist);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();

		// A list tap is not a dialog button, so the dialog must be dismissed here by hand.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				moveToPlaylist((String) parent.getItemAtPosition(position));
			}
		});
		dialog.show();
	}

	private void moveToPlaylist(String playlist) {
		MySql.moveToPlaylist(this, mTrack, playlist);
		// The moved track also counts as a favorite in the in-memory map.
		mApp.addToFavoriteMap(mTrack);
		sendBroadcast(new Intent(Constant.ACTION_UPDATE_MAIN_FAVORITE));
		// Closes the menu only after a playlist was really chosen.
		finish();
	}
}
