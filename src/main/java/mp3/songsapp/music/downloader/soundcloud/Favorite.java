/*
 * Lists favorite tracks from the favorite table: either all of them, ordered by position, or those
 * of one named playlist, ordered by their place in it. createInstance stores the playlist id and
 * name in arguments that onCreate reads back. onCreateView inflates the layout and calls initList,
 * which binds a FavoriteAdapter given the playlist name, adds a name filter that re-queries the
 * provider, and restarts the loader built by getCursorLoader. Tapping a row converts the cursor
 * into Track objects and passes them, with the tapped position, to runPlayer.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import java.util.ArrayList;

import mp3.songsapp.music.downloader.adapter.FavoriteAdapter;
import mp3.songsapp.music.downloader.base.DBFragment;
import mp3.songsapp.music.downloader.db.MyProvider;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;

import lanreria.bvaia.bwrys.R;

public class Favorite extends  DBFragment {
    /**
     * Hash of a fixed string that differs from the download page's, so each page restarts its own
     * loader.
     */
    protected static int LOADER_ID = "Favorite".hashCode();
    protected AbsListView grid;
    protected ArrayList<Track> listTracks;

    /**
     * Both come from the arguments bundle; the name selects rows in every query here and is passed
     * to the adapter.
     */
    private String mPlaylistId, mPlaylistName;

    public static Favorite createInstance(String playlistId, String playlistName) {
        Favorite frag = new Favorite();

        Bundle b = new Bundle();
        b.putString(Constant.EXTRA_PLAYLIST_ID, playlistId);
        b.putString(Constant.EXTRA_PLAYLIST_NAME, playlistName);

        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            mPlaylistId = arg.getString(Constant.EXTRA_PLAYLIST_ID);
            mPlaylistName = arg.getString(Constant.EXTRA_PLAYLIST_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        grid = (AbsListView) rootView.findViewById(R.id.grid);

        initList();

        return rootView;
    }

    protected void initList() {

        String[] uiBindFrom = { "track_name", "genre", "artist_name" };
        int[] uiBindTo = { R.id.title, R.id.desc, R.id.desc2 };

        // Receives the playlist name, which is null when the page was created without one.
        mAdapter = new FavoriteAdapter(getActivity(), uiBindFrom, uiBindTo, true, false, mPlaylistName, grid);

        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {

                String partialItemName = null;
                if (constraint != null) {
                    partialItemName = constraint.toString();
                }

                return getNames(partialItemName);
            }

        });

        grid.setAdapter(mAdapter);
        grid.setTextFilterEnabled(true);

        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the cursor moved to the tapped row; getTracks rewinds it and reads
                // every row, so position still points at the tapped track in the list.
                Cursor cursor = (Cursor)parent.getItemAtPosition(position);

                ArrayList<Track> tracks = getTracks(cursor);

                runPlayer(tracks, position);

            }
        });
    }

    /**
     * One Track per row, in cursor order; unlike the download page it does not set the downloaded
     * flag. A null or empty cursor gives an empty list, which is also stored in listTracks.
     */
    protected ArrayList<Track> getTracks(Cursor cursor) {

        ArrayList<Track> list = new ArrayList<Track>();

        if (cursor != null && cursor.moveToFirst()) {
            do {

                Track track = new Track();

                String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
                String trackName = cursor.getString(cursor.getColumnIndex("track_name"));

                String albumName = cursor.getString(cursor.getColumnIndex("album_name"));
                String artistName = cursor.getString(cursor.getColumnIndex("artist_name"));

                String albumId = cursor.getString(cursor.getColumnIndex("album_id"));
                String artistId = cursor.getString(cursor.getColumnIndex("artist_id"));

                String stream = cursor.getString(cursor.getColumnIndex("stream"));
                String genre = cursor.getString(cursor.getColumnIndex("genre"));
                String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
                String duration = cursor.getString(cursor.getColumnIndex("track_duration"));

                String type = cursor.getString(cursor.getColumnIndex("type"));

                track.setId(trackId);
                track.setAlbumId(albumId);
                track.setArtistId(artistId);
                track.setName(trackName);
                track.setAlbumName(albumName);
                track.setArtworkUrl(artwork);
                track.setArtistName(artistName);
                track.setStreamUrl(stream);
                track.setDuration(duration);
                track.setStreamUrl(stream);
                track.setType(type);
                track.setArtworkUrl(artwork);

                track.setGenre(genre);

                list.add(track);

            } while (cursor.moveToNext());
        }

        listTracks = list;
        return list;
    }

    Cursor getNames(String partialName) {

        // Without a playlist name, filtering searches all favorites in their overall position
        // order.
        String sort = "position";
        String selection = "track_name LIKE ?";
        String[] arg = { "%" + partialName + "%" };

        if (!TextUtils.isEmpty(mPlaylistName)) {
            // The same order as the loader: position_playlist within one playlist.
            sort = "position_playlist";
            selection += " AND playlist_name = ?";
            // The exact playlist name is bound after the name pattern, matching the order of the
            // placeholders.
            arg = new String[] { "%" + partialName + "%", mPlaylistName };
        }

        return getActivity().getContentResolver().query(MyProvider.FAVORITE_URI, null, selection, arg, sort);
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {

        String sort = "position";

        // load data
        String selection = null;
        String[] arg = null;

        // An empty or missing name loads every favorite; a name such as "Road" loads only rows
        // whose playlist_name is "Road", ordered by position_playlist.
        if (!TextUtils.isEmpty(mPlaylistName)) {
            sort = "position_playlist";
            selection = "playlist_name = ?";
            arg = new String[] { mPlaylistName };
        }
        return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null, selection, arg, sort);
    }

    /**
     * Lets hosting code learn which playlist this page shows; it is null when none was given.
     */
    public String getPlaylistName() {
        return mPlaylistName;
    }
}
