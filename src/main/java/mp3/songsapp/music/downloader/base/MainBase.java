/*
 * Hosts the shared header for the app's main pages: a logo section that toggles a drop-down
 * navigation menu, a button that shows or hides the activity's player bar, and an optional filter
 * field. Navigation picks in that menu swap the fragment in R.id.main, while the filter and
 * drag-sort dialog act on whatever fragment sits in R.id.conteiner. A broadcast receiver
 * registered in onCreate and removed in onDestroy swaps the menu container for the multi-select
 * bar when a list adapter sends its show action. The player-bar methods cast the host activity to
 * PlayerActivity, so only such an activity can host these fragments.
 */
package mp3.songsapp.music.downloader.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.LinkedList;

import mp3.songsapp.music.downloader.adapter.DragListAdapter;
import mp3.songsapp.music.downloader.adapter.MultiplySelectableCursorAdapter;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.dragsortlist.DragSortListView;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.soundcloud.Favorite;
import mp3.songsapp.music.downloader.soundcloud.MainDownload;
import mp3.songsapp.music.downloader.soundcloud.MainFavorite;
import mp3.songsapp.music.downloader.soundcloud.MainSC;
import mp3.songsapp.music.downloader.soundcloud.MainSearch;
import mp3.songsapp.music.downloader.util.MyUtils;
import mp3.songsapp.music.downloader.views.MyEditText;

import lanreria.bvaia.bwrys.R;

public abstract class MainBase extends BaseFragment implements View.OnClickListener {
	/**
	 * Layout inflated by onCreateView; a subclass can assign another layout before the view is
	 * created, as long as it has the view ids looked up there.
	 */
	protected int mLayout = R.layout.fragment_main_sort;

	protected ImageButton mFilterButton;
	protected ImageButton mSwitchPlayerBar;

	protected ImageButton mMenuButton;

	protected Spinner mTypeSpinner;
	protected AdapterView<SpinnerAdapter> mMenuSpinner;
	protected MyEditText mFilterEdit;
	protected RelativeLayout mFilterSec;

	protected ArrayAdapter<String> mAdapterMenu;
	protected ArrayAdapter<String> mAdapterType;

	public TextView mLogo;
	protected Button mFilterClose;
	private RelativeLayout mLogoSec;

	/**
	 * SQL ORDER BY clause, newest first by date_added; being static, one value is shared by every
	 * MainBase instance.
	 */
	protected static String sort = "date_added DESC";
	private FrameLayout mContainerSubmenu;

	/**
	 * Only the multi-select broadcast is matched, so the receiver below reacts to nothing else.
	 */
	private IntentFilter mBroadcastFilter = new IntentFilter(
			MultiplySelectableCursorAdapter.ACTION_SHOW_MULTIPLY_BAR);

	private BroadcastReceiver mOnResponseRequest = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");
			showSubMenu();

		}
	};
	String data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the activity, not the fragment, so the matching unregisterReceiver in
		// onDestroy is needed or the activity keeps a receiver pointing at a dead fragment.
		getActivity().registerReceiver(mOnResponseRequest, mBroadcastFilter);
		setRetainInstance(false);

	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mOnResponseRequest);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every view wired with setOnClickListener(this) lands here and is routed by its id; ids
		// with no case fall to default and do nothing.
		switch (v.getId()) {

		case R.id.logoSection:
			switchMenu();
			break;
		case R.id.switchPlayerBar:
			switchPlayerBar();
			break;
		case R.id.menuSongs:
			hideMenuAndChangePage(MainSC.newInstance(Constant.Pages.SC_SONGS));
			break;
		case R.id.menuGenres:
			hideMenuAndChangePage(MainSC.newInstance(Constant.Pages.SC_GENRES));
			break;

		case R.id.menuFavorite:
			hideMenuAndChangePage(new MainFavorite());
			break;

		case R.id.menuDownloaded:
			hideMenuAndChangePage(new MainDownload());
			
			break;

		case R.id.menuSearch:
			hideMenuAndChangePage(new MainSearch());
			break;
		case R.id.menuSettings:
			// Passing null only closes the menu, since changeMainPage ignores a null fragment; the
			// settings screen opens as its own activity instead.
			hideMenuAndChangePage(null);
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.dragButton:
			showDragDialog();
			break;

		case R.id.filterClose:
			hideFilter();
			break;

		default:
			break;
		}

	}

	/**
	 * Opens a reorder dialog only when the fragment in R.id.conteiner is a Favorite with an
	 * adapter and a cursor; otherwise it returns silently and nothing is shown.
	 */
	private void showDragDialog() {
		final Activity ctx = getActivity();
		Fragment frag = getFragmentManager().findFragmentById(R.id.conteiner);
		if (frag instanceof Favorite) {
			
			Favorite favorite = (Favorite) frag;
			CursorAdapter adapter = favorite.getAdapter();
			final String playlistName = favorite.getPlaylistName();
			if (adapter == null) {
				return;
			}
			Cursor cursor = adapter.getCursor();
			if (cursor == null) {
				return;
			}
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.fragment_list_drag, null);

			// The track_name and artist_name columns map in order to the title and desc views of
			// each drag row.
			String[] cols = new String[] { "track_name",
					"artist_name", };

			// Fields on the UI to which we map
			int[] to = new int[] { R.id.title, R.id.desc, };

			final DragListAdapter adapterDrag = new DragListAdapter(ctx,
					R.layout.row_music_drag, cursor, cols, to, 0);

			DragSortListView dslv = (DragSortListView) view
					.findViewById(R.id.grid);
			dslv.setAdapter(adapterDrag);

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The drag model is read only on OK, so the new order for this
							// playlist is written through MySql.setNewPosition just then; Cancel
							// leaves the stored order untouched.
							LinkedList<String> dragModel = adapterDrag
									.getDragModel();
							MySql.setNewPosition(ctx, dragModel, playlistName);

						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			AlertDialog dialog = builder.create();
			dialog.setView(view);
			dialog.show();
		}
	}

	/**
	 * Clearing the views before fading out keeps the next initMenu or showSubMenu from stacking a
	 * second menu on top of the old one; the player bar is hidden too.
	 */
	private void hideMenu() {
		mContainerSubmenu.removeAllViews();
		MyUtils.setFadeOut(mContainerSubmenu);
		hidePlayerBar();
	}

	private void hideMenuAndChangePage(BaseFragment fragment) {
		hideMenu();
		changeMainPage(fragment);
	}

	private boolean isShowMenu() {
		return mContainerSubmenu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Toggles on the container's visibility: visible means the menu is open and gets closed,
	 * otherwise the navigation menu is built and shown.
	 */
	private void switchMenu() {

		if (isShowMenu()) {

			hideMenu();
		} else {
			initMenu();
		}

	}

	private void initMenu() {
		MyUtils.setFadeIn(mContainerSubmenu);

		View menu = getActivity().getLayoutInflater().inflate(R.layout.menu,
				null);
		View menuSongs = menu.findViewById(R.id.menuSongs);
		View menuGenres = menu.findViewById(R.id.menuGenres);
		View menuDownloaded = menu.findViewById(R.id.menuDownloaded);
		View menuFavorite = menu.findViewById(R.id.menuFavorite);
		View menuSearch = menu.findViewById(R.id.menuSearch);
		View menuSettings = menu.findViewById(R.id.menuSettings);

		// The Downloaded entry is shown and clickable only when MainActivity.get() returns true;
		// otherwise it is removed from the layout with GONE.
		if(MainActivity.get()) {
			menuDownloaded.setVisibility(View.VISIBLE);
			menuDownloaded.setOnClickListener(this);
		} else {
			menuDownloaded.setVisibility(View.GONE);
		}
		
		menuSongs.setOnClickListener(this);
		menuGenres.setOnClickListener(this);
		menuFavorite.setOnClickListener(this);
		menuSearch.setOnClickListener(this);
		menuSettings.setOnClickListener(this);

		mContainerSubmenu.addView(menu);

	}

	/**
	 * Unlike initMenu it clears the container first, because the broadcast can arrive while the
	 * navigation menu is still showing.
	 */
	private void showSubMenu() {
		mContainerSubmenu.removeAllViews();
		MyUtils.setFadeIn(mContainerSubmenu);

		View menu = getActivity().getLayoutInflater().inflate(
				R.layout.menu_multiselect, null);
		View menuChecked = menu.findViewById(R.id.menuChekedMultiSelect);
		View menuShare = menu.findViewById(R.id.menuShare);
		View menuLike = menu.findViewById(R.id.menuLike);
		View menuDelete = menu.findViewById(R.id.menuDelete);

		menuChecked.setOnClickListener(this);

		menuShare.setOnClickListener(this);
		menuDelete.setOnClickListener(this);
		menuLike.setOnClickListener(this);
		// Exact class check, so only MainFavorite itself, not a subclass of it, swaps the like
		// icon for the unlike one.
		if (getClass() == MainFavorite.class)
			((ImageButton) menuLike).setImageResource(R.drawable.ic_unlike);
		mContainerSubmenu.addView(menu);

	}

	private void showFilter() {
		hidePlayerBar();
		MyUtils.setFadeIn(mFilterSec);

	}

	private void hideFilter() {
		MyUtils.setFadeOut(mFilterSec);
		MyUtils.hideKeyboard(getActivity(), mFilterEdit);
	}

	/**
	 * Acts only when the bar exists and is visible, so calling it on a hidden bar leaves the
	 * toggle icon alone.
	 */
	protected void hidePlayerBar() {
		PlayerActivity ctx = getPlayerActivity();
		LinearLayout playerBar = ctx.getPlayerBar();
		if (playerBar != null && playerBar.getVisibility() == View.VISIBLE) {
			MyUtils.setFadeOut(playerBar);
			mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
		}
	}

	private PlayerActivity getPlayerActivity() {
		return (PlayerActivity) getActivity();
	}

	/**
	 * Flips the bar's visibility and keeps the toggle icon in step: open icon when the bar is
	 * hidden, close icon when it is shown; a null bar is ignored.
	 */
	protected void switchPlayerBar() {
		PlayerActivity ctx = getPlayerActivity();
		LinearLayout playerBar = ctx.getPlayerBar();
		if (playerBar != null) {
			if (playerBar.getVisibility() == View.VISIBLE) {
				MyUtils.setFadeOut(playerBar);

				mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
			} else {
				MyUtils.setFadeIn(playerBar);

				mSwitchPlayerBar.setImageResource(R.drawable.ic_close_bar);
			}
		}

	}

	@Override
	protected void changePage(Fragment fragment) {

		if (fragment != null) {
			FragmentManager fm = getActivity().getFragmentManager();
			fm.beginTransaction().replace(R.id.conteiner, fragment).commit();
		}

	}
	
	protected void initFilter() {

		mFilterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// On each keystroke the whole current text goes to the fragment in R.id.conteiner,
				// which is cast to DBFragment; an empty container skips the call.
				DBFragment frag = (DBFragment) getActivity()
						.getFragmentManager().findFragmentById(R.id.conteiner);
				if (frag != null) {
					frag.filter(s.toString());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(mLayout, container, false);
		mSwitchPlayerBar = (ImageButton) rootView
				.findViewById(R.id.switchPlayerBar);

		mMenuButton = (ImageButton) rootView.findViewById(R.id.menuButton);
		mLogo = (TextView) rootView.findViewById(R.id.logo);
		mContainerSubmenu = (FrameLayout) rootView
				.findViewById(R.id.conteinerSubmenu);

		// The submenu and filter start faded out, so isShowMenu reports false until the logo is
		// tapped.
		MyUtils.setFadeOut(mContainerSubmenu);

		mFilterEdit = (MyEditText) rootView.findViewById(R.id.filterEdit);
		mFilterClose = (Button) rootView.findViewById(R.id.filterClose);
		mFilterSec = (RelativeLayout) rootView.findViewById(R.id.filterSec);
		mLogoSec = (RelativeLayout) rootView.findViewById(R.id.logoSection);

		MyUtils.setFadeOut(mFilterSec);

		mSwitchPlayerBar.setOnClickListener(this);
		mContainerSubmenu.setOnClickListener(this);
		// These views are optional per layout, and mFilterButton is not looked up here, so each
		// listener is wired only when its view is non-null.
		if (mFilterEdit != null) {
			initFilter();
		}
		if (mFilterClose != null) {
			mFilterClose.setOnClickListener(this);
		}
		if (mFilterButton != null) {
			mFilterButton.setOnClickListener(this);
		}
		if (mLogoSec != null) {
			mLogoSec.setOnClickListener(this);
		}
		Log.i("onCreateView", "");
		return rootView;
	}

	/**
	 * Swaps the whole page in R.id.main through this fragment's own fragment manager, unlike
	 * changePage, which targets the inner container.
	 */
	protected void changeMainPage(Fragment fragment) {
		if (fragment != null) {
			Log.i("changePage", fragment.getClass().getSimpleName());
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.main, fragment).commit();
		}
	}

	/**
	 * Returns true only when it actually hid a visible bar, so a caller can treat that as the back
	 * press being used up and skip its default action.
	 */
	public boolean isClosePlayerBar() {
		PlayerActivity ctx = getPlayerActivity();
		LinearLayout playerBar = ctx.getPlayerBar();
		boolean result = false;

		if (playerBar != null && playerBar.getVisibility() == View.VISIBLE) {
			result = true;
			MyUtils.setFadeOut(playerBar);

			mSwitchPlayerBar.setImageResource(R.drawable.ic_open_bar);
		}
		return result;
	}
}
