package mp3.songsapp.music.downloader.player_music;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mp3.songsapp.music.downloader.model.Track;

/**
 * Serializable, so field changes affect saved instances; readObject below rebuilds mPlayOrder when
 * it is absent from the stream.
 */
public class MyPlaylist implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "Playlist";

	public static enum PlaylistPlaybackMode{
		NORMAL, 
		SHUFFLE, 
		REPEAT, 
		SHUFFLE_AND_REPEAT,
	}

	/** Order of playing songs: maps each play position to an index in the track list */
	private ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();

	/* Mode playlist default is NORMAL*/
	private MyPlaylist.PlaylistPlaybackMode mPlaylistPlaybackMode = 
			MyPlaylist.PlaylistPlaybackMode.NORMAL;	

	protected ArrayList<Track> playlist = null;
	/**
	 * Position into mPlayOrder, not into playlist; -1 means nothing selected yet, and
	 * getSelectedIndex turns it into 0 once tracks exist.
	 */
	protected int selected = -1;

	public MyPlaylist() {
		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG,"Playlist constructor start");

		playlist = new ArrayList<Track>();

		/* Complete the mPlayOrder */
		calculateOrder(true);

		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d(TAG,"Playlist constructor stop");
	}

	/**
	 * When true, an unforced selectNext or selectPrev keeps the same position so the current track
	 * plays again.
	 */
	private boolean isRepeatTrack;

	public PlaylistPlaybackMode getPlaylistPlaybackMode(){
		return mPlaylistPlaybackMode;
	}

	/* 
	 * Set mode playback (NORMAL | SHUFFLE | REPEAT | SHUFFLE_AND_REPEAT).
	 */
	public void setPlaylistPlaybackMode(
			MyPlaylist.PlaylistPlaybackMode aPlaylistPlaybackMode) 
	{
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG,"(Set mode) selected = "+selected);
			Log.d(TAG,"Plyback mode set on: "+aPlaylistPlaybackMode);
		}

		boolean forceCalculate = false;

		switch (aPlaylistPlaybackMode) {
		case SHUFFLE:
		case SHUFFLE_AND_REPEAT:

			// Only switching between a shuffle and a non-shuffle family forces a rebuild; SHUFFLE
			// to SHUFFLE_AND_REPEAT keeps the existing order.
			if (mPlaylistPlaybackMode == PlaylistPlaybackMode.NORMAL 
					|| mPlaylistPlaybackMode == PlaylistPlaybackMode.REPEAT)

				forceCalculate = true;
			break;

		case NORMAL:
		case REPEAT:

			if (mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE 
					|| mPlaylistPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT)

				forceCalculate = true;
			break;
		}

		/* New mode selected */
		mPlaylistPlaybackMode = aPlaylistPlaybackMode;

		// Without force this only rebuilds when mPlayOrder is empty.
		calculateOrder(forceCalculate);
	}

	/* Add track in end of list */
	public void addTrack(Track track) {
		playlist.add(track);
		// Appends the new track's own index, so a sequential order stays sequential, e.g. a third
		// track adds 2.
		mPlayOrder.add(size() - 1);
	}

	/* Add tracks to playlist */
	public void addTracks(List<Track> tracks) {
		if (tracks == null) {
			return;
		}
		for (Track track : tracks) {
			addTrack(track);
		}
	}

	public boolean isEmpty() {
		return (playlist.size() == 0);
	}

	/* Select next track in playlist, wrapping around at the end */
	public void selectNext(boolean forced) {

		if (!isEmpty()) {

			if (forced) {
				// Forced steps always advance, even with repeat on.
				selected++;

			} else if (!isRepeatTrack) {

				selected++;

			}

			// Wraps past the end: with 4 tracks, selected 3 becomes 0.
			selected = selected % playlist.size();
			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d("TAG", "Current (next) selected = "+selected);
		}
	}

	/*  Select previous track in playlist, wrapping around at the start */
	public void selectPrev(boolean forced) {

		if (!isEmpty()) {

			if (forced) {
				selected--;

			} else if (!isRepeatTrack) {

				selected--;
			}
			// Wraps before the start: with 4 tracks, selected 0 steps to 3.
			if (selected < 0) {
				selected = playlist.size() - 1;
			}
		}

		if (Log.isLoggable(TAG, Log.DEBUG))
			Log.d("TAG", "Current (prev) selected = "+selected);
	}

	/*  Select the specified track */
	public void select(int index) {

		if (!isEmpty() && index >= 0 && index < playlist.size()) {

			// Converts a track index into its play position; indexOf gives -1 when the index is
			// absent from mPlayOrder.
			selected = mPlayOrder.indexOf(index);
		}
		Log.d("|||", " " + index + " " + playlist.size() + " " + selected);

	}

	/* Get index selected track */
	public int getSelectedIndex() {

		if (isEmpty()) {
			selected = -1;
		}

		if (selected == -1 && !isEmpty()) {
			selected = 0;
		}

		return selected;
	}

	/* Get selected track */
	public Track getSelectedTrack() {
		Track retVal = null;
		int index = getSelectedIndex();

		if (index == -1) {
			return null;

		} else {

			// Maps the play position to the track index in playlist.
			index = mPlayOrder.get(index);

			if (index == -1) {
				return null;
			} else {
				retVal = playlist.get(index);
			}
			return retVal;
		}
	}	

	/* Add track to list (playlist) */
	public void addPlaylistEntry(Track track) {
		if (track == null) {
			return;
		}
		playlist.add(track);
		mPlayOrder.add(size() - 1);
	}

	/* Returns the number of items in list */
	public int size() {
		return (playlist == null ? 0 : playlist.size());
	}

	/* Returns the track at position index in list */
	public Track getTrack(int index) {
		return playlist.get(index);
	}	

	/* Gets array of all tracks (Track) */
	public Track[] getAllTracks() {
		Track[] out = new Track[playlist.size()];
		return playlist.toArray(out);
	}

	/* Gets a list of all tracks (Track) */
	public List<Track> getPlaylistCopy() {
		return new ArrayList<Track>(playlist);
	}

	/* Remove the indicated track from the list (playlist) */
	public void remove(int position) {
		if (playlist == null) {
			return;
		}
		if (position >= playlist.size() || position < 0) {
			return;
		}
		// Keeps selected aligned with the shifted list; removing at or before the selection moves
		// it back one, and removing position 0 while at 0 gives -1, which getSelectedIndex later
		// resets to 0.
		if (selected >= position) {
			selected--;
		}
		playlist.remove(position);
		// Drops the removed track's entry and renumbers the later tracks, so both lists shrink
		// together and every entry still points into playlist.
		mPlayOrder.remove(Integer.valueOf(position));
		for (int i = 0; i < mPlayOrder.size(); i++) {
			if (mPlayOrder.get(i) > position) {
				mPlayOrder.set(i, mPlayOrder.get(i) - 1);
			}
		}
	}

	/* Rebuilds the mPlayOrder list in sequential order when it is empty
	 * or a recalculation is forced
	 */
	private void calculateOrder(boolean forceCalculate) {

		if (!mPlayOrder.isEmpty() && !forceCalculate) {
			return;
		}

		if (!mPlayOrder.isEmpty()) {

			/* Full or partial list will be cleaned */
			mPlayOrder.clear();
		}

		/* We fill the entire list in mPlayOrder by order */
		for (int i = 0; i < size(); i++) {
			// Identity order: play position i plays track i; neither shuffle case reorders it.
			mPlayOrder.add(i, i);
		}

		if (mPlaylistPlaybackMode == null) {
			mPlaylistPlaybackMode = MyPlaylist.PlaylistPlaybackMode.NORMAL;
		}

		switch (mPlaylistPlaybackMode) {

		case SHUFFLE_AND_REPEAT:			
		case SHUFFLE:
			break;
		}
	}

	public boolean isLastTrackOnList() {
		return selected == size() - 1;
	}

	public boolean isLastTrackOnList(boolean notRepeating) {
		// Returns its argument unchanged and ignores the selection.
		return (notRepeating);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (mPlayOrder == null) {
			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG,"mPlayOrder is NULL");

			mPlayOrder = new ArrayList<Integer>();
			calculateOrder(true);
		}
	}

	public void shuffle() {
		// Reorders the tracks themselves, leaving mPlayOrder and selected untouched, so the
		// selected position now points to whatever track moved there.
		Collections.shuffle(playlist);
	}

	public void setRepeat(boolean b) {
		isRepeatTrack = b;
	}
}
