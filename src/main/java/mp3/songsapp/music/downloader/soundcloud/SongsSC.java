package mp3.songsapp.music.downloader.soundcloud;

import mp3.songsapp.music.downloader.model.Track;

/**
 * The Songs page's list: all tracks in the order MainSC's sort spinner chose, one page at a time.
 */
public class SongsSC extends SCRequestsFragment<Track> {

}
