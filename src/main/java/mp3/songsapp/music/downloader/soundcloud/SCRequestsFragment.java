/*
 * Base for SoundCloud list fragments. It supplies loader callbacks that create an SCRequestsLoader
 * tied to this fragment, show progress while it runs, and append the results to both the adapter
 * and list. A null result shows the failure view, and onLoadFinishedHook runs either way. For
 * SongsSC with pagination, onCreateView hides pagination controls according to
 * MainSC.sSortPosition.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mp3.songsapp.music.downloader.base.RequestsFragment;

public abstract class SCRequestsFragment<T> extends RequestsFragment<T> {

	protected LoaderManager.LoaderCallbacks<List<T>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<T>>() {

		@Override
		public void onLoaderReset(final Loader<List<T>> loader) {

			progress.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFinished(final Loader<List<T>> loader, final List<T> data) {

			// A null list is how SCRequestsLoader reports a fragment class it has no call for, as
			// well as a failed request.
			if (data != null) {

				setCountItems();
				((ArrayAdapter<T>) mAdapter).addAll(data);
				mAdapter.notifyDataSetChanged();
				list.addAll(data);
			} else {
				failLoad.setVisibility(View.VISIBLE);
			}
			progress.setVisibility(View.GONE);
			// Runs on success and on failure alike, after progress is hidden.
			onLoadFinishedHook(data);
		}

		@Override
		public Loader<List<T>> onCreateLoader(final int id, final Bundle args) {

			progress.setVisibility(View.VISIBLE);
			// Passes this fragment so the loader can read its offset, ids, genre or query.
			return new SCRequestsLoader<List<T>>(getActivity(), SCRequestsFragment.this);
		}
	};

	@Override
	protected LoaderManager.LoaderCallbacks<List<T>> getLoader() {

		return loaderCallbacks;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		final View view = super.onCreateView(inflater, container, savedInstances);
		// Exact class match, so subclasses of SongsSC keep the full bar.
		if (isPagination && (clz == SongsSC.class)) {

			// Sort positions 5, 7 and 8 hide the whole bar and zero the grid margins. Position 3
			// keeps page labels 0 to 2. Positions 1, 2 and 6 keep labels 0 to 5. Other positions
			// leave the bar as built.
			switch (MainSC.sSortPosition) {
			default:
				break;
			case 7:
			case 8:
			case 5:
				mPaginationView.setVisibility(View.GONE);
				final RelativeLayout.LayoutParams gridLP = (RelativeLayout.LayoutParams) grid.getLayoutParams();
				gridLP.setMargins(0, 0, 0, 0);
				grid.setLayoutParams(gridLP);
				break;
			case 6:
				for (int i = 6; i < mPaginationList.size(); i++) {
					final TextView t = mPaginationList.get(i);
					t.setVisibility(View.GONE);
				}
				break;
			case 1:
				for (int i = 6; i < mPaginationList.size(); i++) {
					final TextView t = mPaginationList.get(i);
					t.setVisibility(View.GONE);
				}
				break;
			case 3:
				for (int i = 3; i < mPaginationList.size(); i++) {
					final TextView t = mPaginationList.get(i);
					t.setVisibility(View.GONE);
				}
				break;
			case 2:
				for (int i = 6; i < mPaginationList.size(); i++) {
					final TextView t = mPaginationList.get(i);
					t.setVisibility(View.GONE);
				}
				break;
			}
		}
		return view;
	}
}
