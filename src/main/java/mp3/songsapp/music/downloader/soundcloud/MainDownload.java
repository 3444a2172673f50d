/*
 * Shows the downloaded-tracks page with a genre spinner whose selection picks the list below it.
 * Each selection stores the chosen genre and replaces the page with a Download page for it. The
 * first entry stands for no genre filter and is passed on as an empty string.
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

import lanreria.bvaia.bwrys.R;

public class MainDownload extends MainBase {

	private String mCurrentGenre;

	private Spinner mSpinnerGenre;

	private ArrayAdapter<String> mAdapterGenre;

	/**
	 * Fills the spinner from the genres_sc string array, so entry 0 of that array is the no-filter
	 * choice.
	 */
	protected void initSpinnerGenre() {

		final String[] dataGenres = getResources().getStringArray(R.array.genres_sc);
		mAdapterGenre = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dataGenres);
		mAdapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerGenre.setAdapter(mAdapterGenre);
		mSpinnerGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				String genre;
				// Position 0 maps to "" rather than its label, so its text is never used as a
				// genre.
				if (position == 0) {
					genre = "";
				} else {
					genre = (String) parent.getItemAtPosition(position);
				}

				mCurrentGenre = genre;
				// Every selection, including picking the current genre again, builds a fresh
				// Download page.
				changePage(Download.createInstance(mCurrentGenre));
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});
		// Starts on entry 0, so the page opens unfiltered.
		mSpinnerGenre.setSelection(0);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		mLayout = R.layout.fragment_main;
		final View view = super.onCreateView(inflater, container, savedInstances);

		mSpinnerGenre = (Spinner) view.findViewById(R.id.spinnerType);
		mLogo.setText(R.string.downloaded);
		// Runs after mSpinnerGenre is bound; initSpinnerGenre would fail on a null spinner.
		initSpinnerGenre();
		return view;
	}
}
