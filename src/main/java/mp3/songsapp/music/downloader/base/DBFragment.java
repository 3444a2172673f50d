/*
 * Base for lists backed by a database cursor. Subclasses supply the loader through getCursorLoader
 * and must set mAdapter first, because every loader callback and filter dereferences it directly.
 */
package mp3.songsapp.music.downloader.base;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;

import mp3.songsapp.music.downloader.adapter.FavoriteAdapter;

/**
 * Base for the database lists (favorites, downloads): the loader's cursor is swapped into mAdapter.
 */
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected FavoriteAdapter mAdapter;

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

    public CursorAdapter getAdapter() {
        return mAdapter;
    }

    public void filter(String text) {
        // Filtering goes through the adapter's Filter, which applies the text asynchronously.
        mAdapter.getFilter().filter(text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null drops the adapter's hold on the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }
}
