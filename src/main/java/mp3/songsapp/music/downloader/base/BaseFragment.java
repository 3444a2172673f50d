package mp3.songsapp.music.downloader.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.player_music.MyPlaylist;

import lanreria.bvaia.bwrys.R;

/**
 * Base of the app's fragments: page changes, the artist and genre windows, and playing a list.
 */
public abstract class BaseFragment extends Fragment {
	public static final String TAG = "BaseFragment";

	/**
	 * Replaces the whole page in R.id.main; MainBase swaps its inner container instead.
	 */
	protected void changePage(Fragment fragment) {
		// A null page is ignored and the current page stays.
		if (fragment != null) {
			getFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
		}
	}

	protected void startPage(Constant.Pages page, Track track) {
		// If a NewWindowActivity is already in the task, the screens above it are closed rather
		// than stacked.
		startActivity(new Intent(getActivity(), NewWindowActivity.class)
				.putExtra(Constant.EXTRA_PAGE, page)
				.putExtra(Constant.EXTRA_TRACK, (Parcelable) track)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Plays the given list from the tapped row: the list becomes the engine's playlist and the
	 * player service is told to play.
	 */
	protected void runPlayer(ArrayList<Track> tracks, int position) {
		MyPlaylist playlist = new MyPlaylist();
		playlist.addTracks(tracks);
		playlist.select(position);
		// openPlaylist stops whatever was playing, so ACTION_PLAY starts the selected track from
		// its start.
		MyApp.getInstance().getPlayerEngine().openPlaylist(playlist);
		getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
				.setAction(Constant.ACTION_PLAY));
	}
}
