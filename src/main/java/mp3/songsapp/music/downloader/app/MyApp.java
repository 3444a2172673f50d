/*
 * Holds app-wide state and starts shared services when the process is created. onCreate runs
 * initState, which loads settings and theme, creates the download manager, image helper and API,
 * stores this object as the static instance and caches a fallback string. It then sets up an
 * analytics tracker. Other code reaches the player engine, its listener, the current track and an
 * in-memory favorites map through getInstance, and a static flag toggled by activityResumed and
 * activityPaused records whether an activity is in the foreground.
 */
package mp3.songsapp.music.downloader.app;

import android.app.Application;
import android.app.Fragment;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.ConcurrentHashMap;

import mp3.songsapp.music.downloader.api.SCAPI;
import mp3.songsapp.music.downloader.download.DownloadManager;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngine;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngineListener;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.util.MyImageUtil;

import lanreria.bvaia.bwrys.R;

public class MyApp extends Application {

	/**
	 * Volatile so an engine set or created on one thread is seen by others; getPlayerEngine
	 * creates one on first use if none was set.
	 */
	private volatile MyPlayerEngine mPlayerEngine;

	private MyImageUtil mMyImageUtil;
	/**
	 * Starts as an empty Track so the id checks below have an object to call getId on before any
	 * track is chosen.
	 */
	private Track mCurrentTrack = new Track();
	private MyPlayerEngineListener mPlayerEngineListener;
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	public MyImageUtil getMyImageUtil() {
		return mMyImageUtil;
	}

	private String mUnknown;

	public String getUnknown() {
		return mUnknown;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initState();

		analytics = GoogleAnalytics.getInstance(this);

		// Set the dispatch interval. GA will be dispatched every 1800 seconds
		// (ie, every 30 minutes).
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	/**
	 * The static instance is assigned only after the calls above, so getInstance still returns
	 * null while they run on first start.
	 */
	private void initState() {
		MySettings.instance.init(this);
		MyTheme.init(this);
		DownloadManager.createInstance(this);
		mMyImageUtil = new MyImageUtil(this);
		SCAPI.init(this);
		instance = this;
		mUnknown = getString(R.string.unknown);
	}

	private static MyApp instance;

	public static MyApp getInstance() {
		return instance;
	}

	public void setPlayer(MyPlayerEngine pl) {
		mPlayerEngine = pl;
	}

	public MyPlayerEngine getPlayerEngine() {
		if (mPlayerEngine == null)
			mPlayerEngine = new MyPlayerEngine();
		return mPlayerEngine;
	}

	public void setPlayerEngineListener(MyPlayerEngineListener playerEngineListener) {
		this.mPlayerEngineListener = playerEngineListener;
		// Also passes the listener to the engine, creating one if none exists yet. While the player
		// service runs, its own listener stays on the engine and forwards every event to this one.
		if (!MyPlayerService.hasInstance())
			getPlayerEngine().setListener(this.mPlayerEngineListener);
	}

	public MyPlayerEngineListener getPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public Track getCurrentTrack() {
		return mCurrentTrack;
	}

	public void setCurrentTrack(Track currentTrack) {
		this.mCurrentTrack = currentTrack;
	}

	/**
	 * A null or empty id gives false without touching the track; otherwise it is compared to the
	 * current track's id.
	 */
	public boolean isPlayingSongLocal(String id) {
		return TextUtils.isEmpty(id) ? false : id.equals(mCurrentTrack.getId());
	}

	public boolean isPlayingSong(String id) {
		return TextUtils.isEmpty(id) ? false : id.equals(mCurrentTrack.getId());
	}

	public static int getLoaderId(Fragment fragment) {
		return 0;
	}

	/**
	 * Favorite track ids mapped to their type. ConcurrentHashMap rejects null keys and values, so
	 * adding a track with a null id or type throws NullPointerException.
	 */
	private ConcurrentHashMap<String, String> mFavoriteMap = new ConcurrentHashMap<>();

	public ConcurrentHashMap<String, String> getFavoriteMap() {
		return mFavoriteMap;
	}

	/**
	 * putIfAbsent keeps the first type stored for an id; adding the same id again with another
	 * type leaves the old value.
	 */
	public void addToFavoriteMap(Track track) {
		mFavoriteMap.putIfAbsent(track.getId(), track.getType());
	}

	public void removeFromFavoriteMap(Track track) {
		mFavoriteMap.remove(track.getId());
	}

	public void removeFromFavoriteMap(String id) {
		mFavoriteMap.remove(id);
	}

	public boolean isFavorite(Track track) {
		return mFavoriteMap.containsKey(track.getId());
	}

	public void clearFavoriteMap() {
		mFavoriteMap.clear();
	}

	public void addToFavoriteMap(String id, String type) {
		mFavoriteMap.putIfAbsent(id, type);

	}
	// tracker
	private GoogleAnalytics analytics;
	private Tracker tracker;
}
