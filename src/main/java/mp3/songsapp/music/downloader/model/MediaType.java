package mp3.songsapp.music.downloader.model;

/**
 * When add new media must be here!
 */
public enum MediaType{
	MEDIA, SOUND_CLOUD
}
