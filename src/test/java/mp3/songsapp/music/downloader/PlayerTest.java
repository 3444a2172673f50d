/*
 * Robolectric tests that drive the app's player from end to end. They build playlists or tap rows
 * in MainActivity, hand the service intents the app starts to MyPlayerService through runServices,
 * and then check the shadowed MediaPlayer, the player bar, the notification, the app widget and
 * the playlist. setUp makes every data source report a DURATION_MS length and records each new
 * player, so player() is always the newest one. Time moves only when idle runs the main looper for
 * a given number of milliseconds, so a track ends exactly when idle(DURATION_MS) is called after
 * it starts. Screens that load rows or artwork are polled with real sleeps as well as looper
 * idling.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import lanreria.bvaia.bwrys.R;
import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.layout.TracksListActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngine;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.player_music.MyPlaylist;
import mp3.songsapp.music.downloader.util.MyUtils;
import mp3.songsapp.music.downloader.views.PlayerWidget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.WidgetManagerShadow.class)
public class PlayerTest extends StandInTest {
    /**
     * Length in milliseconds that every source reports; it matches the "4" seconds that track
     * gives each Track.
     */
    private static final int DURATION_MS = 4000;

    /**
     * Filled in creation order by the create listener, so its size counts how many MediaPlayers
     * the engine has made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MyApp app;
    private MyPlayerEngine engine;
    private ServiceController<MyPlayerService> service;
    /**
     * Raised once per delivered command, so the first command gets start id 1.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // MediaInfo takes a duration and a preparation delay, so each source lasts 4000 ms and
        // finishes preparing 10 ms after an asynchronous prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 10));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        app = MyApp.getInstance();
        engine = app.getPlayerEngine();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Delivers the intents the app sent to MyPlayerService, as the system would. */
    private void runServices() {
        Intent intent;
        // getNextStartedService removes each intent from the queue, so this drains it, including
        // intents that earlier commands start in turn.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Built and created only on the first intent; later intents reuse the same
                // instance, as with a service that is already running.
                service = Robolectric.buildService(MyPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Covers the 10 ms preparation delay, so playback has really started when a command
        // returns.
        idle(100);
    }

    private void command(String action) {
        app.startService(new Intent(app, MyPlayerService.class).setAction(action));
        runServices();
    }

    private static Track track(int i) {
        Track t = new Track();
        t.setId("t" + i);
        t.setName("Song " + i);
        t.setDuration("4");
        // A local path, so path(t) and the shadow's data source key come out the same.
        t.setStreamUrl("/sdcard/Download/song" + i + ".mp3");
        return t;
    }

    /** Plays tracks 0..count-1 from position the way a list's runPlayer does. */
    private List<Track> play(int count, int position) {
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tracks.add(track(i));
        }
        // The playlist is opened on the engine first, then ACTION_PLAY goes through the service,
        // so both the engine and the service state are in place.
        MyPlaylist pl = new MyPlaylist();
        pl.addTracks(tracks);
        pl.select(position);
        engine.openPlaylist(pl);
        command(Constant.ACTION_PLAY);
        return tracks;
    }

    private ShadowMediaPlayer player() {
        // Throws if no player has been created yet.
        return players.get(players.size() - 1);
    }

    private String playing() {
        return player().getDataSource().toString();
    }

    private static String path(Track t) {
        // Converted as ShadowMediaPlayer converts it, so the result can be compared with
        // playing().
        return DataSource.toDataSource(t.getStreamUrl()).toString();
    }

    private MainActivity startMain() throws InterruptedException {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView grid = act.findViewById(R.id.grid);
        // Up to 500 rounds of 20 ms looper time plus 20 ms real sleep, about ten seconds at most,
        // which lets the background row load finish and post its result.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < 3; i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(grid.getAdapter().getCount() >= 3);
        return act;
    }

    private Track tapRow(MainActivity act, int row) {
        ListView grid = act.findViewById(R.id.grid);
        Track t = (Track) grid.getAdapter().getItem(row);
        // The click only queues service intents; runServices delivers them so playback state can
        // be checked.
        shadowOf(grid).performItemClick(row);
        runServices();
        return t;
    }

    private static int resId(Drawable d) {
        // Returns the resource id the drawable was inflated from, so icons can be compared with
        // MyTheme and R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private static int imageRes(View root, int id) {
        return resId(((ImageView) root.findViewById(id)).getDrawable());
    }

    private View postedNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // RemoteViews are inflated into a real View so their text and images can be read.
        return shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID).contentView.apply(app, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedSongsRowPlaysAndBarShowsIt() throws Exception {
        MainActivity act = startMain();
        Track t = tapRow(act, 1);

        assertTrue(engine.isPlaying());
        assertEquals(path(t), playing());
        View bar = act.getWindow().getDecorView();
        assertEquals(t.getName(), text(bar, R.id.titleSong));
        assertEquals(t.getArtistName(), text(bar, R.id.artistSong));
        assertEquals(t.getGenre(), text(bar, R.id.genreSong));
        assertEquals(MyUtils.secondsToString(t.getDuration()), text(bar, R.id.fullTime));

        // After 2000 ms of looper time the bar reads 2 seconds, and the seek bar's progress is
        // also 2, so it counts whole seconds.
        idle(2000);
        assertEquals(MyUtils.secondsToString(2), text(bar, R.id.currentTime));
        assertEquals(2, ((SeekBar) act.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void playButtonPausesAndResumesThroughService() throws Exception {
        MainActivity act = startMain();
        tapRow(act, 0);
        ImageView play = act.findViewById(R.id.play);
        // The play button shows MyTheme.pause while playing and MyTheme.play while paused.
        assertEquals(MyTheme.pause, resId(play.getDrawable()));

        // Each click goes through the service, so runServices must run before the engine and the
        // icon change.
        play.performClick();
        runServices();
        assertFalse(engine.isPlaying());
        assertFalse(player().isReallyPlaying());
        assertEquals(MyTheme.play, resId(play.getDrawable()));

        play.performClick();
        runServices();
        assertTrue(player().isReallyPlaying());
        assertEquals(MyTheme.pause, resId(play.getDrawable()));
    }

    @Test
    public void nextAndPrevMoveThroughTheList() {
        // Starts at track 1: next goes to 2, two prevs go back to 0, and with repeat on, next
        // still goes to 1.
        List<Track> tracks = play(3, 1);
        command(Constant.ACTION_NEXT);
        assertEquals(path(tracks.get(2)), playing());
        assertTrue(engine.isPlaying());
        command(Constant.ACTION_PREV);
        command(Constant.ACTION_PREV);
        assertEquals(path(tracks.get(0)), playing());

        // with a repeat mode on, the buttons still move on
        command(Constant.ACTION_REPEAT);
        command(Constant.ACTION_NEXT);
        assertEquals(path(tracks.get(1)), playing());
    }

    @Test
    public void shuffleAndRepeatChangeModeAndIcons() throws Exception {
        MainActivity act = startMain();
        tapRow(act, 0);
        ImageView shuffle = act.findViewById(R.id.shuffle);
        ImageView repeat = act.findViewById(R.id.repeat);

        // Clicking shuffle keeps the current track playing.
        shuffle.performClick();
        runServices();
        assertEquals(MyPlaylist.PlaylistPlaybackMode.SHUFFLE, engine.getPlaybackMode());
        assertEquals(R.drawable.ic_shuffle_active, resId(shuffle.getDrawable()));
        assertTrue(engine.isPlaying());

        repeat.performClick();
        runServices();
        assertEquals(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT, engine.getPlaybackMode());
        assertEquals(R.drawable.ic_repeat_active, resId(repeat.getDrawable()));

        // Both clicks queue intents before one runServices; they are delivered in order, turning
        // SHUFFLE_AND_REPEAT back into NORMAL.
        shuffle.performClick();
        repeat.performClick();
        runServices();
        assertEquals(MyPlaylist.PlaylistPlaybackMode.NORMAL, engine.getPlaybackMode());
        assertEquals(MyTheme.shuffle, resId(shuffle.getDrawable()));
        assertEquals(MyTheme.repeat, resId(repeat.getDrawable()));
    }

    @Test
    public void seekVolumeAndMuteReachThePlayer() throws Exception {
        MainActivity act = startMain();
        tapRow(act, 0);

        SeekBar seek = act.findViewById(R.id.seekBar);
        seek.setProgress(3);
        // setProgress alone does not seek; the listener's onStopTrackingTouch sends progress 3 as
        // 3000 ms, checked to within 100 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(10);
        assertEquals(3000, player().getCurrentPositionRaw(), 100);

        ((SeekBar) act.findViewById(R.id.volumSeekBar)).setProgress(40);
        assertEquals(0.4f, player().getLeftVolume(), 0.001f);

        act.findViewById(R.id.soundImage).performClick();
        assertEquals(0f, player().getLeftVolume(), 0.001f);
    }

    @Test
    public void trackEndPlaysNextAndLastOneStops() {
        // Two tracks from 0: after one duration track 1 plays, after the second the engine stops,
        // and no third player has been made.
        List<Track> tracks = play(2, 0);
        idle(DURATION_MS);
        assertEquals(path(tracks.get(1)), playing());
        assertTrue(engine.isPlaying());

        idle(DURATION_MS);
        assertFalse(engine.isPlaying());
        assertEquals(2, players.size());
    }

    @Test
    public void repeatReplaysTheLastTrackAtItsEnd() {
        // Repeat is turned on at the last track, so its end replays track 1 on a second player
        // instead of stopping.
        List<Track> tracks = play(2, 1);
        command(Constant.ACTION_REPEAT);
        idle(DURATION_MS);
        assertTrue(engine.isPlaying());
        assertEquals(path(tracks.get(1)), playing());
        assertEquals(2, players.size());
    }

    @Test
    public void tracksListRowSkipsToThatTrack() {
        List<Track> tracks = play(3, 0);
        // The screen lists the engine's open playlist, so it shows the three tracks given to play.
        TracksListActivity act = Robolectric.buildActivity(TracksListActivity.class).setup().get();
        ListView list = act.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Song 0", text(row, R.id.title));
        assertEquals(R.drawable.drop_shadow_row, resId(row.getBackground()));

        // Tapping row 2 closes the screen and skips to track 2.
        shadowOf(list).performItemClick(2);
        runServices();
        assertTrue(act.isFinishing());
        assertEquals(path(tracks.get(2)), playing());
        assertTrue(engine.isPlaying());
    }

    @Test
    public void removingATrackKeepsTheRestOfThePlaylistInOrder() {
        MyPlaylist pl = new MyPlaylist();
        pl.addTracks(List.of(track(0), track(1), track(2)));
        // Removing track 0 of a fresh playlist leaves Song 1 selected, and moving on from it
        // reaches Song 2.
        pl.remove(0);
        assertEquals("Song 1", pl.getSelectedTrack().getName());
        pl.selectNext(true);
        assertEquals("Song 2", pl.getSelectedTrack().getName());
    }

    @Test
    public void aTrackAndItsSavedCopyAreOneTrack() {
        Track saved = track(0);
        saved.setStreamUrl("/saved/Song 0.mp3");
        assertEquals(track(0), saved);
        // A set of size 1 shows that hashCode agrees as well as equals, so neither depends on the
        // stream URL.
        assertEquals(1, new HashSet<>(List.of(track(0), saved)).size());
    }

    @Test
    public void notificationShowsTrackAndSendsControls() {
        play(2, 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID);
        assertNotNull(n);
        View v = n.contentView.apply(app, null);
        assertEquals("Song 0", text(v, R.id.title));

        v.findViewById(R.id.prev).performClick();
        // peek leaves the intent queued, so runServices still delivers it.
        Intent sent = shadowOf(app).peekNextStartedService();
        assertEquals(Constant.ACTION_PREV, sent.getAction());
        runServices();
        // Prev on the first of two tracks goes to the last, and the notification is posted again
        // with its title.
        assertEquals("Song 1", text(shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID)
                .contentView.apply(app, null), R.id.title));
    }

    @Test
    public void notificationFollowsTheNextTrackAfterAScreenResumes() throws Exception {
        MainActivity act = startMain();
        tapRow(act, 0);
        // A screen resuming hands its listener to the app while the service runs.
        MainActivity resumed = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(DURATION_MS);

        Track next = (Track) ((ListView) act.findViewById(R.id.grid)).getAdapter().getItem(1);
        assertEquals(path(next), playing());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View v = shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID).contentView.apply(app, null);
        assertEquals(next.getName(), text(v, R.id.title));
        assertEquals(next.getName(), text(resumed.getWindow().getDecorView(), R.id.titleSong));
    }

    @Test
    public void trackWithoutArtworkShowsThePlaceholderNotTheLastPicture() throws Exception {
        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        int widget = shadowOf(mgr).createWidget(PlayerWidget.class, R.layout.widget_player);
        MainActivity act = startMain();
        ListView grid = act.findViewById(R.id.grid);
        tapRow(act, 6); // Cellar Standards, with artwork
        waitFor(() -> imageRes(act.findViewById(R.id.playerBar), R.id.imageSong) != MyTheme.picture);
        // The view for row 6 is kept and passed as convertView for row 7, so the recycled row must
        // drop row 6's picture.
        View row = grid.getAdapter().getView(6, null, grid);

        tapRow(act, 7); // Autumn Sonata, without
        assertEquals(MyTheme.picture, imageRes(act.findViewById(R.id.playerBar), R.id.imageSong));
        assertEquals(MyTheme.picture, imageRes(grid.getAdapter().getView(7, row, grid), R.id.image));
        assertEquals(MyTheme.picture, imageRes(postedNotification(), R.id.image));
        // Bar, recycled row, notification and widget all have to show the placeholder.
        assertEquals(MyTheme.picture, imageRes(shadowOf(mgr).getViewFor(widget), R.id.image));
    }

    @Test
    public void notificationButtonsStillWorkOnceEachArtworkHasLoaded() throws Exception {
        List<Track> tracks = play(6, 0);
        for (int i = 1; i < tracks.size(); i++) {
            tracks.get(i).setArtworkUrl(server.baseUrl() + "/artworks/100" + i + "-large.png");
        }
        // prev, as next's PendingIntent holds the intent object that the service then turns into play's,
        // and Robolectric, unlike the system, keeps no copy
        for (int i = 1; i < tracks.size(); i++) {
            postedNotification().findViewById(R.id.prev).performClick();
            // The message names which press of the five produced no service intent.
            assertNotNull("press " + i + " was lost", shadowOf(app).peekNextStartedService());
            runServices();
            waitFor(() -> imageRes(postedNotification(), R.id.image) != MyTheme.picture);
            // About 200 ms more of sleep and idling, so late artwork work lands before the next
            // press.
            for (int wait = 0; wait < 10; wait++) {
                Thread.sleep(20);
                idle(20);
            }
        }
        assertEquals(path(tracks.get(1)), playing());
    }

    /** Robolectric's AppWidgetManager drops updates sent by provider name; pass them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetManagerShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids of the widgets created for this provider and passes the views to
            // the id-based overload, so getViewFor sees them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsPlayingTrack() {
        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        int id = shadowOf(mgr).createWidget(PlayerWidget.class, R.layout.widget_player);
        // Starts at track 1, so the widget title has to be Song 1.
        play(2, 1);
        idle(100);
        assertEquals("Song 1", text(shadowOf(mgr).getViewFor(id), R.id.title));
    }

    @Test
    public void ringingCallPauses() {
        play(2, 0);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // No runServices or idle follows, so the pause happens while the call state is being set.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(engine.isPlaying());
        assertFalse(player().isReallyPlaying());
    }

    @Test
    public void streamErrorIsReportedAndNothingPlays() throws Exception {
        MainActivity act = startMain();
        ListView grid = act.findViewById(R.id.grid);
        Track t = (Track) grid.getAdapter().getItem(0);
        // Preparing this source then throws IOException, so tapping the row has to fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(t.getStreamUrl()), new IOException("gone"));
        tapRow(act, 0);
        assertFalse(engine.isPlaying());
        // The error is shown as a toast whose text begins with the app's error string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(act.getString(R.string.error)));
    }
}
