/*
 * Shows downloaded tracks from the download table, newest first, optionally limited to one genre,
 * in a list or grid backed by a FavoriteAdapter. onCreate reads the genre from arguments set by
 * createInstance. onCreateView inflates the layout and calls initList, which binds the adapter,
 * hooks a text filter that re-queries by name, and restarts the loader whose cursor comes from
 * getCursorLoader. A tap turns the whole cursor into Track objects and hands them, with the tapped
 * position, to runPlayer.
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

public class Download extends DBFragment {

    /**
     * Derived from a fixed string, so every instance uses the same id, and restarting with it
     * replaces this page's earlier loader.
     */
    protected static int LOADER_ID = "Download".hashCode();

    protected AbsListView grid;
    protected ArrayList<Track> listTracks;

    private String mGenre;

    /**
     * The genre travels in the arguments bundle, so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static Download createInstance(String genre) {

        Download frag = new Download();

        Bundle b = new Bundle();
        b.putString(Constant.EXTRA_GENRE, genre);

        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            mGenre = arg.getString(Constant.EXTRA_GENRE);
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

        mAdapter = new FavoriteAdapter(getActivity(), uiBindFrom, uiBindTo, false, true, "", grid);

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

        // Restart rather than init, so a fresh query runs each time the view is built;
        // getCursorLoader supplies the loader for this id.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is its cursor moved to the tapped row; getTracks rewinds it and
                // reads every row in order, so position still indexes the tapped track in the
                // built list.
                Cursor cursor = (Cursor)parent.getItemAtPosition(position);

                ArrayList<Track> tracks = getTracks(cursor);

                runPlayer(tracks, position);

            }
        });
    }

    /**
     * Builds one Track per cursor row, in cursor order, marking each as downloaded, and keeps the
     * list in listTracks as well. A null or empty cursor yields an empty list. The cursor is left
     * past its last row.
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
                track.setIsDownloaded(true);
                track.setAlbumId(albumId);
                track.setArtistId(artistId);
                track.setName(trackName);
                track.setAlbumName(albumName);
                track.setArtworkUrl(artwork);
                track.setArtistName(artistName);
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

        // Matches the text anywhere in the title: typing "lo" gives the pattern "%lo%", which
        // finds "Hello".
        String selection = "track_name LIKE ?";
        String[] arg = { "%" + partialName + "%" };

        // The same genre condition as the loader, so the filter stays within the page's genre.
        if (!TextUtils.isEmpty(mGenre) && !mGenre.equalsIgnoreCase("---")) {
            selection += " AND genre = ?";
            // Rebuilt so the two arguments line up with the two placeholders in order: name
            // pattern first, then the genre.
            arg = new String[] { "%" + partialName + "%", mGenre };
        }

        return getActivity().getContentResolver().query(MyProvider.DOWNLOAD_URI, null, selection, arg, "date_added DESC");
    }

    @Override
    protected Loader<Cursor> getCursorLoader(int id, Bundle args) {

        String sort = "date_added DESC";

        // load data
        String selection = null;
        String[] arg = null;

        // A genre of "---" is treated like no genre, so the query then covers every download.
        if (!TextUtils.isEmpty(mGenre) && !mGenre.equalsIgnoreCase("---")) {
            selection = "genre = ?";
            arg = new String[] { mGenre };
        }
        return new CursorLoader(getActivity(), MyProvider.DOWNLOAD_URI, null, selection, arg, sort);
    }
}
