/*
 * Runs queued track downloads one at a time on the IntentService worker thread, showing progress
 * in a single notification and reporting each outcome as an ACTION_DONE broadcast with the track
 * id and a success flag. onCreate posts the notification and takes a partial wake lock that
 * onDestroy releases, so the device stays awake while the queue drains. For each intent,
 * onHandleIntent runs DownloadFile, which calls back onProgress. On success it records the track
 * in MySql and has the media scanner index the file. updateDownloadState then clears the
 * DownloadManager entry and any partial file.
 */
package mp3.songsapp.music.downloader.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import mp3.songsapp.music.downloader.base.AbortDownload;
import mp3.songsapp.music.downloader.db.MySql;
import mp3.songsapp.music.downloader.model.Track;

import lanreria.bvaia.bwrys.R;

public class DownloadService extends IntentService implements DownloadListener {

    private static final String TAG = "DownloadService";

    public static final String ACTION_DOWNLOAD = "mp3.songsapp.music.downloader.download.action_download";
    public static final String ACTION_DONE = "mp3.songsapp.music.downloader.download.action_done";
    public static final String ACTION_CANCEL = "mp3.songsapp.music.downloader.download.action_cancel";
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_IS_SUCCESS = "EXTRA_IS_SUCCESS";

    public static final String TRACK = "track_parcelable";
    public static final String TRACK_INFO = "track_info";
    public static final String TRACK_INFO_LIST = "track_info_list";
    /**
     * Static so it can be set without a reference to the service instance; cleared at the start of
     * each intent and in onDestroy, so a stale cancel cannot stop a later download.
     */
    private static AtomicBoolean mIsCancelDownload = new AtomicBoolean();
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every download reuses this id, so each update replaces the one notification instead of
     * adding another.
     */
    private static final int NOTIFY_ID = 65431234;
    private PowerManager.WakeLock wakeLock;

    public DownloadService() {
        super("DownloadService");
    }

    public static void setCancelDownload(boolean val) {
        mIsCancelDownload.set(val);
    }

    public static boolean isCancelDownload() {
        return mIsCancelDownload.get();
    }

    @Override
    public void onDestroy() {
        setCancelDownload(false);
        if (wakeLock != null) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.downloading))
                .setContentText(getString(R.string.download_in_progress))
                .setSmallIcon(android.R.drawable.stat_sys_download);
        Intent notificationIntent = new Intent(this, AbortDownload.class);
        // Tapping the notification opens AbortDownload.
        PendingIntent intentA = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mBuilder.setContentIntent(intentA);
        // Indeterminate bar until the first progress callback supplies a percentage.
        mBuilder.setProgress(0, 0, true);
        mBuilder.setOngoing(true);

        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
    }

    @Override
    public void onProgress(int downloaded, int totalSize, String name) {
        // The long cast keeps downloaded * 100 from overflowing int above about 21 MB. For
        // example, 512,000 of 1,024,000 bytes gives 50, a multiple of ten, so the notification
        // updates. Every 1024-byte chunk read while the percentage stays on such a value posts
        // again.
        int progress = (int) ((long) downloaded * 100 / totalSize);
        if (progress % 10 == 0) {
            notify(progress, name);
        }
    }

    @Override
    public void onProgress(int progress, String title) {
        notify(progress, title);
    }

    private void notify(int progress, String title) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText("Total Downloaded " + progress + "%");
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setProgress(100, progress, false);
        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    public void onClearStuff(String title, String id) {

        // Removes the progress notification entirely on success; the broadcast then tells
        // listeners the track finished.
        mNotifyManager.cancel(NOTIFY_ID);
        sendBroadcast(new Intent(ACTION_DONE).putExtra(EXTRA_ID, id).putExtra(EXTRA_IS_SUCCESS, true));
    }

    @Override
    public void onFailed(String title, String id) {
        Log.i("onFailed", title);
        // No longer ongoing, so the user can dismiss the failure notice.
        mBuilder.setOngoing(false);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(getString(R.string.download_failed));
        mBuilder.setProgress(0, 0, false);
        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

        sendBroadcast(new Intent(ACTION_DONE).putExtra(EXTRA_ID, id).putExtra(EXTRA_IS_SUCCESS, false));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Clears any cancel left over from a previous track before this one starts.
        setCancelDownload(false);
        final Track track = intent.getParcelableExtra(TRACK);
        String tag = track.getName();
        String newPath = null;
        boolean isSuccess;

        try {
            DownloadFile df = new DownloadFile(this, track);
            isSuccess = df.startDownload();
            // The path is stored even on failure, so updateDownloadState can delete the partial
            // file; on cancel DownloadFile has already deleted it.
            track.setPath(df.getDownloadedPath());
            if (isSuccess) {
                newPath = df.getDownloadedPath();
                track.setPath(newPath);

                // On success, the order is: the notification is cleared and ACTION_DONE sent, then
                // the track with its new path is saved to MySql, then the file is scanned.
                onClearStuff(tag, track.getId());
                MySql.addToDownload(this, track);
                scanFile(newPath);
            } else {
                onFailed(tag, track.getId());
            }

            // The outcome is reported above, once; a cancelled download reaches this point with
            // isSuccess false after onFailed has run.
            updateDownloadState(track, isSuccess, df.isCanceled());
        } catch (Exception e) {
            e.printStackTrace();
            // An exception here skips updateDownloadState, so only the failure notice and
            // broadcast follow.
            onFailed(tag, track.getId());
        }
    }

    private void updateDownloadState(Track track, boolean isSuccess, boolean isCanceled) {
        // The singleton exists only after DownloadManager.createInstance, so each use is
        // null-checked.
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (downloadManager != null) {
            downloadManager.updateTrackState(track, isSuccess);
        }

        // A failure that was not a cancel drops the partial file; a cancel clears the failure
        // notification that onHandleIntent posted.
        if (!isSuccess && !isCanceled) {

            String path = track.getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (downloadManager != null) {
                downloadManager.remove(track.getId());
            }

        } else if (isCanceled) {
            mNotifyManager.cancel(NOTIFY_ID);
        }
    }

    private void scanFile(String newPath) {
        File f = new File(newPath);
        if (f.exists()) {
            Context ctx = getApplicationContext();
            String absolutePath = f.getAbsolutePath();
            // From KitKat on, MediaScannerConnection indexes just this file; older releases get an
            // ACTION_MEDIA_MOUNTED broadcast carrying the file's URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(ctx, new String[]{absolutePath}, null, null);
            } else {
                ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + absolutePath)));
            }
        }
    }
}
