/*
 * Search page fragment. It builds a query field with history suggestions and a genre spinner whose
 * position is kept in preferences. The search button turns the trimmed query into a saved last
 * query, a new history row and a SearchSC page for that query and genre.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import mp3.songsapp.music.downloader.base.MainBase;
import mp3.songsapp.music.downloader.db.MyProvider;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Search page: a query and a genre give the SearchSC results below them. Every query is kept in
 * the search table and offered back while typing.
 */
public class MainSearch extends MainBase {

	private AutoCompleteTextView mQueryEdit;

	private Spinner mSpinnerGenre;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		// Set before calling the base onCreateView, which returns the view this method then fills;
		// mLogo is touched only after that call.
		mLayout = R.layout.fragment_main_search;
		final View view = super.onCreateView(inflater, container, savedInstances);
		mLogo.setText(R.string.search);

		mQueryEdit = (AutoCompleteTextView) view.findViewById(R.id.searchEdit);
		// Restores the query that search() last saved; empty on first use.
		mQueryEdit.setText(MyUtils.getPrefString(getActivity(), Constant.SEARCH_LAST_QUERY, ""));
		// Needs mQueryEdit assigned above, since the adapter is attached to it.
		initSuggestions();

		mSpinnerGenre = (Spinner) view.findViewById(R.id.searchGenre);
		final ArrayAdapter<String> adapterGenre = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.genres_sc));
		adapterGenre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerGenre.setAdapter(adapterGenre);
		// Restores the saved position, defaulting to entry 0.
		mSpinnerGenre.setSelection(MyUtils.getPrefInt(getActivity(), Constant.SPINNER_SEARCH_GENRE_SC, 0));
		mSpinnerGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id) {

				// Saved on every pick, so the page reopens with the same genre.
				MyUtils.putPrefInt(getActivity(), Constant.SPINNER_SEARCH_GENRE_SC, position);
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});

		view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				search();
			}
		});
		return view;
	}

	private void initSuggestions() {

		// The cursor starts null; the filter provider below supplies one per typed prefix, and the
		// name column fills text1.
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, null, new String[] { "name" },
				new int[] { android.R.id.text1 }, 0);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(final CharSequence constraint) {

				// A null constraint becomes empty text, so the pattern "%" matches every stored
				// query.
				final String typed = (constraint == null) ? "" : constraint.toString();
				// Prefix match, newest first: typing "ro" gives the argument "ro%", ordered by _id
				// descending. The adapter's filter runs this off the main thread.
				return getActivity().getContentResolver().query(MyProvider.SEARCH_URI, null, "name LIKE ?",
						new String[] { typed + "%" }, "_id DESC");
			}
		});
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

			@Override
			public CharSequence convertToString(final Cursor cursor) {

				// The chosen suggestion fills the field with its name column.
				return cursor.getString(cursor.getColumnIndex("name"));
			}
		});
		mQueryEdit.setAdapter(adapter);
	}

	private void search() {

		// Trimmed first, so input of only spaces counts as empty and nothing is saved, stored or
		// opened.
		final String query = mQueryEdit.getText().toString().trim();
		if (TextUtils.isEmpty(query)) {
			return;
		}
		MyUtils.putPrefString(getActivity(), Constant.SEARCH_LAST_QUERY, query);
		final ContentValues values = new ContentValues();
		values.put("name", query);
		// A row is inserted on every search, without checking for an earlier identical query.
		getActivity().getContentResolver().insert(MyProvider.SEARCH_URI, values);

		// Entry 0 of the genre array means any genre.
		final int position = mSpinnerGenre.getSelectedItemPosition();
		// Any other entry's label is sent as the genre; position 3 sends the fourth string of
		// genres_sc.
		final String genre = (position == 0) ? "" : (String) mSpinnerGenre.getSelectedItem();

		// The keyboard and suggestion list are closed before the page is replaced.
		MyUtils.hideKeyboard(getActivity(), mQueryEdit);
		mQueryEdit.dismissDropDown();
		changePage(SearchSC.newInstance(query, genre));
	}
}
