/*
 * Base cursor adapter that holds selection and display state for subclasses. The constructor
 * records the media type, favorite flag and playlist name and resolves two colors once. It passes
 * a null cursor, so a subclass shows no rows until a cursor is supplied.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.widget.SimpleCursorAdapter;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import mp3.songsapp.music.downloader.model.MediaType;

import lanreria.bvaia.bwrys.R;

/**
 * Cursor adapter base class holding multiple selection state.
 */
public class MultiplySelectableCursorAdapter extends SimpleCursorAdapter {
    protected static final String TAG = "MultiplySelectableCursorAdapter";

    public static final String ACTION_SHOW_MULTIPLY_BAR = "ACTION_SHOW_MULTIPLY_BAR";

    /**
     * These are resource ids, not resolved values: a color for selected rows and a drawable
     * selector for unselected ones.
     */
    protected int mSelectedRowResource = R.color.blue_opacity;
    protected int mUnSelectedRowResource = R.drawable.selector_row;

    protected int mWhiteColor;
    protected int mBlueColor;

    /**
     * Both keys and values are Strings, and the map starts empty.
     */
    protected HashMap<String, String> mSelectedIds = new HashMap<String, String>();
    protected Context ctx;

    /**
     * Selection mode starts off. An AtomicBoolean lets the flag be read and flipped without extra
     * locking.
     */
    protected AtomicBoolean isSelectedMode = new AtomicBoolean(false);

    private MediaType mMediaType;
    protected String mPlaylistName;

    protected boolean mIsFromFavorite;

    public MultiplySelectableCursorAdapter(Context context, int layout, MediaType mediaType,
                                           String[] from, int[] to, int flags,
                                           boolean fromFavorite,  String playlistName) {
        super(context, layout, null, from, to, flags);
        this.ctx = context;
        mMediaType = mediaType;
        mIsFromFavorite = fromFavorite;

        mPlaylistName = playlistName;

        // Both colors are resolved to ARGB values once here, so later theme changes do not affect
        // them.
        mWhiteColor = context.getResources().getColor(R.color.white);
        mBlueColor = context.getResources().getColor(R.color.blue_light);

    }

}
