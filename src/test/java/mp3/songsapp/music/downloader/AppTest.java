/*
 * Robolectric tests of app start and the overlay menu. launch builds MainActivity from the
 * manifest's launcher intent; click performs a click and then idles the main looper, so posted
 * work is done before any assertion. Tests tell the shown page by the fragment in R.id.main and by
 * the logo text. The server and waitFor come from the StandInTest base class.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mp3.songsapp.music.downloader.adapter.MenuAdapter;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.base.SettingsActivity;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.soundcloud.MainDownload;
import mp3.songsapp.music.downloader.soundcloud.MainFavorite;
import mp3.songsapp.music.downloader.soundcloud.MainSC;
import mp3.songsapp.music.downloader.soundcloud.MainSearch;

import lanreria.bvaia.bwrys.R;

/** The start and the overlay menu. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends StandInTest {

    /** Starts the launcher activity that the manifest names, as the system does. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the manifest's launcher is some other activity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Runs the main looper until the list has rows, for ten seconds at most. */
    static ListView waitForRows(MainActivity activity) throws InterruptedException {
        waitFor(() -> {
            // The grid may be missing or empty while the first page still loads, so each part is
            // checked.
            ListView grid = (ListView) activity.findViewById(R.id.grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        return (ListView) activity.findViewById(R.id.grid);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks queued on the main thread, so page changes posted by the click are
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main);
    }

    private static String logo(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.logo)).getText().toString();
    }

    @Test
    public void startShowsTheSongsPageWithTheStandInsTracks() throws Exception {
        MainActivity activity = launch();
        ListView grid = waitForRows(activity);

        assertTrue(page(activity) instanceof MainSC);
        assertEquals(activity.getString(R.string.songs), logo(activity));
        Track first = (Track) grid.getAdapter().getItem(0);
        // The stream address joins the server base, the track id and the client id: for id 5 it is
        // the base plus "/tracks/5/stream?client_id=" and AppSettings.CLIENT_ID_SOUNDCLOUD.
        assertEquals(server.baseUrl() + "/tracks/" + first.getId() + "/stream?client_id=" + AppSettings.CLIENT_ID_SOUNDCLOUD,
                first.getStreamUrl());
    }

    @Test
    public void logoOpensTheMenuAndEachEntryOpensItsPage() {
        MainActivity activity = launch();
        View overlay = activity.findViewById(R.id.conteinerSubmenu);
        // The overlay menu starts hidden.
        assertEquals(View.GONE, overlay.getVisibility());

        click(activity, R.id.logoSection);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conteinerSubmenu).getVisibility());
        click(activity, R.id.menuGenres);
        // The Genres page uses the same MainSC fragment class, so only the logo text tells it
        // apart.
        assertTrue(page(activity) instanceof MainSC);
        assertEquals(activity.getString(R.string.genres), logo(activity));

        click(activity, R.id.logoSection);
        click(activity, R.id.menuFavorite);
        assertTrue(page(activity) instanceof MainFavorite);

        click(activity, R.id.logoSection);
        click(activity, R.id.menuSearch);
        assertTrue(page(activity) instanceof MainSearch);

        click(activity, R.id.logoSection);
        click(activity, R.id.menuSongs);
        assertEquals(activity.getString(R.string.songs), logo(activity));

        click(activity, R.id.logoSection);
        click(activity, R.id.menuSettings);
        // Settings closes the overlay and starts SettingsActivity instead of swapping the page.
        assertEquals(View.GONE, activity.findViewById(R.id.conteinerSubmenu).getVisibility());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second tap on the logo closes the menu again.
        click(activity, R.id.logoSection);
        click(activity, R.id.logoSection);
        assertEquals(View.GONE, activity.findViewById(R.id.conteinerSubmenu).getVisibility());
    }

    @Test
    public void menuAdapterRowShowsItsIcon() {
        MainActivity activity = launch();
        MenuAdapter adapter = new MenuAdapter(activity);
        adapter.add(R.drawable.ic_menu_gray);
        // A null convertView makes the adapter inflate a fresh row; the ListView only serves as
        // parent.
        View row = adapter.getView(0, null, new ListView(activity));
        ImageView icon = row.findViewById(R.id.image);
        // The shadow records which resource id the drawable was created from.
        assertEquals(R.drawable.ic_menu_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadedEntryFollowsTheStoredFlag() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the activity launched next reads false.
        app.getSharedPreferences("ARK", 0).edit().putBoolean("val", false).commit();
        MainActivity activity = launch();
        click(activity, R.id.logoSection);
        assertEquals(View.GONE, activity.findViewById(R.id.menuDownloaded).getVisibility());

        app.getSharedPreferences("ARK", 0).edit().putBoolean("val", true).commit();
        // A fresh activity reads the flag again, now true.
        activity = launch();
        click(activity, R.id.logoSection);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuDownloaded).getVisibility());
        click(activity, R.id.menuDownloaded);
        assertTrue(page(activity) instanceof MainDownload);
    }
}
