/*
 * Drives a drag-sortable track list from a cursor. The constructor copies every row's "_id" into a
 * linked list in cursor order. Each drop first lets the superclass reorder its rows and then makes
 * the same move in that list, so getDragModel reports the current on-screen order of ids. getView
 * binds the track name, artist and artwork for each row through a cached view holder.
 */
package mp3.songsapp.music.downloader.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.dragsortlist.SimpleDragSortCursorAdapter;
import mp3.songsapp.music.downloader.util.MyImageUtil;

import lanreria.bvaia.bwrys.R;

/**
 * Adapter for a drag-sortable track list
 */
public class DragListAdapter extends SimpleDragSortCursorAdapter {
    private final static String TAG = "DragListAdapter";
    protected LayoutInflater mInflater;
    /**
     * Index i holds the "_id" of the row now shown at position i. It is filled only in the
     * constructor, so later drops are the only thing that changes it.
     */
    final LinkedList<String> dragModels = new LinkedList<String>();
    private Context ctx;

    private MyImageUtil mMyImageUtil;
    private int mLayoutId;

    public DragListAdapter(Context context, int mappingLayout, Cursor c,
                           String[] from, int[] to, int flags) {
        super(context, mappingLayout, c, from, to, flags);
        ctx = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = mappingLayout;

        mMyImageUtil = MyApp.getInstance().getMyImageUtil();

        // If the cursor has no rows, moveToFirst returns false and the list stays empty. The
        // cursor passed in must not be null.
        if (c.moveToFirst()) {
            do {
                String line = c.getString(c.getColumnIndex("_id"));
                dragModels.add(line);
            } while (c.moveToNext());
        }
    }

    /**
     * This returns the live list, not a copy, so a caller holding it sees every later drop.
     */
    public LinkedList<String> getDragModel() {
        return this.dragModels;
    }

    @Override
    public void drop(int from, int to) {
        super.drop(from, to);
        Log.i("drop old", dragModels.toString());
        // The list removes first and then inserts, so "to" counts positions in the shortened list.
        // For example, with ids [a,b,c,d], drop(0,2) removes a, leaving [b,c,d], then inserts it
        // at 2, giving [b,c,a,d].
        String dm = dragModels.remove(from);
        dragModels.add(to, dm);
        Log.i("drop new", dragModels.toString());

    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated once and tagged with their holder. Recycled rows reuse the holder
        // and skip the findViewById lookups.
        if (row == null) {
            row = mInflater.inflate(mLayoutId, parent, false);

            // prepare viewholder
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) row.findViewById(R.id.title);
            viewHolder.desc = (TextView) row.findViewById(R.id.desc);
            viewHolder.image = (ImageView) row.findViewById(R.id.image);
            row.setTag(viewHolder);
        } else {
            // reusing already created view's :)
            viewHolder = (ViewHolder) row.getTag();
        }

        // init views
        Cursor cur = (Cursor) getItem(position);
        String artist = cur.getString(cur.getColumnIndex("artist_name"));
        cur.getLong(cur.getColumnIndex("album_id"));
        String trackName = cur.getString(cur.getColumnIndex("track_name"));
        cur.getString(cur.getColumnIndex("type"));
        String artworkUrl = cur.getString(cur.getColumnIndex("artwork"));

        viewHolder.title.setText(trackName);
        // The theme color is applied on every bind because a recycled row may still carry an older
        // color.
        viewHolder.title.setTextColor(MyTheme.currentColor);
        viewHolder.desc.setText(artist);

        mMyImageUtil.loadImage(artworkUrl, viewHolder.image);

        return row;
    }

    private static class ViewHolder {
        private TextView title, desc;
        private ImageView image;
    }

}
