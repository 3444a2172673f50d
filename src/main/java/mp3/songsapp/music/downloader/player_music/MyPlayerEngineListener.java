package mp3.songsapp.music.downloader.player_music;

import mp3.songsapp.music.downloader.model.Track;

/**
 * Callbacks of MyPlayerEngine. Implemented by the player bar (PlayerActivity) and by
 * MyPlayerService, which forwards each event to the app-wide listener.
 */
public interface MyPlayerEngineListener {

	/**
	 * Called before playback starts or resumes.
	 * 
	 * @return false to keep the engine from playing
	 */
	public boolean onTrackStart();

	/** A new track was taken for playing. */
	public void onTrackChanged(Track track);

	/** Played time of the current track, in seconds, once a second while playing. */
	public void onTrackProgress(int seconds);

	/** Buffered part of the current stream, in percent. */
	public void onTrackBuffering(int percent);

	/**
	 * Playback of the current track has stopped.
	 */
	public void onTrackStop();

	/**
	 * Playback is paused; onTrackStart is asked again before it resumes.
	 */
	public void onTrackPause();

	/** The stream could not be prepared or played. */
	public void onTrackStreamError();
}
