/*
 * Robolectric tests of SettingsActivity. Each test changes a control, checks the value saved in
 * the default shared preferences, then opens a new screen through AppTest.launch and checks that
 * the setting took effect there. Image loads land on other threads, so settle alternates real
 * sleeps with idling the main looper before artwork is read.
 */
package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import mp3.songsapp.music.downloader.app.MyTheme;

import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.base.SettingsActivity;
import mp3.songsapp.music.downloader.layout.PictureActivity;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;

import lanreria.bvaia.bwrys.R;

/** The Settings screen and the effect of each setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInTest {

    private static SettingsActivity settings() {
        // setup takes the activity through create, start and resume, so its controls already hold
        // the saved values.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void check(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks that the click posts, so the preference is written before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the image loads time to land. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms sleep and a looper idle, about one second in all.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Width of the first row's artwork once the loads have had time to land. */
    private static int firstRowImageWidth(MainActivity activity) throws Exception {
        ListView grid = AppTest.waitForRows(activity);
        settle();
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
        // Assumes the loaded image is a BitmapDrawable and compares only its bitmap's width.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void chosenThemeIsSavedAndColoursTheNextScreensPlayerBar() {
        SettingsActivity activity = settings();
        Spinner themes = (Spinner) activity.findViewById(R.id.themeSpinner);
        // With nothing saved, the spinner is at position 1. Choosing 3 saves 3 under "theme", and
        // the next MainActivity colours its title and play icon green.
        assertEquals(1, themes.getSelectedItemPosition());
        themes.setSelection(3);
        // The spinner's selection callback is posted, so the looper has to run before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", -1));

        MainActivity main = AppTest.launch();
        int green = main.getResources().getColor(R.color.green);
        assertEquals(green, ((TextView) main.findViewById(R.id.titleSong)).getCurrentTextColor());
        ImageButton play = (ImageButton) main.findViewById(R.id.play);
        assertEquals(R.drawable.ic_play_green, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noImagesModeLeavesRowAndNotificationArtworkUnloaded() throws Exception {
        // Artwork loads while the mode is off: the stand-in's list artwork is 100 pixels wide.
        assertEquals(100, firstRowImageWidth(AppTest.launch()));

        SettingsActivity activity = settings();
        check(activity, R.id.noImagesMode);
        assertTrue(((CheckBox) activity.findViewById(R.id.noImagesMode)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("no_images", false));

        MainActivity main = AppTest.launch();
        // With "no_images" on, the first row's artwork is no longer the 100 pixel image.
        assertTrue(firstRowImageWidth(main) != 100);

        // Playing the row: the notification keeps the theme's picture.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(4000, 10));
        Application app = RuntimeEnvironment.getApplication();
        // Drops the intents queued by the earlier launches, so the next started service is the one
        // the row tap sends.
        shadowOf(app).clearStartedServices();
        shadowOf((ListView) main.findViewById(R.id.grid)).performItemClick(0);
        // The service is started by hand with start id 1, as this class has no runServices.
        ServiceController<MyPlayerService> service = Robolectric
                .buildService(MyPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ImageView image = (ImageView) shadowOf(nm).getNotification(MyPlayerService.PLAYING_NOTIFY_ID).contentView
                .apply(app, null).findViewById(R.id.image);
        // The notification keeps MyTheme.picture while images are off.
        assertEquals(MyTheme.picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Destroyed here because this class has no teardown for the service.
        service.destroy();
    }

    @Test
    public void portraitAndKeepAwakeApplyToNewScreens() {
        // Created before any setting changes, to show the default orientation is unspecified.
        PictureActivity before = Robolectric.buildActivity(PictureActivity.class).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, before.getRequestedOrientation());

        SettingsActivity activity = settings();
        // portraitMode and sleepMode together make new screens portrait and keep the screen on,
        // and sleepMode is saved as "sleep_mode_off".
        check(activity, R.id.portraitMode);
        check(activity, R.id.sleepMode);

        MainActivity main = AppTest.launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        int flags = main.getWindow().getAttributes().flags;
        // FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is tested with a mask.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("sleep_mode_off", false));
    }
}
