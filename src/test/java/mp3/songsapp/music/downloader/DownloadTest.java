/*
 * Robolectric tests of the download path: a row's menu button opens MenuMusicSCActivity, its
 * download action starts DownloadService, and each test then runs that service by hand and checks
 * the saved file, the row added under MyProvider.DOWNLOAD_URI, the notification and the
 * ACTION_DONE broadcasts. Further tests cover cancelling from the notification through
 * AbortDownload, the Downloaded page's genre spinner and text filter, and a shared-preference flag
 * that hides the download action. setUp builds a fresh MainActivity, and each helper looks up that
 * activity's current grid, so after a page switch they act on the new page.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanreria.bvaia.bwrys.R;
import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.base.AbortDownload;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.db.MyProvider;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.download.DownloadManager;
import mp3.songsapp.music.downloader.download.DownloadService;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.submenu.MenuMusicSCActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StandInTest {

    private MainActivity act;
    private File dir;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved files land here under the track name, with .wav for a track taken from the Songs
        // page and .mp3 for one taken from a database page, per the tests below.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Soundcloud Downloads");
    }

    private ListView grid() {
        // The grid is looked up on each call because switching pages replaces the view.
        return act.findViewById(R.id.grid);
    }

    /** The row of the current list that shows that track. */
    private int rowOf(String name) throws InterruptedException {
        // Rows are searched only after the list holds at least one row.
        waitFor(() -> grid() != null && grid().getCount() > 0);
        // The loop has no end condition: it returns at the first match, so the name must be in the
        // list.
        for (int i = 0; ; i++) {
            Object item = grid().getItemAtPosition(i);
            // The Songs page adapter gives Track objects, while database pages such as Favorites
            // give a Cursor moved to that row, read by its track_name column.
            if (item instanceof Track ? ((Track) item).getName().equals(name)
                    : ((Cursor) item).getString(((Cursor) item).getColumnIndex("track_name")).equals(name)) {
                return i;
            }
        }
    }

    /** Clicks the row's menu button and opens the track menu it starts. */
    private MenuMusicSCActivity rowMenu(int row) {
        // getView with a null convert view builds a fresh row for that position, so this works
        // even for rows that are not laid out; its menu button starts the menu activity, which is
        // read back and built.
        grid().getAdapter().getView(row, null, grid()).findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(MenuMusicSCActivity.class, menu).setup().get();
    }

    /** Clicks the download action of the row's menu and gives the download service's intent. */
    private Intent download(int row) {
        // Other services started by the click are skipped until one for DownloadService turns up;
        // null comes back when no download service was started, as for a repeated request.
        rowMenu(row).findViewById(R.id.actionDownload).performClick();
        Intent service;
        while ((service = shadowOf(act).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(DownloadService.class.getName())) {
        }
        return service;
    }

    private int downloadedRows() {
        Cursor c = act.getContentResolver().query(MyProvider.DOWNLOAD_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** EXTRA_IS_SUCCESS of each done broadcast that the download service sent. */
    private List<Boolean> doneBroadcasts() {
        List<Boolean> done = new ArrayList<>();
        for (Intent intent : shadowOf(act.getApplication()).getBroadcastIntents()) {
            if (DownloadService.ACTION_DONE.equals(intent.getAction())) {
                // A missing flag counts as success, so only an explicit false shows up as a
                // failure.
                done.add(intent.getBooleanExtra(DownloadService.EXTRA_IS_SUCCESS, true));
            }
        }
        return done;
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken, so these tests expect the download's
        // notification to be the only one.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void downloadSavesStreamAndAddsRowWhileRepeatOnlyToasts() throws Exception {
        int row = rowOf("Night Tide");
        Track track = (Track) grid().getItemAtPosition(row);
        Intent service = download(row);
        // A second request for the same track while the first is still pending starts no service
        // and only toasts downloading_in_progress.
        assertNull(download(row));
        assertEquals(act.getString(R.string.downloading_in_progress), ShadowToast.getTextOfLatestToast());

        // handleIntent runs the download synchronously on the test thread, so the file and row
        // exist once it returns.
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        File file = new File(dir, "Night Tide.wav");
        // The saved file must equal, byte for byte, what the track's stream URL serves when
        // fetched directly.
        try (InputStream in = new URL(track.getStreamUrl()).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // The download row, keyed by track_id, stores the saved file's absolute path in its stream
        // column.
        Cursor c = act.getContentResolver().query(MyProvider.DOWNLOAD_URI, new String[] { "stream" },
                "track_id = ?", new String[] { track.getId() }, null);
        assertTrue(c.moveToFirst());
        assertEquals(file.getAbsolutePath(), c.getString(0));
        c.close();
    }

    @Test
    public void trackFromDatabaseIsSavedAsMp3() throws Exception {
        // After the track is added to favorites and the Favorites page is opened, the row below
        // comes from a database cursor, and the file is saved as .mp3.
        MySql.addToFavorite(act, (Track) grid().getItemAtPosition(rowOf("Pulse Runner")));
        act.findViewById(R.id.logoSection).performClick();
        act.findViewById(R.id.menuFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Robolectric.buildIntentService(DownloadService.class, download(rowOf("Pulse Runner"))).create().handleIntent();
        assertTrue(new File(dir, "Pulse Runner.mp3").exists());
    }

    @Test
    public void missingStreamLeavesNoFileNorRowAndReportsFailure() throws Exception {
        // Low Tide Dub is a track whose stream the server does not serve, so the download must
        // fail.
        Robolectric.buildIntentService(DownloadService.class, download(rowOf("Low Tide Dub"))).create().handleIntent();
        assertFalse(new File(dir, "Low Tide Dub.wav").exists());
        assertEquals(0, downloadedRows());
        // Failure is reported in the notification's text as download_failed.
        assertEquals(act.getString(R.string.download_failed), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelFromNotificationDropsPartialFile() throws Exception {
        int row = rowOf("Night Tide");
        Track track = (Track) grid().getItemAtPosition(row);
        File file = new File(dir, "Night Tide.wav");
        // The service's own worker thread downloads while this thread answers the abort screen.
        Robolectric.buildService(DownloadService.class, download(row)).create().startCommand(0, 1);
        // The notification's content intent carries the intent that opens AbortDownload.
        Intent abortIntent = shadowOf(notification().contentIntent).getSavedIntent();
        Activity abort = Robolectric.buildActivity(AbortDownload.class, abortIntent).setup().get();
        // Waits up to 2000 × 5 ms, about ten seconds, for the partial file to appear, so the abort
        // lands mid-download; if it never appears the loop just ends.
        for (int i = 0; i < 2000 && !file.exists(); i++) {
            Thread.sleep(5);
        }
        abort.findViewById(R.id.yes).performClick();
        assertTrue(abort.isFinishing());
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Done only once the download manager no longer knows the track and every notification is
        // cleared.
        waitFor(() -> !DownloadManager.getInstance().isFound(track) && shadowOf(nm).size() == 0);
        assertFalse(file.exists());
        assertEquals(0, downloadedRows());
        // A cancelled download sends exactly one done broadcast, with success false.
        assertEquals(List.of(false), doneBroadcasts());
    }

    @Test
    public void genreSpinnerFiltersDownloadedAndRowPlaysSavedFile() throws Exception {
        // Three tracks go straight into the download table with paths that need not exist, since
        // only the path handed to the player is checked.
        for (String name : List.of("Night Tide", "Pulse Runner", "Glass Harbor")) {
            Track track = (Track) grid().getItemAtPosition(rowOf(name));
            track.setPath("/saved/" + name + ".wav");
            MySql.addToDownload(act, track);
        }
        act.findViewById(R.id.logoSection).performClick();
        act.findViewById(R.id.menuDownloaded).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> grid().getCount() == 3);

        Spinner genres = act.findViewById(R.id.spinnerType);
        // Position 1 is Ambient; Glass Harbor and Night Tide match it while Pulse Runner does not,
        // so the list drops from three rows to two.
        genres.setSelection(1);
        assertEquals("Ambient", genres.getSelectedItem());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> grid().getCount() == 2);
        int row = rowOf("Glass Harbor");
        // Both Ambient tracks must still be listed.
        rowOf("Night Tide");

        // Clicking the row must play from the saved path, so the player's stream URL is the stored
        // path.
        grid().performItemClick(grid().getAdapter().getView(row, null, grid()), row, 0);
        Track playing = MyApp.getInstance().getPlayerEngine().getPlaylist().getSelectedTrack();
        assertEquals("/saved/Glass Harbor.wav", playing.getStreamUrl());

        // Typed filter text keeps to the page's genre: "r" also matches Pulse Runner (Dance).
        ((CursorAdapter) grid().getAdapter()).getFilter().filter("r");
        waitFor(() -> grid().getCount() == 1);
        rowOf("Glass Harbor");
    }

    @Test
    public void downloadActionHiddenWhileStoredFlagIsOff() throws Exception {
        int row = rowOf("Night Tide");
        assertEquals(View.VISIBLE, rowMenu(row).findViewById(R.id.actionDownload).getVisibility());
        // commit writes the flag synchronously; a menu built after this reads false and hides the
        // download action.
        act.getSharedPreferences("ARK", 0).edit().putBoolean("val", false).commit();
        assertEquals(View.GONE, rowMenu(row).findViewById(R.id.actionDownload).getVisibility());
    }
}
