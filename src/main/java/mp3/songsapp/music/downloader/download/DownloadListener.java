/*
 * Callbacks for a running download: byte or percentage progress, failure, and completion cleanup.
 */
package mp3.songsapp.music.downloader.download;

public interface DownloadListener {
    void onProgress(int downloaded, int totalSize, String name);

    void onFailed(String title, String id);

    void onClearStuff(String title, String id);

    public void onProgress(int progress, String title);
}
