package mp3.songsapp.music.downloader;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.model.Track;
import standin.SoundCloudStandIn;

import lanreria.bvaia.bwrys.R;

/**
 * The README's start: launches the app's launcher activity under Robolectric, its host here,
 * against the SoundCloud stand-in, and prints what the screen shows. Not a test (surefire runs it
 * only when named with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SoundCloudStandIn server = null;
        // When sc.api.url is already given, that server is used and none is started here.
        if (System.getProperty("sc.api.url") == null) {
            server = SoundCloudStandIn.start(Integer.getInteger("sc.port", 0));
            // Set before launch, so the app's first requests go to this server.
            System.setProperty("sc.api.url", server.baseUrl());
        }
        try {
            MainActivity activity = AppTest.launch();
            ListView grid = AppTest.waitForRows(activity);
            System.out.println("Page: " + ((TextView) activity.findViewById(R.id.logo)).getText());
            // Rows are printed numbered from 1, with the duration formatted by secondsToString.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Track track = (Track) grid.getAdapter().getItem(i);
                System.out.println((i + 1) + ". " + track.getName() + " | " + track.getArtistName() + " | "
                        + track.getGenre() + " | " + mp3.songsapp.music.downloader.util.MyUtils.secondsToString(track.getDurationInt()));
            }
        } finally {
            // Only a server started here is stopped.
            if (server != null) {
                server.stop();
            }
        }
    }
}
