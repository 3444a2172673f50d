/*
 * Tracks which track ids have a download queued or running, in a process-wide singleton, and hands
 * new tracks to DownloadService. createInstance must run first, or getInstance returns null.
 * process marks the id LOADING and starts the service, while a repeat request for an id still in
 * the map only shows a toast. DownloadService removes the id through updateTrackState once a
 * download returns, so a track can then be requested again.
 */
package mp3.songsapp.music.downloader.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

import mp3.songsapp.music.downloader.model.DownloadState;
import mp3.songsapp.music.downloader.model.Track;

import lanreria.bvaia.bwrys.R;

public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static volatile DownloadManager instance = null;
    private final Context ctx;
    private ConcurrentHashMap<String, DownloadState> downloadMap;

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadManager(Application a) {
        // The constructor publishes itself as the singleton, so createInstance needs no return
        // value; a second call replaces the instance and its map.
        instance = this;
        ctx = a.getApplicationContext();
        downloadMap = new ConcurrentHashMap<String, DownloadState>();
        Log.d(TAG, "DownloadManager create");
    }

    public void process(Track track) {
        if (isFound(track)) {
            Toast.makeText(ctx, R.string.downloading_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            Log.i("process", track.getStreamUrl());
            String id = track.getId();
            // putIfAbsent keeps any state already stored for this id.
            downloadMap.putIfAbsent(id, DownloadState.LOADING);
            Log.i(TAG, "DownloadManager process: id " + id + " url" + track.getId());

            Intent i = new Intent(ctx, DownloadService.class);
            i.putExtra(DownloadService.TRACK, (Parcelable) track);
            i.setAction(DownloadService.ACTION_DOWNLOAD);
            ctx.startService(i);
        }
    }

    public boolean isFound(Track track) {
        return downloadMap.containsKey(track.getId());
    }

    public static void createInstance(Application app) {
        new DownloadManager(app);
    }

    /*Download map*/
    public void addToDownloadMap(String id, DownloadState state) {
        downloadMap.putIfAbsent(id, state);
    }

    public DownloadState getFromDownloadMap(String id) {
        // Concatenating with "" turns a null id into the key "null", since ConcurrentHashMap
        // rejects null keys.
        return downloadMap.get("" + id);
    }

    public DownloadState remove(String id) {
        return downloadMap.remove(id);
    }

    /**
     * Maps 1 to LOADING, 2 to FINISHED and 3 to FAIL; any other number, such as 0 or 4, gives
     * NOT_START.
     */
    public DownloadState getState(int state) {
        DownloadState tmpState = DownloadState.NOT_START;
        switch (state) {
            case 1:
                tmpState = DownloadState.LOADING;
                break;
            case 2:
                tmpState = DownloadState.FINISHED;
                break;
            case 3:
                tmpState = DownloadState.FAIL;
                break;
        }
        return tmpState;
    }

    public void updateTrackState(Track track, boolean isSuccess) {
        // The entry is removed whatever isSuccess is, so getTrackState then reports NOT_START for
        // the track.
        downloadMap.remove(track.getId());
    }

    public DownloadState getTrackState(String id) {
        DownloadState ds = downloadMap.get("" + id);
        if (ds == null) {
            ds = DownloadState.NOT_START;
        }

        return ds;
    }

    public boolean isLoading(Track track) {
        DownloadState item = downloadMap.get(track.getId());
        return item != null && item == DownloadState.LOADING;
    }
}
