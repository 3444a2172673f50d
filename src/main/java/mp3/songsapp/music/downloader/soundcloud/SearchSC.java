/*
 * Shows SoundCloud search results for a query and optional genre in a list. The constructor forces
 * loading, sets a limit of 1000 and turns pagination off. onCreate reads the query and genre from
 * the arguments set by newInstance, and SCRequestsLoader reads them through the getters for
 * getSearchTracks.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mp3.songsapp.music.downloader.adapter.SCBaseAdapter;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;

public class SearchSC extends SCRequestsFragment<Track> {

	private String mQuery;
	private String mGenre;
	private ListView listView;

	public SearchSC() {

		isForceLoad = true;
		limit = 1000;
		// With pagination off, SCRequestsFragment skips its sort-based trimming of the pagination
		// bar.
		isPagination = false;
	}

	@Override
	public String getQuery() {

		return mQuery;
	}

	public String getGenre() {

		return mGenre;
	}

	public static SearchSC newInstance(final String query, final String genre) {

		final Bundle args = new Bundle();
		// The key's value ends with a space; onCreate reads it through the same constant.
		args.putString(Constant.EXTRA_QUERY, query);
		args.putString(Constant.EXTRA_GENRE, genre);
		final SearchSC fragment = new SearchSC();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		mQuery = args.getString(Constant.EXTRA_QUERY);
		mGenre = args.getString(Constant.EXTRA_GENRE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		final View view = super.onCreateView(inflater, container, savedInstances);

		// Assumes the inherited grid view is a ListView, or this cast throws.
		listView = (ListView) grid;

		// The adapter is created after super.onCreateView, so it replaces whatever the base set
		// up.
		mAdapter = new SCBaseAdapter(getActivity());

		listView.setAdapter(mAdapter);

		return view;
	}

	@Override
	protected void clearAdapter() {

	}
}
