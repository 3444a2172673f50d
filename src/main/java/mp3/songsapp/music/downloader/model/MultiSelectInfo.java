package mp3.songsapp.music.downloader.model;

import java.util.HashMap;

/**
 * Settings for a multi-select action: the target playlist, whether it is a favorite, and the
 * selected ids.
 */
public class MultiSelectInfo {

	private String mPlaylistName;
	private boolean mIsFavorite;
	private HashMap<String, String> mSelectedIds;
	private MediaType mMediaType;
	
	public String getmPlaylistName() {
		return mPlaylistName;
	}

	public void setmPlaylistName(String mPlaylistName) {
		this.mPlaylistName = mPlaylistName;
	}

	public boolean ismIsFavorite() {
		return mIsFavorite;
	}

	public void setmIsFavorite(boolean mIsFavorite) {
		this.mIsFavorite = mIsFavorite;
	}

	public HashMap<String, String> getmSelectedIds() {
		return mSelectedIds;
	}

	public void setmSelectedIds(HashMap<String, String> mSelectedIds) {
		this.mSelectedIds = mSelectedIds;
	}

	public MediaType getmMediaType() {
		return mMediaType;
	}

	public void setmMediaType(MediaType mMediaType) {
		this.mMediaType = mMediaType;
	}

	@Override
	public String toString() {
		return "MultiSelectInfo [mMediaType=" + mMediaType + "mPlaylistName=" + mPlaylistName
				+ ", mIsFavorite=" + mIsFavorite + ", mSelectedIds="
				+ mSelectedIds + "]";
	}
}
