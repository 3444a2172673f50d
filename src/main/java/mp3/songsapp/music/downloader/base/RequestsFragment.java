/*
 * Base for lists filled by a loader that the subclass supplies through getLoader. onCreateView
 * builds the grid around an SCBaseAdapter and, when isPagination is set, a row of numbered page
 * buttons. onActivityCreated registers the loader under the fragment's id from MyApp, and onStart
 * forces the first load. Every load goes through startLoad, which stores the starting offset for
 * the loader to read through getCountItems, shows the progress view, and then forces the loader.
 * Tapping an item plays the loaded list from that position.
 */
package mp3.songsapp.music.downloader.base;

import android.app.LoaderManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mp3.songsapp.music.downloader.adapter.SCBaseAdapter;
import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Track;

import lanreria.bvaia.bwrys.R;

/**
 * List of loaded items, shown one page at a time: the page buttons load page k from offset
 * (k - 1) x limit. The loader never starts by itself, so each load is forced from here.
 */
public abstract class RequestsFragment<T> extends BaseFragment {

	/**
	 * Number of page buttons, numbered 1 to PAGES_COUNT.
	 */
	private static final int PAGES_COUNT = 10;

	protected View progress;
	protected View failLoad;
	protected BaseAdapter mAdapter;
	protected ArrayList<T> list = new ArrayList<T>();
	protected Class<?> clz = getClass();
	protected AbsListView grid;
	protected boolean isPagination = true;
	/**
	 * A subclass that clears this skips the automatic load in onStart.
	 */
	protected boolean isForceLoad = true;
	protected int limit = MySettings.ITEMS_COUNT;
	protected View mPaginationView;
	protected List<TextView> mPaginationList = new ArrayList<TextView>();

	private int mCurrentPage = 1;
	/**
	 * Set once the automatic load has run. Because onStart runs every time the fragment starts
	 * again, this flag keeps that load from repeating.
	 */
	private boolean isLoadStarted;
	/** Read by the loader off the main thread. */
	private volatile int mCountItems;

	protected abstract LoaderManager.LoaderCallbacks<List<T>> getLoader();

	/**
	 * Records the offset the load starts from: the chosen page's first item, or, without pages,
	 * the items already held.
	 */
	protected void setCountItems() {

		// For example, page 3 with a limit of 20 starts at offset 40. Without pages, a list of 45
		// items continues from 45.
		mCountItems = isPagination ? (mCurrentPage - 1) * limit : list.size();
	}

	public int getCountItems() {

		return mCountItems;
	}

	public String getIds() {

		return null;
	}

	public String getQuery() {

		return null;
	}

	protected void clearAdapter() {

		// Clears both the fragment's own list and the adapter's items, so a new page starts empty.
		list.clear();
		((ArrayAdapter<T>) mAdapter).clear();
	}

	protected void onLoadFinishedHook(final List<T> data) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		final View view = inflater.inflate(R.layout.fragment_requests, container, false);
		grid = (AbsListView) view.findViewById(R.id.grid);
		progress = view.findViewById(R.id.progress);
		failLoad = view.findViewById(R.id.failLoad);
		mPaginationView = view.findViewById(R.id.pagination);

		mAdapter = new SCBaseAdapter(getActivity());
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

				// The list is copied before it reaches runPlayer, so clearing this fragment's list
				// for another page leaves the handed-over list unchanged.
				runPlayer(new ArrayList<Track>((List<Track>) list), position);
			}
		});

		// The field outlives the view, but onCreateView runs again whenever the view is rebuilt,
		// so the old buttons are dropped first.
		mPaginationList.clear();
		if (isPagination) {
			for (int i = 1; i <= PAGES_COUNT; i++) {
				// Each listener captures its own page number.
				final int page = i;
				final TextView pageView = new TextView(getActivity());
				pageView.setText(String.valueOf(page));
				pageView.setGravity(android.view.Gravity.CENTER);
				pageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

						showPage(page);
					}
				});
				((LinearLayout) mPaginationView).addView(pageView,
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				mPaginationList.add(pageView);
			}
			markPage();
		} else {
			// Without pages, the bar is hidden and the grid's margins are zeroed so the grid fills
			// that space.
			mPaginationView.setVisibility(View.GONE);
			final RelativeLayout.LayoutParams gridLP = (RelativeLayout.LayoutParams) grid.getLayoutParams();
			gridLP.setMargins(0, 0, 0, 0);
			grid.setLayoutParams(gridLP);
		}
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The id matches the one startLoad uses to find the loader. onActivityCreated runs before
		// onStart, so the loader already exists when the first forced load asks for it.
		getLoaderManager().initLoader(MyApp.getLoaderId(this), null, getLoader());
	}

	@Override
	public void onStart() {

		// The loaders start in super.onStart, so the result of a load forced after it is
		// delivered.
		super.onStart();
		if (isForceLoad && !isLoadStarted) {
			isLoadStarted = true;
			startLoad();
		}
	}

	private void showPage(final int page) {

		// The page is stored before startLoad because setCountItems reads it to compute the
		// offset.
		mCurrentPage = page;
		markPage();
		clearAdapter();
		startLoad();
	}

	private void markPage() {

		for (int i = 0; i < mPaginationList.size(); i++) {
			final TextView pageView = mPaginationList.get(i);
			// List index i holds the button for page i + 1.
			final boolean isCurrent = (i + 1 == mCurrentPage);
			pageView.setSelected(isCurrent);
			// The current page uses the theme colour; every other button uses a fixed colour.
			pageView.setTextColor(isCurrent ? MyTheme.currentColor : 0xff808080);
		}
	}

	private void startLoad() {

		// The offset is stored before the loader is forced, because the loader reads it through
		// getCountItems.
		setCountItems();
		failLoad.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		getLoaderManager().getLoader(MyApp.getLoaderId(this)).forceLoad();
	}
}
