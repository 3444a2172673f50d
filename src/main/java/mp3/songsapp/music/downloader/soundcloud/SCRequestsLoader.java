/*
 * Loads one batch of SoundCloud tracks in the background. It picks the SCAPI call by the
 * requesting fragment's exact runtime class and uses that fragment's item count as the offset. Any
 * other class gets null.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import mp3.songsapp.music.downloader.api.SCAPI;

public class SCRequestsLoader<T> extends AsyncTaskLoader<T> {

	private SCRequestsFragment mInstance;
	private Class<?> clz;
	private SCAPI mApiSC;

	public SCRequestsLoader(final Context context,final SCRequestsFragment fragment) {

		super(context);
		mInstance = fragment;
		// The class is captured once in the constructor. Subclasses of the listed fragments match
		// no branch.
		clz = fragment.getClass();
		mApiSC = SCAPI.instance;
	}

	@Override
	public T loadInBackground() {

		T result = null;

		final int offset = mInstance.getCountItems();
		Log.i("|||","OFFSET "+offset);
		if (clz == SongsSC.class) {

			// Unchecked cast: the caller's T must match what SCAPI returns.
			result = (T) mApiSC.getTracks(offset);

		} else if (clz == ByArtistSC.class) {

			result = (T) mApiSC.getArtistTracks(offset, mInstance.getIds());

		} else if (clz == GenreSC.class) {

			final GenreSC cur = (GenreSC) mInstance;
			result = (T) mApiSC.getGenreTracks(offset, cur.getGenre());

		} else if (clz == SearchSC.class) {

			final SearchSC search = (SearchSC) mInstance;
			final String query = search.getQuery();
			final String genre = search.getGenre();
			result = (T) mApiSC.getSearchTracks(offset, query, genre);
		}
		return result;
	}
}
