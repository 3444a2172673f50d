/*
 * Hosts a SoundCloud page chosen by the Pages argument. The songs page shows a sort spinner and
 * the genres page hides it. The sort position and label sit in static fields that
 * SCRequestsFragment reads to shape pagination. They are loaded from preferences before the
 * spinner is set up and changed only when the user picks a different sort, which also reloads the
 * songs page.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import mp3.songsapp.music.downloader.base.MainBase;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

public class MainSC extends MainBase {

	private Constant.Pages mPage;

	private Spinner mSpinnerSort;

	private ArrayAdapter<String> mAdapterSort;

	private int mCurrentType;

	/**
	 * These are static so list fragments can read the current sort without holding this fragment.
	 * Volatile makes writes visible across threads.
	 */
	public static volatile int sSortPosition = 0;
	public static volatile String sSortString;

	/**
	 * Use this to create the fragment, since onCreate reads the page from the arguments set here.
	 */
	public static MainSC newInstance(final Constant.Pages page) {

		final Bundle args = new Bundle();
		args.putSerializable(Constant.EXTRA_PAGE, page);
		final MainSC fragment = new MainSC();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstance) {

		super.onCreate(savedInstance);
		final Bundle args = getArguments();
		mPage = (Constant.Pages) args.getSerializable(Constant.EXTRA_PAGE);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		final View view = super.onCreateView(inflater, container, savedInstances);
		sSortPosition = MyUtils.getPrefInt(getActivity(), Constant.SPINNER_POSITION_SORT_SC, 0);
		// Position 0 is the default sort, an empty string, whatever label was saved for it.
		sSortString = sSortPosition == 0 ? "" : MyUtils.getPrefString(getActivity(), Constant.SORT_SC_STRING, "");
		mSpinnerSort = (Spinner) view.findViewById(R.id.spinnerType);

		switch (mPage) {
		default:
			break;
		case SC_SONGS:
			// The songs page is shown first. initSpinnerSort then reselects the saved sort, which
			// matches sSortPosition and so triggers no second reload.
			changePage(new SongsSC());
			mLogo.setText(R.string.songs);
			mSpinnerSort.setVisibility(View.VISIBLE);
			initSpinnerSort(view);
			break;
		case SC_GENRES:
			mLogo.setText(R.string.genres);
			changePage(new GenresSC());
			mSpinnerSort.setVisibility(View.GONE);
			break;
		}
		return view;
	}

	protected void initSpinnerSort(final View rootView) {

		final String[] dataSort = getResources().getStringArray(R.array.entries_sc_sort);
		mAdapterSort = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dataSort);
		mAdapterSort.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSort.setAdapter(mAdapterSort);
		mSpinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

				// Position is saved on every callback, even when unchanged.
				MyUtils.putPrefInt(getActivity(), Constant.SPINNER_POSITION_SORT_SC, position);

				// Skips the callback fired by the initial setSelection. For example, with a saved
				// 2, sSortPosition is already 2, so no reload happens.
				if (position != sSortPosition) {

					final String sortStr = dataSort[position];
					// The label is stored even for position 0, but onCreateView ignores it for
					// that position.
					MyUtils.putPrefString(getActivity(), Constant.SORT_SC_STRING, sortStr);
					sSortPosition = position;
					if (position == 0) {
						sSortString = "";
					} else {
						sSortString = sortStr;
					}

					// Only when mCurrentType is 0 is a new SongsSC page created, so it reads the
					// updated sSortPosition and sSortString.
					if (mCurrentType == 0) {
						changePage(new SongsSC());
					}
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});
		final int typePosition = MyUtils.getPrefInt(getActivity(), Constant.SPINNER_POSITION_SORT_SC, 0);
		// Falls back to 0 if the sort array has shrunk below the saved position.
		if (typePosition < dataSort.length) {
			mSpinnerSort.setSelection(typePosition);
		} else {
			mSpinnerSort.setSelection(0);
		}
	}
}
