/*
 * Stand-in for SimpleDragSortCursorAdapter of the drag-sort-listview library (dragsortlist),
 * which no package registry serves. Written from this app's callers: a SimpleCursorAdapter whose
 * rows follow the order left by drop(from, to) while the cursor itself stays unchanged.
 */
package mp3.songsapp.music.downloader.dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter implements DragSortListView.DropListener {

    /**
     * List position -> cursor position.
     */
    private final ArrayList<Integer> mOrder = new ArrayList<Integer>();

    public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        resetOrder(c);
    }

    private void resetOrder(Cursor c) {
        mOrder.clear();
        int count = c == null ? 0 : c.getCount();
        for (int i = 0; i < count; i++) {
            mOrder.add(i);
        }
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor old = super.swapCursor(c);
        resetOrder(c);
        return old;
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            mOrder.add(to, mOrder.remove(from));
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(mOrder.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(mOrder.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(mOrder.get(position), convertView, parent);
    }
}
