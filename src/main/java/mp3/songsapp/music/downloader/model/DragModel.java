package mp3.songsapp.music.downloader.model;

/**
 * Holds a row move from oldPosition to newPosition for the item with id.
 */
public class DragModel {

	public int oldPosition;
	public int newPosition;
	public String id;
	
	@Override
	public String toString() {
		return "DragModel [oldPosition=" + oldPosition + ", newPosition="
				+ newPosition + ", id=" + id + "]";
	}
}
