/*
 * Binds cursor rows of tracks into the music row layout. Each row shows its duration, artwork and
 * themed title, and gets a highlighted background when the app reports that track as playing. The
 * menu button stores the row's cursor position as its tag. On click, the adapter moves the cursor
 * back to that position, builds a Track from every column and opens the track menu activity with
 * the favorite flag and playlist name. The base class starts with no cursor, so rows appear only
 * once one is supplied.
 */
package mp3.songsapp.music.downloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.MediaType;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.submenu.MenuMusicSCActivity;
import mp3.songsapp.music.downloader.util.MyImageUtil;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Adapter class for standard Tracks list
 */
public class FavoriteAdapter extends MultiplySelectableCursorAdapter implements View.OnClickListener {

    /**
     * Both flags are fixed at construction. isDownloaded is copied into every Track built by
     * initTrack, and isFromFavorite is sent with every menu intent.
     */
    private boolean isFromFavorite,  isDownloaded;
    private MyImageUtil mMyImageUtil;
    private MyApp mApp;

    private LayoutInflater mInflater;
    private int mLayoutId = R.layout.row_music;

    public FavoriteAdapter(Activity context, String[] from, int[] to, boolean fromFavorite, boolean isDownloaded, String playlistName, AbsListView grid) {
        // The row layout, media type and zero flags are fixed here, so callers choose only the
        // column mapping and the list context.
        super(context, R.layout.row_music, MediaType.MEDIA, from, to, 0, fromFavorite,  playlistName);
        mInflater = LayoutInflater.from(context);
        mApp = MyApp.getInstance();
        mMyImageUtil = mApp.getMyImageUtil();
        this.isFromFavorite = fromFavorite;
        this.isDownloaded = isDownloaded;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(mLayoutId, null);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        // The superclass first fills the views mapped by from/to. The lines below then set the
        // views that need custom handling.
        super.bindView(row, context, cursor);
        final ImageButton menuToggleButton = (ImageButton) row.findViewById(R.id.menuButton);
        menuToggleButton.setImageResource(MyTheme.menu);

        TextView timeText = (TextView) row.findViewById(R.id.time);
        TextView songText = (TextView) row.findViewById(R.id.title);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        songText.setTextColor(MyTheme.currentColor);

        cursor.getLong(cursor.getColumnIndex("album_id"));
        String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
        // The value is read as a number and formatted by secondsToString for the time label.
        Long duration = cursor.getLong(cursor.getColumnIndex("track_duration"));
        cursor.getString(cursor.getColumnIndex("type"));
        String artworkUrl = cursor.getString(cursor.getColumnIndex("artwork"));
        mMyImageUtil.loadImage(artworkUrl, image);

        timeText.setText(MyUtils.secondsToString(duration));

        // The position is stored instead of the track, so onClick can rebuild the Track later from
        // the cursor. Because views are recycled, the tag is rewritten on every bind.
        menuToggleButton.setTag(Integer.valueOf(cursor.getPosition()));
        menuToggleButton.setOnClickListener(this);

        // Both branches set a background, so a recycled row never keeps the highlight of the track
        // it showed before.
        if (mApp.isPlayingSong(trackId)) {
            row.setBackgroundResource(R.drawable.drop_shadow_row);
        } else {
            row.setBackgroundResource(R.drawable.selector_row);
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menuButton:
                Integer positionInt = (Integer) v.getTag();
                // initTrack moves the adapter's shared cursor to this position and leaves it
                // there.
                Track track = initTrack(positionInt);

                if (track != null) {
                    // setFlags replaces any earlier flags. With CLEAR_TOP, if the menu activity is
                    // already in the task, the activities above it are closed and that instance is
                    // reused.
                    ctx.startActivity(new Intent(ctx, MenuMusicSCActivity.class).putExtra(Constant.EXTRA_TRACK_PARCELABLE, (Parcelable) track)
                            .putExtra(Constant.EXTRA_IS_FAVORITE, isFromFavorite)
                            .putExtra(Constant.EXTRA_PLAYLIST_NAME, mPlaylistName)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
        }
    }

    /**
     * Every column, including the album id and duration, is read as a String. isDownloaded comes
     * from the adapter, not from the row.
     */
    private Track initTrack(Integer positionInt) {
        Track track;
        Cursor cursor = getCursor();
        cursor.moveToPosition(positionInt);
        String artist = cursor.getString(cursor.getColumnIndex("artist_name"));
        String album = cursor.getString(cursor.getColumnIndex("album_name"));
        String albumId = cursor.getString(cursor.getColumnIndex("album_id"));
        String artistId = cursor.getString(cursor.getColumnIndex("artist_id"));
        String stream = cursor.getString(cursor.getColumnIndex("stream"));
        String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
        String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
        String trackDuration = cursor.getString(cursor.getColumnIndex("track_duration"));
        String genre = cursor.getString(cursor.getColumnIndex("genre"));
        String trackType = cursor.getString(cursor.getColumnIndex("type"));
        String artworkUrl = cursor.getString(cursor.getColumnIndex("artwork"));
        String link = cursor.getString(cursor.getColumnIndex("link"));

        track = new Track();
        track.setId(trackId);
        track.setName(trackName);
        track.setType(trackType);
        track.setAlbumId(albumId);
        track.setAlbumName(album);
        track.setArtistId(artistId);
        track.setArtistName(artist);
        track.setGenre(genre);
        track.setIsDownloaded(isDownloaded);
        track.setStreamUrl(stream);
        track.setArtworkUrl(artworkUrl);
        track.setLink(link);
        track.setDuration(trackDuration);

        return track;
    }
}
