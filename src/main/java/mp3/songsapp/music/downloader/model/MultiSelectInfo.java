/*
 * Carries the details of a multi-item selection between parts of the app: a playlist name, a
 * favorite flag, the selected ids keyed as strings, and a media type. Every field starts as null
 * or false until it is set.
 */
package mp3.songsapp.music.downloader.model;

import java.util.HashMap;

public class MultiSelectInfo {

	private String mPlaylistName;
	private boolean mIsFavorite;
	/**
	 * The setter stores the caller's map itself and the getter returns that same map. A change
	 * made through either holder is therefore seen by the other.
	 */
	private HashMap<String, String> mSelectedIds;
	private MediaType mMediaType;
	
	public String getPlaylistName() {
		return mPlaylistName;
	}

	public void setPlaylistName(String playlistName) {
		this.mPlaylistName = playlistName;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.mIsFavorite = isFavorite;
	}

	public HashMap<String, String> getSelectedIds() {
		return mSelectedIds;
	}

	public void setSelectedIds(HashMap<String, String> selectedIds) {
		this.mSelectedIds = selectedIds;
	}

	public MediaType getMediaType() {
		return mMediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mMediaType = mediaType;
	}

	@Override
	public String toString() {
		return "MultiSelectInfo [mMediaType=" + mMediaType + "mPlaylistName=" + mPlaylistName
				+ ", mIsFavorite=" + mIsFavorite + ", mSelectedIds="
				+ mSelectedIds + "]";
	}
}
