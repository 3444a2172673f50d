/*
 * Robolectric tests of favorites and playlists: adding and removing through the track menu, the
 * menu's artist, genre and share actions, creating a playlist from a dialog, drag-reordering
 * favorites, deleting a playlist, the delayed rebuild after an update broadcast, MyProvider's
 * single-row URIs, and playing a tapped favorite. Tests mix UI flows with direct MySql calls that
 * seed the database, then open the Favorites page from the side menu and read each row's
 * track_name from its cursor. setUp builds a fresh MainActivity, and helpers look up R.id.grid on
 * each call because every page switch replaces it.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lanreria.bvaia.bwrys.R;
import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.base.NewWindowActivity;
import mp3.songsapp.music.downloader.db.MyProvider;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.dragsortlist.DragSortListView;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.submenu.ActionFavoriteActivity;
import mp3.songsapp.music.downloader.submenu.MenuMusicSCActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest extends StandInTest {

    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openMenu(int item) {
        act.findViewById(R.id.logoSection).performClick();
        act.findViewById(item).performClick();
        // Idling runs the posted page change so the new page exists before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Songs page's track in that row, once loaded. */
    private Track songsRow(int row) throws InterruptedException {
        // The wait holds until the grid exists and has more rows than the index asked for.
        waitFor(() -> act.findViewById(R.id.grid) != null && ((ListView) act.findViewById(R.id.grid)).getCount() > row);
        return (Track) ((ListView) act.findViewById(R.id.grid)).getItemAtPosition(row);
    }

    /** Clicks the menu button of a row of the current list and opens the track menu it starts. */
    private MenuMusicSCActivity rowMenu(int row) {
        ListView grid = act.findViewById(R.id.grid);
        // A row built by getView with a null convert view still carries a working menu button,
        // whose click starts the menu activity read back here.
        grid.getAdapter().getView(row, null, grid).findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(MenuMusicSCActivity.class, menu).setup().get();
    }

    /** Names the Favorites list shows once it holds that many rows. */
    private List<String> favorites(int count) throws InterruptedException {
        // The wait needs the exact count, so favorites(0) works for an emptied list, and any extra
        // row keeps it waiting.
        waitFor(() -> ((ListView) act.findViewById(R.id.grid)).getCount() == count);
        ListView grid = act.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cursor c = (Cursor) grid.getItemAtPosition(i);
            names.add(c.getString(c.getColumnIndex("track_name")));
        }
        return names;
    }

    @Test
    public void songsMenuAddsFavoriteAndFavoritesMenuRemovesIt() throws Exception {
        Track track = songsRow(0);
        MenuMusicSCActivity menu = rowMenu(0);
        menu.findViewById(R.id.actionFavorite).performClick();
        // The favorite action both records the track and closes the menu.
        assertTrue(menu.isFinishing());
        assertTrue(MyApp.getInstance().isFavorite(track));

        openMenu(R.id.menuFavorite);
        assertEquals(List.of(track.getName()), favorites(1));
        menu = rowMenu(0);
        TextView action = menu.findViewById(R.id.actionFavorite);
        // On the Favorites page the same action is labelled menu_remove_favorite and removes the
        // track.
        assertEquals(menu.getString(R.string.menu_remove_favorite), action.getText().toString());
        action.performClick();
        assertEquals(List.of(), favorites(0));
        assertFalse(MyApp.getInstance().isFavorite(track));
    }

    @Test
    public void menuOpensArtistAndGenreWindowsAndSharesLink() throws Exception {
        Track track = songsRow(0);
        // Each click finishes its menu, so a fresh menu is built for each of the three actions.
        int[] actions = { R.id.actionArtist, R.id.actionGenre, R.id.actionShare };
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            MenuMusicSCActivity menu = rowMenu(0);
            menu.findViewById(actions[i]).performClick();
            assertTrue(menu.isFinishing());
            // The started activity is read from the menu's shadow, since the menu started it.
            started[i] = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(Constant.Pages.SC_ARTIST, started[0].getSerializableExtra(Constant.EXTRA_PAGE));
        assertEquals(Constant.Pages.SC_GENRE, started[1].getSerializableExtra(Constant.EXTRA_PAGE));
        assertEquals(NewWindowActivity.class.getName(), started[1].getComponent().getClassName());
        assertEquals(track.getArtistId(), ((Track) started[0].getParcelableExtra(Constant.EXTRA_TRACK)).getArtistId());
        // The started intent wraps the share intent under Intent.EXTRA_INTENT, and that inner
        // intent carries the track's link as its text.
        Intent share = started[2].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(track.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moveToNewPlaylistListsItInSpinnerWithTheTrack() throws Exception {
        Track track = songsRow(1);
        MenuMusicSCActivity menu = rowMenu(1);
        menu.findViewById(R.id.actionPlaylist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlistName)).setText("Road");
        // Confirming the dialog creates the playlist named "Road", moves the track into it and
        // closes the menu.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());

        openMenu(R.id.menuFavorite);
        Spinner spinner = act.findViewById(R.id.spinnerLayout);
        // Position 0 stays for the whole favorites list, which is why the spinner shrinks to one
        // entry once the only playlist is deleted; the new playlist sits at 1.
        assertEquals("Road", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The action button shows only while a playlist is selected.
        assertEquals(View.VISIBLE, act.findViewById(R.id.actionButton).getVisibility());
        assertEquals(List.of(track.getName()), favorites(1));
    }

    private void dragAndAnswer(int from, int to, int button) {
        act.findViewById(R.id.dragButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DragSortListView list = dialog.findViewById(R.id.grid);
        // All three events share the down time t; the move comes 50 ms and the release 100 ms
        // later.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Five pixels below each row's top lands inside that row, so the drag starts on row from
        // and ends on row to.
        float y0 = list.getChildAt(from).getTop() + 5, y1 = list.getChildAt(to).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
        // The dialog button decides the outcome after the drop: positive saves the new order,
        // negative drops it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragOrderIsSavedOnOkAndDroppedOnCancel() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three favorites are added in Songs order, so the list starts as a, b, c.
            MySql.addToFavorite(act, songsRow(i));
        }
        String a = songsRow(0).getName(), b = songsRow(1).getName(), c = songsRow(2).getName();
        openMenu(R.id.menuFavorite);
        assertEquals(List.of(a, b, c), favorites(3));

        // Dragging row 0 onto row 2 turns a, b, c into b, c, a.
        dragAndAnswer(0, 2, AlertDialog.BUTTON_POSITIVE);
        openMenu(R.id.menuFavorite);
        assertEquals(List.of(b, c, a), favorites(3));

        // The same drag is cancelled, so b, c, a must stay.
        dragAndAnswer(0, 2, AlertDialog.BUTTON_NEGATIVE);
        openMenu(R.id.menuFavorite);
        assertEquals(List.of(b, c, a), favorites(3));
    }

    @Test
    public void deletingPlaylistKeepsItsTracksInAllFavorites() throws Exception {
        Track track = songsRow(0);
        MySql.moveToPlaylist(act, track, "Gym");
        openMenu(R.id.menuFavorite);
        Spinner spinner = act.findViewById(R.id.spinnerLayout);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.actionButton).performClick();
        // The action button starts ActionFavoriteActivity, whose yes button confirms deleting the
        // playlist.
        Intent intent = shadowOf(act).getNextStartedActivity();
        Activity action = Robolectric.buildActivity(ActionFavoriteActivity.class, intent).setup().get();
        action.findViewById(R.id.yes).performClick();
        assertTrue(action.isFinishing());

        // The page rebuilds its spinner a second after the update broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the whole-favorites entry is left, the track is still a favorite, and the playlist
        // table is empty.
        assertEquals(1, spinner.getCount());
        assertEquals(List.of(track.getName()), favorites(1));
        Cursor c = act.getContentResolver().query(MyProvider.PLAYLIST_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void updateBroadcastLeavesNothingPendingOnceThePageIsGone() throws Exception {
        openMenu(R.id.menuFavorite);
        // The broadcast makes the page schedule a delayed rebuild; leaving the page before it runs
        // must cancel it.
        act.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        shadowOf(Looper.getMainLooper()).idle();
        openMenu(R.id.menuSongs);
        songsRow(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Duration.ZERO from getNextScheduledTaskTime means no task is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void singleRowUrisQueryUpdateAndDeleteTheirRow() throws Exception {
        Track track = songsRow(0);
        MySql.moveToPlaylist(act, track, "Gym");
        track.setPath("/saved/" + track.getName() + ".wav");
        MySql.addToDownload(act, track);
        ContentResolver cr = act.getContentResolver();
        for (Uri table : List.of(MyProvider.FAVORITE_URI, MyProvider.DOWNLOAD_URI)) {
            // For the favorite and download tables, the track's id appended to the URI selects
            // that track's single row.
            Cursor c = cr.query(Uri.withAppendedPath(table, track.getId()), null, null, null, null);
            assertTrue(c.moveToFirst());
            assertEquals(track.getName(), c.getString(c.getColumnIndex("track_name")));
            c.close();
        }

        Cursor c = cr.query(MyProvider.PLAYLIST_URI, new String[] { "_id" }, null, null, null);
        assertTrue(c.moveToFirst());
        // Playlist rows are addressed by their _id, read from the first row of the table.
        Uri gym = ContentUris.withAppendedId(MyProvider.PLAYLIST_URI, c.getLong(0));
        c.close();
        ContentValues cv = new ContentValues();
        cv.put("playlist_name", "Run");
        // Both update and delete on the single-row URI must report exactly one row changed.
        assertEquals(1, cr.update(gym, cv, null, null));
        c = cr.query(gym, new String[] { "playlist_name" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Run", c.getString(0));
        c.close();
        assertEquals(1, cr.delete(gym, null, null));
        assertEquals(List.of(), MySql.getPlaylists(act));
    }

    @Test
    public void tappingFavoritesRowPlaysIt() throws Exception {
        Track track = songsRow(2);
        MySql.addToFavorite(act, track);
        openMenu(R.id.menuFavorite);
        favorites(1);
        ListView grid = act.findViewById(R.id.grid);
        // The click must select this track in the player engine's playlist and start the player
        // service.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Track playing = MyApp.getInstance().getPlayerEngine().getPlaylist().getSelectedTrack();
        assertEquals(track.getId(), playing.getId());
        assertEquals(track.getStreamUrl(), playing.getStreamUrl());
        Intent service;
        // Other started services are skipped until the MyPlayerService one; if none was started
        // the loop ends on null and the test fails.
        do {
            service = shadowOf(act).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(MyPlayerService.class.getName()));
        assertEquals(Constant.ACTION_PLAY, service.getAction());
    }
}
