/*
 * Builds SoundCloud track-list URLs and turns the JSON reply into Track objects. Each public
 * getter starts a Uri.Builder from tracksUri, which adds the base URL, client id, limit and
 * offset, then adds its own filters. It passes the finished URL string to requestTracks, which
 * downloads the body with HttpURLConnection and hands the array to parseTracks. The single object
 * lives in the static instance field, which init must fill before any getter is used.
 */
package mp3.songsapp.music.downloader.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mp3.songsapp.music.downloader.AppSettings;
import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.MediaType;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.soundcloud.MainSC;

/**
 * SoundCloud v1 track lists. Every call returns the page as Tracks, or null when the request or
 * the parsing fails.
 */
public class SCAPI {

	private static final String TAG = "SCAPI";

	private static final String API_URL = "https://api.soundcloud.com";

	/** SearchSC asks for one load of up to this many tracks. */
	private static final int SEARCH_LIMIT = 1000;

	/**
	 * Stays null until init runs.
	 */
	public static SCAPI instance;

	private SCAPI() {
	}

	public static void init(final Context context) {

		instance = new SCAPI();
	}

	/**
	 * Read on every request, so a run can point the app at another server after start.
	 */
	private String getBaseUrl() {

		// The system property sc.api.url replaces API_URL whenever it is set.
		return System.getProperty("sc.api.url", API_URL);
	}

	private Uri.Builder tracksUri(final String path, final int offset, final int limit) {

		// The path is joined directly onto the base, so it must begin with "/". For example,
		// ("/tracks", 40, 20) yields "/tracks?client_id=…&limit=20&offset=40" under the base URL.
		return Uri.parse(getBaseUrl() + path).buildUpon()
				.appendQueryParameter("client_id", AppSettings.CLIENT_ID_SOUNDCLOUD)
				.appendQueryParameter("limit", String.valueOf(limit))
				.appendQueryParameter("offset", String.valueOf(offset));
	}

	private static void appendGenre(final Uri.Builder builder, final String genre) {

		// "---" is the spinners' "any genre" entry.
		if (!TextUtils.isEmpty(genre) && !"---".equals(genre)) {
			builder.appendQueryParameter("genres", genre);
		}
	}

	public ArrayList<Track> getTracks(final int offset) {

		final Uri.Builder builder = tracksUri("/tracks", offset, MySettings.ITEMS_COUNT);
		// The order comes from MainSC's static sort string. When that string is null or empty, the
		// parameter is left out and the server's default order applies.
		final String order = MainSC.sSortString;
		if (!TextUtils.isEmpty(order)) {
			builder.appendQueryParameter("order", order);
		}
		return requestTracks(builder.build().toString());
	}

	public ArrayList<Track> getGenreTracks(final int offset, final String genre) {

		final Uri.Builder builder = tracksUri("/tracks", offset, MySettings.ITEMS_COUNT);
		appendGenre(builder, genre);
		return requestTracks(builder.build().toString());
	}

	public ArrayList<Track> getArtistTracks(final int offset, final String artistId) {

		// The artist id goes into the path rather than a query parameter, so it is encoded here;
		// appendQueryParameter already encodes the values it adds.
		return requestTracks(tracksUri("/users/" + Uri.encode(artistId) + "/tracks", offset, MySettings.ITEMS_COUNT)
				.build().toString());
	}

	public ArrayList<Track> getSearchTracks(final int offset, final String query, final String genre) {

		// A search asks for SEARCH_LIMIT items instead of ITEMS_COUNT, but it still passes the
		// caller's offset.
		final Uri.Builder builder = tracksUri("/tracks", offset, SEARCH_LIMIT);
		builder.appendQueryParameter("q", query);
		appendGenre(builder, genre);
		return requestTracks(builder.build().toString());
	}

	private ArrayList<Track> requestTracks(final String url) {

		Log.i(TAG, url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives null, just as a failure does.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final InputStream in = connection.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int count;
			// Copies the body in chunks of up to 4096 bytes until read returns -1 at the end of
			// the stream.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// The body is decoded as UTF-8 and must be a JSON array at the top level. Any other
			// shape throws, and the catch below turns that into null.
			return parseTracks(new JSONArray(out.toString("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every exit, including the early return for a non-200 status.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private ArrayList<Track> parseTracks(final JSONArray array) throws Exception {

		final ArrayList<Track> tracks = new ArrayList<Track>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject item = array.getJSONObject(i);
			final Track track = new Track();
			track.setType(MediaType.SOUND_CLOUD.name());
			// The id and title use JSONObject.optString, which gives "" for a missing field. The
			// other text fields use the local helper, which gives null.
			track.setId(item.optString(Constant.Names.ID));
			track.setName(item.optString(Constant.Names.TITLE));
			// SoundCloud counts milliseconds; the app counts seconds.
			track.setDuration(String.valueOf(item.optLong(Constant.Names.DURATION) / 1000));
			track.setGenre(optString(item, Constant.Names.GENRE));
			track.setArtworkUrl(optString(item, Constant.Names.ARTWORK_URL));
			final String stream = optString(item, Constant.Names.STREAM_URL);
			if (stream != null) {
				// The separator depends on whether the URL already has a query: "…/stream" becomes
				// "…/stream?client_id=…", and "…/stream?a=1" becomes "…/stream?a=1&client_id=…".
				track.setStreamUrl(stream + (stream.contains("?") ? "&" : "?") + "client_id="
						+ AppSettings.CLIENT_ID_SOUNDCLOUD);
			}
			track.setDownloadUrl(optString(item, Constant.Names.DOWNLOAD_URL));
			track.setDownloadable(item.optBoolean(Constant.Names.DOWNLOADABLE));
			track.setOriginalFormat(optString(item, Constant.Names.ORIGINAL_FORMAT));
			track.setLink(optString(item, Constant.Names.PERMALINK_URL));
			final JSONObject user = item.optJSONObject("user");
			// Without a user object, the artist id and name keep the values a new Track starts
			// with.
			if (user != null) {
				track.setArtistId(user.optString(Constant.Names.ID));
				track.setArtistName(optString(user, "username"));
			}
			tracks.add(track);
		}
		return tracks;
	}

	/**
	 * JSON null and a missing field both give null, not the text "null".
	 */
	private static String optString(final JSONObject item, final String name) {

		return item.isNull(name) ? null : item.optString(name);
	}
}
