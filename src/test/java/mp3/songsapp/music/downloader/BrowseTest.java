/*
 * Robolectric tests that drive the app's browsing screens and check which track titles each one
 * shows: the Songs page with its page buttons and sort spinner, the genre and artist windows,
 * search with its remembered query, the full-size picture screen, and the failed-load state. Each
 * list test builds a fresh activity, moves it with side-menu clicks or spinner selections, and
 * then reads the titles through loadedTitles. That helper waits until the grid exists and its
 * progress view is no longer VISIBLE, and only then walks the adapter. setUp and tearDown change
 * MySettings.ITEMS_COUNT, a static field, so every expected page in this class holds five titles.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lanreria.bvaia.bwrys.R;
import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.base.NewWindowActivity;
import mp3.songsapp.music.downloader.layout.PictureActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.soundcloud.SearchSC;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StandInTest {

    @Before
    public void setUp() throws Exception {
        // With five items per page, page one and page two of the Songs list are each exactly five
        // titles, which is what the assertions below spell out.
        MySettings.ITEMS_COUNT = 5;
    }

    @After
    public void tearDown() {
        // The field is static, so without this reset the page size of 5 would carry over into
        // later tests run in the same process.
        MySettings.ITEMS_COUNT = 50;
    }

    /** Waits for the list's load to end, then gives the tracks it shows. */
    private static List<Track> loadedTracks(Activity activity) throws InterruptedException {
        // Right after setup the grid may not be inflated yet, so its presence is checked before
        // the progress view; GONE and INVISIBLE both count as a finished load, and a failed load
        // ends with an empty list.
        waitFor(() -> activity.findViewById(R.id.grid) != null
                && activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ListView grid = activity.findViewById(R.id.grid);
        List<Track> tracks = new ArrayList<>();
        // Items are cast to Track, so this helper suits only pages whose adapter hands out Track
        // objects, not cursor rows.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            tracks.add((Track) grid.getAdapter().getItem(i));
        }
        return tracks;
    }

    private static List<String> loadedTitles(Activity activity) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (Track track : loadedTracks(activity)) {
            titles.add(track.getName());
        }
        return titles;
    }

    private static void openMenu(Activity activity, int item) {
        // The logo click opens the side menu whose item is then clicked; idling the main looper
        // runs the posted page change so the new page is in place when this returns.
        activity.findViewById(R.id.logoSection).performClick();
        activity.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsPageShowsPageOneThenPageTwoFromItsButton() throws Exception {
        // setup() runs create, start and resume, which starts the first page's load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Night Tide", "Glass Harbor", "Pulse Runner", "Neon Avenue", "Midnight Circuit"),
                loadedTitles(activity));

        ViewGroup pages = activity.findViewById(R.id.pagination);
        // Child 0 is the button for page one; its selected state marks the page currently shown.
        assertTrue(pages.getChildAt(0).isSelected());
        pages.getChildAt(1).performClick();
        assertEquals(List.of("Blue Night Swing", "Cellar Standards", "Autumn Sonata", "Static Bloom", "Broken Antenna"),
                loadedTitles(activity));
        assertTrue(pages.getChildAt(1).isSelected());
        assertFalse(pages.getChildAt(0).isSelected());
    }

    /** Picks a sort entry and gives the titles of the page that it opens. */
    private static List<String> sortBy(Activity activity, int position) throws InterruptedException {
        // The current page is kept so the wait below can tell when the sort change has put a new
        // fragment into the container; reading titles earlier could return the old list.
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.conteiner);
        ((Spinner) activity.findViewById(R.id.spinnerType)).setSelection(position);
        // This compares references, so it holds only once a different fragment object replaces the
        // old one.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.conteiner) != page);
        return loadedTitles(activity);
    }

    @Test
    public void sortSpinnerReordersSongs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first page is loaded before the sort changes, so the spinner change is not mixed up
        // with the initial load.
        loadedTitles(activity);
        // The default order starts with Night Tide; this sort must give a different first five,
        // led by City Lights.
        assertEquals(List.of("City Lights", "Pulse Runner", "Neon Avenue", "Static Bloom", "Northern Night Drive"),
                sortBy(activity, 3)); // playback_count
    }

    @Test
    public void defaultSortPickedAgainStillLoadsAfterARestart() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> fileOrder = loadedTitles(activity);
        // Switching away first means position 0 is then a real change of selection, not a repeat
        // of the current one.
        sortBy(activity, 1); // hotness
        assertEquals(fileOrder, sortBy(activity, 0));
        // A fresh activity must load the same default order, so picking the default entry last
        // leaves nothing behind that breaks the next start.
        assertEquals(fileOrder, loadedTitles(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void everySortKeepsThePageButtons() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        loadedTitles(activity);
        Spinner sort = activity.findViewById(R.id.spinnerType);
        // Position 0 is the default page already shown, so only the other entries are walked;
        // isShown is true only when the page-two button and all its ancestors are visible.
        for (int position = 1; position < sort.getCount(); position++) {
            sortBy(activity, position);
            assertTrue(sort.getItemAtPosition(position) + " hides page 2",
                    ((ViewGroup) activity.findViewById(R.id.pagination)).getChildAt(1).isShown());
        }
    }

    @Test
    public void genreTagOpensThatGenresWindow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, R.id.menuGenres);
        ViewGroup tags = activity.findViewById(R.id.tag_group);
        View jazz = null;
        // Every tag is checked by its text; if no tag reads "Jazz", jazz stays null and the click
        // below throws, failing the test.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("Jazz".contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                jazz = tags.getChildAt(i);
            }
        }
        jazz.performClick();

        // The tag starts a new activity instead of swapping a fragment, so the started intent is
        // replayed into a real NewWindowActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        assertEquals("Jazz", ((TextView) window.findViewById(R.id.logo)).getText().toString());
        // Only these two titles carry the Jazz genre in the loaded data.
        assertEquals(List.of("Blue Night Swing", "Cellar Standards"), loadedTitles(window));
    }

    @Test
    public void artistWindowShowsOnlyThatArtistsTracks() throws Exception {
        // Only the artist id and name are set; the window must fetch that artist's tracks by id
        // "103".
        Track track = new Track();
        track.setArtistId("103");
        track.setArtistName("Oak Quartet");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)
                .putExtra(Constant.EXTRA_PAGE, Constant.Pages.SC_ARTIST).putExtra(Constant.EXTRA_TRACK, (Parcelable) track);
        NewWindowActivity window = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();

        List<Track> tracks = loadedTracks(window);
        assertEquals(3, tracks.size());
        for (Track t : tracks) {
            assertEquals("Oak Quartet", t.getArtistName());
            assertEquals("103", t.getArtistId());
        }
        // SoundCloud's milliseconds become seconds, and the stream carries the client id.
        assertEquals("301", tracks.get(0).getDuration());
        // The URL is the server's base plus the track's stream path for id 1006, with
        // AppSettings.CLIENT_ID_SOUNDCLOUD as the query value.
        assertEquals(server.baseUrl() + "/tracks/1006/stream?client_id=" + AppSettings.CLIENT_ID_SOUNDCLOUD,
                tracks.get(0).getStreamUrl());
    }

    @Test
    public void searchByQueryAndGenreAndOffersThePastQuery() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMenu(activity, R.id.menuSearch);
        AutoCompleteTextView query = activity.findViewById(R.id.searchEdit);
        View searchButton = activity.findViewById(R.id.searchButton);

        // An empty query searches nothing.
        searchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty query must leave the container without a SearchSC page.
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.conteiner) instanceof SearchSC);

        // Night Tide, Blue Night Swing and Northern Night Drive all contain "night" regardless of
        // case, but with the Jazz genre only Blue Night Swing is left, as the assertion below
        // expects.
        query.setText("NIGHT");
        ((Spinner) activity.findViewById(R.id.searchGenre)).setSelection(6); // Jazz
        searchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Blue Night Swing"), loadedTitles(activity));

        // The query comes back as a suggestion, and is filled in when the page opens again.
        Cursor suggestions = ((CursorAdapter) query.getAdapter()).runQueryOnBackgroundThread("ni");
        assertTrue(suggestions.moveToFirst());
        assertEquals("NIGHT", suggestions.getString(suggestions.getColumnIndex("name")));
        // Reopening the search page must restore both the last query text and genre position 6.
        openMenu(activity, R.id.menuSearch);
        assertEquals("NIGHT", ((TextView) activity.findViewById(R.id.searchEdit)).getText().toString());
        assertEquals(6, ((Spinner) activity.findViewById(R.id.searchGenre)).getSelectedItemPosition());
    }

    @Test
    public void pictureShowsTheBigArtworkAndClosesWithoutOne() throws Exception {
        Track track = new Track();
        // The artwork is served by the test server; the big image loaded from it is expected to be
        // 500 pixels wide.
        track.setArtworkUrl(server.baseUrl() + "/artworks/1001-large.png");
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra(Constant.EXTRA_TRACK, (Parcelable) track)).setup().get();
        ImageView image = picture.findViewById(R.id.image);
        // The progress view going GONE marks the end of the image load.
        waitFor(() -> picture.findViewById(R.id.progress).getVisibility() == View.GONE);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(500, bitmap.getWidth());

        // A Track with no artwork URL gives the screen nothing to load, so it must finish at once
        // and show the cannot_load_image toast.
        PictureActivity none = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra(Constant.EXTRA_TRACK, (Parcelable) new Track())).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.cannot_load_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadWhileTheServerIsDownShowsFailLoad() throws Exception {
        // The server is stopped before the activity exists, so the very first load fails;
        // loadedTitles still returns because the progress view is hidden, and yields an empty
        // list.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of(), loadedTitles(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.failLoad).getVisibility());
        assertEquals(activity.getString(R.string.load_failed),
                ((TextView) activity.findViewById(R.id.failLoad)).getText().toString());
    }
}
