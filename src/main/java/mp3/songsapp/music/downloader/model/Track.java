/*
 * Holds one song's metadata and moves it between screens as a Parcelable; it is also marked
 * Serializable. Two tracks are the same when their ids match, whatever their other fields hold.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types. The album, artist and genre getters write the unknown label into an empty field,
 * which changes the later result of the matching isEmpty check. Duration is kept as text and
 * parsed on demand by two getters with different fallbacks.
 */
package mp3.songsapp.music.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.util.MyUtils;

public class Track implements Parcelable, Serializable{
	
	private String stream;
	private String artistId;
	private String artistName;
	private String albumId;
	private String albumName;
	
	private String id;
	private String name;
	private String streamUrl;
	private String artworkUrl;
	private String duration;
	private String mType;
	private String mGenre;
	private String mDownloadUrl;
	private String mOriginalFormat;
	private boolean isDownloadable;
	private String mPath;
	private boolean isLocal; /*if song was create locale*/
	private boolean isDownloaded;
	private String mLink;
	
	public void setLink(String link) {
		this.mLink = link;
	}
	
	public String getLink() {
		return mLink;
	}
	
	/**
	 * Hashes id alone, as equals compares only id, so equal tracks give equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only id, giving 31 + id.hashCode(), or 31 for a null id.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Track.
		if (getClass() != obj.getClass())
			return false;
		Track other = (Track) obj;
		// Two tracks that both have a null id count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes fifteen strings, then three booleans as ints, then mLink. The constructor below
		// must read in exactly this order, so a new field has to be added to both at the same
		// position.
		parcel.writeString(stream);
		parcel.writeString(artistId);
		parcel.writeString(artistName);
		parcel.writeString(albumId);
		parcel.writeString(albumName);
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(streamUrl);
		parcel.writeString(artworkUrl);
		parcel.writeString(duration);
		parcel.writeString(mType);
		parcel.writeString(mGenre);
		parcel.writeString(mDownloadUrl);
		parcel.writeString(mOriginalFormat);
		parcel.writeString(mPath);
		// Each boolean is written as 1 or 0; the reader treats only 1 as true.
		parcel.writeInt(isDownloadable ? 1 : 0);
		parcel.writeInt(isLocal ? 1 : 0);
		parcel.writeInt(isDownloaded ? 1 : 0);
		parcel.writeString(mLink);
	}
	
	/**
	 * Android finds this by its required public static final name CREATOR to rebuild tracks and
	 * arrays of tracks from a Parcel.
	 */
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public static Parcelable.Creator<Track> getCreator() {
		return CREATOR;
	}
	
	/**
	 * Reads back in writeToParcel's order; any mismatch shifts every later field into the wrong
	 * slot.
	 */
	public Track(Parcel parcel) {
		stream = parcel.readString();
		artistId = parcel.readString();
		artistName = parcel.readString();
		albumId = parcel.readString();
		albumName = parcel.readString();
		id = parcel.readString();
		name = parcel.readString();
		streamUrl = parcel.readString();
		artworkUrl = parcel.readString();
		duration = parcel.readString();
		mType = parcel.readString();
		mGenre = parcel.readString();
		mDownloadUrl = parcel.readString();
		mOriginalFormat = parcel.readString();
		mPath = parcel.readString();
		isDownloadable = (parcel.readInt() == 1);
		isLocal = (parcel.readInt() == 1);
		isDownloaded = (parcel.readInt() == 1);
		mLink = parcel.readString();
	}
	
	/**
	 * Every field starts as null or false until its setter is called.
	 */
	public Track() {
	}
	
	/**
	 * Goes through getGenre, so an empty genre is replaced by and saved as the unknown label.
	 */
	public String getDesc(){
		return getGenre(); 
	}
	
	/**
	 * Reads the fields directly, without the unknown fallback. With artist "Ann" and genre "Pop"
	 * it yields "Ann ( Pop )"; with no artist it yields "( Pop )".
	 */
	public String getDescFavorite(){
		String desc;
		if(TextUtils.isEmpty(artistName)){
			desc = "( " + mGenre + " )";
		}else {
			desc = artistName + " ( " + mGenre + " )";
		}
		return desc;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStreamUrl() {
		return streamUrl;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	public String getArtworkUrl() {
		return artworkUrl;
	}
	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getAlbumName() {
		// Saves the unknown label into the field, so isEmptyAlbumName() returns false after the
		// first call here. Check emptiness before calling this getter.
		if(TextUtils.isEmpty(albumName)){
			albumName = MyApp.getInstance().getUnknown();
		}
		return albumName;
	}
	
	/**
	 * Tests the raw field, and is only meaningful before getAlbumName() has filled in the
	 * fallback.
	 */
	public boolean isEmptyAlbumName() {
		return TextUtils.isEmpty(albumName);
	}
	
	public boolean isEmptyArtistName() {
		return TextUtils.isEmpty(artistName);
	}
	
	public boolean isEmptyGenreName() {
		return TextUtils.isEmpty(mGenre);
	}
	
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getArtistId() {
		return artistId;
	}
	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}
	public String getArtistName() {
		// Same fallback as the album: the unknown label is stored, and isEmptyArtistName() turns
		// false from then on.
		if(TextUtils.isEmpty(artistName)){
			artistName = MyApp.getInstance().getUnknown();
		}
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	
	public long getDurationLong(){
		// Returns 0 when duration is null or not a plain whole number. For example, "240" gives
		// 240, while "3:25" fails the parse and gives 0.
		long res = 0;
		try{
			res = Long.valueOf(duration);
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	public int getDurationInt(){
		// Starts at 1, which is returned if parsing throws, including for a null duration at
		// contains(). Text containing a colon goes to MyUtils.stringToSeconds; anything else is
		// parsed as an integer, so "240" gives 240.
		int res = 1;
		try{
			if(duration.contains(":")){
				res = MyUtils.stringToSeconds(duration);
			}else{
				res = Integer.valueOf(duration);
			}
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}

	public void setType(String name) {
		mType = name;
	}
	
	public String getType() {
		return mType;
	}

	public void setGenre(String genre) {
		mGenre = genre;
	}
	
	public String getGenre() {
		// An empty genre is replaced by the unknown label and saved, so isEmptyGenreName() is
		// false after the first call.
		if(TextUtils.isEmpty(mGenre)){
			mGenre = MyApp.getInstance().getUnknown();
		}
		return mGenre;
	}
	
	public void setDownloadable(boolean downloadable) {
		this.isDownloadable = downloadable;
	}
	
	/**
	 * The value comes from MainActivity.get() and not from the field set by setDownloadable.
	 */
	public boolean getDownloadable() {
		return MainActivity.get();
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public void setPath(String path) {
		this.mPath = path;
	}
	
	public boolean isLocal() {
		return isLocal;
	}
	
	public void setLocal(boolean b) {
		isLocal = b;
	}
	
	public String getOriginalFormat() {
		return mOriginalFormat;
	}

	public void setOriginalFormat(String originalFormat) {
		this.mOriginalFormat = originalFormat;
	}
	
	public void setIsDownloaded(boolean b) {
		this.isDownloaded = b;
	}
	
	public boolean isDownloaded() {
		return isDownloaded;
	}
}
