/*
 * Rebuilds the app-wide favorite map from the favorite table on a background worker thread. Each
 * handled intent clears the map held by MyApp and refills it with one track id and type per row. A
 * static flag marks a rebuild in progress, so an intent that arrives while one is running is
 * skipped, and isRunning lets other code check that flag.
 */
package mp3.songsapp.music.downloader.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import java.util.concurrent.atomic.AtomicBoolean;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.db.MyProvider;

public class SetupService  extends IntentService {

    private static final String TAG = "SetupService";

    /**
     * Static, so it is shared by every instance and readable through isRunning; onDestroy also
     * resets it so a destroyed service does not leave it set.
     */
    private static AtomicBoolean sIsRunning = new AtomicBoolean();

    public SetupService(){
        super("SetupService");
    }
    public SetupService(String name) {
        super("SetupService");
    }

    @Override
    public void onDestroy() {
        sIsRunning.set(false);
        super.onDestroy();
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!sIsRunning.get()) {
            sIsRunning.set(true);
            Cursor c = null;
            try {
                ContentResolver cr = getContentResolver();
                c = cr.query(MyProvider.FAVORITE_URI, new String[] { "track_id", "type" }, null, null, null);

                MyApp app = MyApp.getInstance();
                // Cleared before any rows are read, so a null or empty cursor leaves the map empty
                // instead of holding old entries.
                app.clearFavoriteMap();
                if (c != null && c.moveToFirst()) {

                    do {
                        String id = c.getString(c.getColumnIndex("track_id"));
                        String type = c.getString(c.getColumnIndex("type"));
                        app.addToFavoriteMap(id, type);

                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Reset after the finally block, which runs even when the query threw, because the
            // catch swallows the exception and execution continues here.
            sIsRunning.set(false);
        }
    }

    public static boolean isRunning() {
        return sIsRunning.get();
    }
}
