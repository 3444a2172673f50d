/*
 * Fragment for one artist's track list. newInstance puts the artist id in the arguments Bundle,
 * onCreate copies it into mArtistId, and getIds hands that id to the SCRequestsFragment base.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.os.Bundle;

import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;

/**
 * One artist's tracks, one page at a time; getIds gives the artist's SoundCloud user id.
 */
public class ByArtistSC extends SCRequestsFragment<Track> {

	private String mArtistId;

	/**
	 * Passing the id through the arguments Bundle, not a constructor, lets it survive when the
	 * system recreates the fragment.
	 */
	public static ByArtistSC newInstance(final String artistId) {

		final Bundle args = new Bundle();
		args.putString(Constant.EXTRA_ARTIST_ID, artistId);
		final ByArtistSC fragment = new ByArtistSC();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Needs arguments set by newInstance; a fragment built any other way has none, and this
		// call dereferences them.
		mArtistId = getArguments().getString(Constant.EXTRA_ARTIST_ID);
	}

	@Override
	public String getIds() {

		return mArtistId;
	}
}
