package mp3.songsapp.music.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import standin.SoundCloudStandIn;

/** Base of the tests that run the app against the SoundCloud stand-in, one stand-in per test. */
public abstract class StandInTest {

    protected SoundCloudStandIn server;

    @Before
    public void startStandIn() throws Exception {
        server = SoundCloudStandIn.start(0);
        System.setProperty("sc.api.url", server.baseUrl());
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms looper time plus 20 ms of sleep give ten seconds at most. The final
        // idle runs anything already due before the last check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
