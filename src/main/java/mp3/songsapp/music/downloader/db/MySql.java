package mp3.songsapp.music.downloader.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import mp3.songsapp.music.downloader.model.Track;

/**
 * Static helpers over MyProvider for favorites, playlists and downloads.
 */
public class MySql {

    /**
     * Writes each row's place in the given order: position for all favorites, position_playlist
     * when a playlist is named.
     */
    public static void setNewPosition(Context ctx, LinkedList<String> ids, String playlistName) {
        // A null or empty playlist name orders all favorites; a named playlist orders only its own
        // places.
        String column = TextUtils.isEmpty(playlistName) ? "position" : "position_playlist";
        ContentResolver cr = ctx.getContentResolver();
        // Places are 0-based in the order of ids, e.g. [c, a, b] gives c=0, a=1, b=2.
        int position = 0;
        for (String id : ids) {
            ContentValues cv = new ContentValues();
            cv.put(column, position++);
            // Each id is a separate update. An id with no row changes nothing, but its number is
            // still used up.
            cr.update(MyProvider.FAVORITE_URI, cv, "_id = ?", new String[] { id });
        }
    }

    /**
     * stream is passed in separately: the stream URL for favorites, the file path for downloads.
     */
    private static ContentValues getTrackValues(Track track, String stream) {
        ContentValues cv = new ContentValues();
        cv.put("track_id", track.getId());
        cv.put("track_name", track.getName());
        cv.put("track_duration", track.getDuration());
        cv.put("stream", stream);
        cv.put("genre", track.getGenre());
        cv.put("link", track.getLink());
        cv.put("type", track.getType());
        cv.put("album_id", track.getAlbumId());
        cv.put("album_name", track.getAlbumName());
        cv.put("artwork", track.getArtworkUrl());
        cv.put("artist_name", track.getArtistName());
        cv.put("artist_id", track.getArtistId());
        return cv;
    }

    public static void addToFavorite(Context ctx, Track track) {
        ctx.getContentResolver().insert(MyProvider.FAVORITE_URI, getTrackValues(track, track.getStreamUrl()));
    }

    public static void removeFromFavorite(Context ctx, Track track) {
        // Every favorite row with this track_id goes, together with its playlist place.
        ctx.getContentResolver().delete(MyProvider.FAVORITE_URI, "track_id = ?", new String[] { track.getId() });
    }

    /**
     * Puts the track into the playlist, creating the playlist's row when new and adding the track
     * to favorites when it is not there yet.
     */
    public static void moveToPlaylist(Context ctx, Track track, String playlistName) {
        ContentResolver cr = ctx.getContentResolver();
        ContentValues playlist = new ContentValues();
        playlist.put("playlist_name", playlistName);
        // playlist_name is UNIQUE, so an existing playlist is not inserted twice.
        cr.insert(MyProvider.PLAYLIST_URI, playlist);

        ContentValues cv = new ContentValues();
        cv.put("playlist_name", playlistName);
        // update returns the number of rows changed, and 0 means the track is not a favorite yet.
        // The playlist name lives on the favorite row, so a track sits in one playlist at a time.
        if (cr.update(MyProvider.FAVORITE_URI, cv, "track_id = ?", new String[] { track.getId() }) == 0) {
            cv = getTrackValues(track, track.getStreamUrl());
            cv.put("playlist_name", playlistName);
            cr.insert(MyProvider.FAVORITE_URI, cv);
        }
    }

    /**
     * Deletes the playlist; its tracks stay in favorites without a playlist.
     */
    public static void deletePlaylist(Context ctx, String playlistName) {
        ContentResolver cr = ctx.getContentResolver();
        // The playlist row is deleted first; its tracks then lose the name and have
        // position_playlist reset to 0.
        cr.delete(MyProvider.PLAYLIST_URI, "playlist_name = ?", new String[] { playlistName });
        ContentValues cv = new ContentValues();
        cv.putNull("playlist_name");
        cv.put("position_playlist", 0);
        cr.update(MyProvider.FAVORITE_URI, cv, "playlist_name = ?", new String[] { playlistName });
    }

    public static ArrayList<String> getPlaylists(Context ctx) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = ctx.getContentResolver().query(MyProvider.PLAYLIST_URI, new String[] { "playlist_name" }, null, null, null);
        // With no cursor the list comes back empty.
        if (c != null) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            c.close();
        }
        return list;
    }

    /**
     * Adds a Downloaded row whose stream is the saved file's path.
     */
    public static void addToDownload(Context ctx, Track track) {
        ctx.getContentResolver().insert(MyProvider.DOWNLOAD_URI, getTrackValues(track, track.getPath()));
    }
}
