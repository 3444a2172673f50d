/*
 * Fragment for one genre's track list. newInstance stores the genre name in the arguments,
 * onCreate reads it back, and getGenre exposes it.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.os.Bundle;

import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;

/**
 * One genre's tracks, one page at a time.
 */
public class GenreSC extends SCRequestsFragment<Track> {

	private String mGenre;

	/**
	 * The genre travels in the arguments Bundle so a recreated fragment still has it.
	 */
	public static GenreSC newInstance(final String genre) {

		final Bundle args = new Bundle();
		args.putString(Constant.EXTRA_GENRE, genre);
		final GenreSC fragment = new GenreSC();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mGenre = getArguments().getString(Constant.EXTRA_GENRE);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public String getGenre() {

		return mGenre;
	}
}
