/*
 * Collects the shared string keys and codes the app's parts agree on. These are service and
 * broadcast action names, intent extra keys, request codes, preference keys, data field names and
 * a page enum. Senders and receivers must use the same constant. TracksListActivity, for example,
 * registers for ACTION_UPDATE_PLAYING_ROW and starts MyPlayerService with ACTION_SKIP_TO and
 * EXTRA_INDEX. Changing a value breaks every match on the old string, and for preference keys it
 * orphans values that are already stored.
 */
package mp3.songsapp.music.downloader.model;

/**
 * Holds only static constants and one nested class and one nested enum; nothing here has state.
 */
public class Constant {
	
	//last downloaded albums
	public static final String DOWNLOADED_ALBUM_NAME = "downloaded music from soundcloud";
	
	//TAGS for playlist entry
	public static final String CHECKBOX_FILENAME="CHECKBOX_FILENAME";
	
	//player actions
	public static final String ACTION_STOP = "mp3.songsapp.music.downloader.player.stop",
    ACTION_PLAY = "mp3.songsapp.music.downloader.player.play",
    ACTION_TOGGLE_PLAYBACK = "mp3.songsapp.music.downloader.player.toggle_play",
    ACTION_PAUSE = "mp3.songsapp.music.downloader.player.pause",
    ACTION_NEXT = "mp3.songsapp.music.downloader.player.next",
    ACTION_PREV = "mp3.songsapp.music.downloader.player.prev",
    ACTION_SHUFFLE = "mp3.songsapp.music.downloader.player.shuffle",
    ACTION_REPEAT = "mp3.songsapp.music.downloader.player.repeat",
    ACTION_SKIP_TO = "mp3.songsapp.music.downloader.player.skip_to",
	ACTION_UPDATE_PLAYING_ROW = "mp3.songsapp.music.downloader.ACTION_UPDATE_PLAYING_ROW",
    ACTION_UPDATE_PLAYER_BAR = "mp3.songsapp.music.downloader.ACTION_UPDATE_PLAYER_BAR",    
    ACTION_CLOSE_NOTIFICATION = "mp3.songsapp.music.downloader.player.CLOSE_NOTIFICATION",
    ACTION_SWITCH_TABS = "mp3.songsapp.music.downloader.ACTION_SWITCH_TABS",
    ACTION_NEXT_SONG_AUTOPLAY = "mp3.songsapp.music.downloader.player.NEXT_SONG_AUTOPLAY",
    ACTION_UPDATE_MAIN_FAVORITE = "ACTION_UPDATE_MAIN_FAVORITE";
	
	
	/**
	 * Keys for Intent extras, matched by exact string. EXTRA_QUERY's value ends with a space, so
	 * code must use the constant rather than typing the literal, or the lookup misses.
	 */
	public static final String EXTRA_TRACK = "EXTRA_TRACK",
			EXTRA_PLAYLIST_ID = "EXTRA_PLAYLIST_ID",
			EXTRA_PLAYLIST_NAME = "EXTRA_PLAYLIST_NAME",
			EXTRA_GENRE = "EXTRA_GENRE",
			EXTRA_GENRE_ID = "EXTRA_GENRE_ID",
			EXTRA_ACTION = "EXTRA_ACTION",
			EXTRA_QUERY = "EXTRA_QUERY ",
			EXTRA_TYPE = "EXTRA_TYPE",
			EXTRA_ALBUM_TITLE = "EXTRA_ALBUM_TITLE",
			EXTRA_ARTIST_NAME = "EXTRA_ARTIST_NAME",
			EXTRA_ARTIST_ID = "EXTRA_ARTIST_ID",
			EXTRA_POSITION = "EXTRA_POSITION",
			EXTRA_SORT = "EXTRA_SORT",
			EXTRA_PAGE = "EXTRA_PAGE",
			EXTRA_TRACK_IMAGE = "EXTRA_TRACK_IMAGE",
			EXTRA_PHOTOS = "EXTRA_PHOTOS",
			EXTRA_IS_FAVORITE = "EXTRA_IS_FAVORITE",
			EXTRA_TRACK_PARCELABLE = "EXTRA_TRACK_PARCELABLE",
			EXTRA_PLAYLIST = "EXTRA_PLAYLIST",
			EXTRA_MUSIC_TYPE = "EXTRA_MUSIC_TYPE",
			EXTRA_INDEX = "EXTRA_INDEX";
	
	//special codes
	public static final int REQUEST_VOICE_SEARCH = 10,
			REQUEST_MOVE_TO_PLAYLIST = 20,
			REQUEST_SEARCH = 30;
	
	//preference
	public static final String  SELECTED_PAGE = "SELECTED_PAGE",
			SPINNER_POSITION_FAVORITE="SPINNER_POSITION_FAVORITE",
			SPINNER_POSITION_SEARCH="SPINNER_POSITION_SEARCH",
			SPINNER_POSITION_SORT_SC="SPINNER_POSITION_SORT_SC",
			SPINNER_POSITION_SORT_MEDIA="SPINNER_POSITION_SORT_MEDIA",
			SPINNER_SEARCH_GENRE_SC="SPINNER_SEARCH_GENRE_SC",
			SEARCH_LAST_QUERY="SEARCH_LAST_QUERY",
			SPINNER_POSITION_TYPE_FAVORITE_INT = "SPINNER_POSITION_TYPE_FAVORITE_INT",
			SPINNER_POSITION_TYPE_SC = "SPINNER_POSITION_TYPE_SC",
			SORT_SC_STRING = "SORT_SC_STRING",
			SORT_MEDIA_STRING = "SORT_MEDIA_STRING",
			SPINNER_POSITION_TYPE_MUSIC = "SPINNER_POSITION_TYPE_MUSIC",
			SPINNER_POSITION_TYPE_MUSIC_SC = "SPINNER_POSITION_TYPE_MUSIC_SC",
			SORT_JAMENDO_STRING = "SORT_JAMENDO_STRING",
			SPINNER_POSITION_TYPE_MUSIC_JAM = "SPINNER_POSITION_TYPE_MUSIC_JAM";
	
	/**
	 * IMAGE, ALBUM_ID, ALBUM_NAME, ARTIST_ID, ARTIST_NAME, ID and NAME have the same values as the
	 * matching fields in Names, so either reference gives the same key.
	 */
	public static final String IMAGE = "image",
						ALBUM_ID="album_id",
						ALBUM_NAME="album_name",
						ARTIST_ID="artist_id",
						ARTIST_NAME="artist_name",
						ID="id",	
						NAME="name",
						RELEASEDATE="releasedate",
						JOINDATE = "joindate",
						SEARCH_TYPE = "search_type";
	
	/**
	 * Groups field-name keys under their own namespace, with the inline comments marking which
	 * source each block belongs to.
	 */
	public static class Names{
		/**
		 * Keys are matched as exact strings, so a spelling change here must agree with the data
		 * that carries those names.
		 */
		public static final String IMAGE = "image",
				ORIGINAL_FORMAT="original_format",
				DOWNLOAD_URL="download_url",
				DOWNLOADABLE="downloadable",
				TITLE="title",
				ALBUM_ID="album_id",
				ALBUM_NAME="album_name",
				ALBUM_IMAGE="album_image",
				ARTIST_ID="artist_id",
				ARTIST_NAME="artist_name",
				ARTWORK_URL="artwork_url",
				DURATION="duration",
				ID="id",	
				NAME="name",
				
				//media stores
				STATUS="status",
				HEADERS="headers",
				RESULTS="results",
				STREAM_URL="stream_url",
				ERROR_MESSAGE = "error_message",
				AUDIO = "audio",
				PERMALINK_URL = "permalink_url",
				GENRE = "genre",
				
				
				//jamendo
				TRACKS="tracks",
				TRACK_ID = "track_id",
				TRACK_DURATION = "track_duration",
				TRACK_TITLE = "track_title",
				TRACK_GENRES = "track_genres",
				TRACK_FILE = "track_file",
				TRACK_URL = "track_url",
				TRACK_IMAGE_FILE = "track_image_file",
				GENRE_ID = "genre_id",
				GENRE_TITLE = "genre_title";
		
	}
	
	/**
	 * Declaration order fixes each constant's ordinal() and the order of values(). Inserting or
	 * reordering constants changes both.
	 */
	public static enum Pages{
		FAVORITE,
		FAVORITE_ALL,
		SEARCH_MEDIA,
		IMAGES_ALBUM, SC_GENRE, SC_ARTIST, SC_SONGS, SC_GENRES
	}
}
