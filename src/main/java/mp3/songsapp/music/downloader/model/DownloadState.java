/*
 * Lists the states one download can be in: not started, loading, finished, failed, or impossible
 * to download.
 */
package mp3.songsapp.music.downloader.model;

public enum DownloadState{
	NOT_START, LOADING, FINISHED, FAIL, IMPOSSIBLE
}
