package mp3.songsapp.music.downloader.model;

/**
 * Holds a row move from oldPosion to newPosition for the item with id.
 */
public class DragModel {

	public int oldPosion;
	public int newPosition;
	public String id;
	
	@Override
	public String toString() {
		return "DragModel [oldPosion=" + oldPosion + ", newPosition="
				+ newPosition + ", id=" + id + "]";
	}
}
