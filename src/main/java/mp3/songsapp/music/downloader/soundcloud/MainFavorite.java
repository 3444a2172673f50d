/*
 * Shows favorite tracks with a spinner whose entry 0 means all favorites and whose other entries
 * are the playlist names read from the playlist provider. Picking an entry saves its position,
 * shows the action button only for a real playlist, and swaps in a Favorite page for that
 * playlist. A receiver registered in onCreate and unregistered in onDestroy rebuilds the spinner
 * when an update broadcast arrives. The receiver's retries and onDestroy share mHandler, so the
 * pending retries can be cancelled when the page is destroyed.
 */
package mp3.songsapp.music.downloader.soundcloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;

import mp3.songsapp.music.downloader.base.MainBase;
import mp3.songsapp.music.downloader.db.MyProvider;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.submenu.ActionFavoriteActivity;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

public class MainFavorite extends MainBase {

	private Spinner mLayoutSpinner;
	private ArrayAdapter<String> mAdapterLayout;
	private ImageButton mActionButton;
	private ImageButton mDragButton;
	private String mCurrentType;
	private String mCurrentPlaylistName;
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so the posted spinner
	 * rebuilds run on that thread.
	 */
	private Handler mHandler = new Handler();
	private Context mCtx;

	@Override
	public void onDestroy() {

		getActivity().unregisterReceiver(mOnResponseRequestUpdate);
		// Drops a spinner rebuild still waiting for the page to show, so it does not repost
		// itself after the page is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so updates are heard for the fragment's whole
		// life, not only while its view exists.
		getActivity().registerReceiver(mOnResponseRequestUpdate, mBroadcastFilterUpdate);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstances) {

		mLayout = R.layout.fragment_main_favorite;
		final View view = super.onCreateView(inflater, container, savedInstances);

		mDragButton = (ImageButton) view.findViewById(R.id.dragButton);
		mDragButton.setOnClickListener(this);

		mLogo.setText(R.string.favorite);
		mLayoutSpinner = (Spinner) view.findViewById(R.id.spinnerLayout);

		// Needs mLayoutSpinner and mActionButton bound first, as the selection callback can run
		// before this method returns.
		mActionButton = (ImageButton) view.findViewById(R.id.actionButton);
		initSpinnerPlaylist();

		mActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Opens the action screen for the playlist picked in the spinner.
				// mCurrentPlaylistName is non-null only when a real playlist is selected, because
				// the button is hidden for entry 0.
				startActivity(new Intent(getActivity(), ActionFavoriteActivity.class)
						.putExtra(Constant.EXTRA_PLAYLIST_NAME, mCurrentPlaylistName).putExtra(Constant.EXTRA_TYPE, mCurrentType));
			}
		});
		mLogo.setText(R.string.favorite);
		return view;
	}

	/**
	 * Rebuilds the whole adapter each call, so a rebuild after an update picks up added or removed
	 * playlists.
	 */
	protected void initSpinnerPlaylist() {

		final ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.all_favorite));

		final String[] uiBindFromPlaylist = { "playlist_name" };

		// Only the playlist_name column is requested. If the cursor is null, the spinner holds
		// just the all-favorites entry.
		final Cursor c = getActivity().getContentResolver().query(MyProvider.PLAYLIST_URI, uiBindFromPlaylist, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					final String name = c.getString(c.getColumnIndex("playlist_name"));
					list.add(name);
				} while (c.moveToNext());
			}
			c.close();
		}
		mAdapterLayout = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		mAdapterLayout.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLayoutSpinner.setAdapter(mAdapterLayout);
		mLayoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

				String name = null;

				// name stays null for entry 0, and Favorite.createInstance then gets no playlist,
				// meaning all favorites.
				if (position != 0) {
					name = (String) parent.getItemAtPosition(position);
					mCurrentPlaylistName = name;
					mActionButton.setVisibility(View.VISIBLE);

				} else {
					mCurrentPlaylistName = null;
					mActionButton.setVisibility(View.GONE);
				}

				// Saves the position so a later rebuild or a new view reselects the same entry.
				MyUtils.putPrefInt(getActivity(), Constant.SPINNER_POSITION_TYPE_FAVORITE_INT, position);
				changePage(Favorite.createInstance("", name));
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}
		});
		// The saved position can point past the list if playlists were removed. For example, with
		// a saved 3 and two playlists the list size is 3, so entry 0 is selected instead.
		final int typePosition = MyUtils.getPrefInt(getActivity(), Constant.SPINNER_POSITION_TYPE_FAVORITE_INT, 0);
		if (typePosition < list.size()) {
			mLayoutSpinner.setSelection(typePosition);
		} else {
			mLayoutSpinner.setSelection(0);
		}
	}

	/**
	 * Matches only ACTION_UPDATE_MAIN_FAVORITE. As a field initializer it exists before onCreate
	 * registers the receiver.
	 */
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(Constant.ACTION_UPDATE_MAIN_FAVORITE);
	/**
	 * On an update broadcast, waits 1 s and rebuilds the spinner only once the fragment is
	 * visible, retrying every second until it is or the fragment is destroyed.
	 */
	private BroadcastReceiver mOnResponseRequestUpdate = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (isVisible()) {
						initSpinnerPlaylist();
					} else {
						mHandler.postDelayed(this, 1000);
					}
				}
			}, 1000);
		}
	};
}
