/*
 * Runs an Android background service around a player engine taken from the application object. It
 * turns action intents (play, pause, toggle, next, previous, skip, shuffle, repeat, stop) into
 * engine calls, and after each one refreshes a foreground notification, a home-screen widget
 * broadcast and a playing-row broadcast. The engine reports its events to a local listener here,
 * which records the current track in the app and forwards each event to whatever listener the app
 * holds at that moment. A handler repeats a widget refresh every 10 seconds from onCreate until a
 * stop action removes it. A static instance reference set in onCreate and cleared in onDestroy
 * lets other code reach the service and its engine.
 */
package mp3.songsapp.music.downloader.player_music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.concurrent.TimeUnit;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.base.MainActivity;
import mp3.songsapp.music.downloader.layout.TracksListActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.util.MyImageUtil;
import mp3.songsapp.music.downloader.util.MyUtils;
import mp3.songsapp.music.downloader.views.PlayerWidget;

import lanreria.bvaia.bwrys.R;

public class MyPlayerService extends Service {
	private static final String TAG = "PlayerService";

	private Track mCurrentTrack;
	private PhoneStateListener mPhoneStateListener;

	private TelephonyManager mTelephonyManager;
	private MyPlayerEngine mPlayerEngine;

	/**
	 * Set as the last step of onCreate and cleared first in onDestroy; get() and hasInstance()
	 * only read it, so it is null before creation and after destruction.
	 */
	public static MyPlayerService sInstance;

	private Handler mHandler;

	/**
	 * One id is shared by notify, cancel and startForeground, so each refresh replaces the same
	 * notification instead of adding a new one.
	 */
	public final static int PLAYING_NOTIFY_ID = 93664432;
	private NotificationManager mNotificationManager = null;

	private MyApp mApp;
	private MyImageUtil mMyImageUtil;

	/**
	 * Re-posts itself 10 seconds after each run, so once posted in onCreate it keeps looping until
	 * the stop action removes it; it passes false, so timer ticks never send the playing-row
	 * broadcast.
	 */
	private Runnable updateWidgetRunnable = new Runnable() {
		@Override
		public void run() {
			updateWidget(false);
			Log.i("updateWidget()", "updateWidget()");
			mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so clients drive the service only through started intents carrying
		// an action and reach it through sInstance.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Player Service onCreate");
		mHandler = new Handler();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mApp = MyApp.getInstance();

		/**
		 * lấy PlayerEngine từ Application
		 **/
		mPlayerEngine = mApp.getPlayerEngine();

		// From here on, engine events arrive at mLocalEngineListener, which relays them to the
		// app's listener.
		mPlayerEngine.setListener(mLocalEngineListener);
		mMyImageUtil = mApp.getMyImageUtil();

		/**
		 * check incomming call
		 * */
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.i(TAG, "PlayerService::onCallStateChanged");
				// Any non-idle state, ringing or off-hook, pauses playback; returning to idle does
				// not resume it.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					if (mPlayerEngine != null) {
						mPlayerEngine.pauseTrack();
					}
				}
			}
		};
		// This registration is undone in onDestroy with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		/* update laại player mỗi 10s */
		mHandler.postDelayed(updateWidgetRunnable, TimeUnit.SECONDS.toMillis(10));
		sInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent or a null action does nothing; START_NOT_STICKY asks the system not to
		// recreate the service after it is killed.
		if (intent != null) {
			Notification notificationUpdate = null;

			String action = intent.getAction();
			if (action != null) {
				Log.i(TAG, "Player Service onStart - " + action);

				// Stop pauses rather than stops the engine, removes the notification and the
				// 10-second timer, and returns before startForeground; stopSelfResult ends the
				// service only if startId is the most recent start request.
				if (action.equals(Constant.ACTION_STOP)) {
					mPlayerEngine.pauseTrack();
					mNotificationManager.cancel(PLAYING_NOTIFY_ID);
					mHandler.removeCallbacks(updateWidgetRunnable);
					stopSelfResult(startId);
				} else {
					if (action.equals(Constant.ACTION_TOGGLE_PLAYBACK)) {
						Log.i(TAG, "PLAYER ACTION_TOGGLE_PLAYBACK");
						if (mPlayerEngine.isPlaying()) {
							mPlayerEngine.pauseTrack();
						} else {
							mPlayerEngine.playTrack();
						}
					} else if (action.equals(Constant.ACTION_PLAY)) {
						Log.i(TAG, "ACTION_PLAY");
						mPlayerEngine.playTrack();

					} else if (action.equals(Constant.ACTION_PAUSE)) {
						mPlayerEngine.pauseTrack();
					} else if (action.equals(Constant.ACTION_NEXT)) {
						Log.i(TAG, "ACTION_NEXT");
						mPlayerEngine.nextTrack(true);
						updateWidget(true);
					} else if (action.equals(Constant.ACTION_PREV)) {
						Log.i(TAG, "ACTION_PREV");
						mPlayerEngine.prevTrack(true);
						updateWidget(true);
					} else if (action.equals(Constant.ACTION_SKIP_TO)) {
						Log.i(TAG, "ACTION_SKIP_TO");
						// A missing extra falls back to index 0, the first track.
						int index = intent.getIntExtra(Constant.EXTRA_INDEX, 0);
						getPlayerEngine().skipToTrack(index);

					} else if (action.equals(Constant.ACTION_SHUFFLE)) {
						// Shuffle flips only the shuffle half of the mode and keeps repeat: NORMAL
						// becomes SHUFFLE and REPEAT becomes SHUFFLE_AND_REPEAT, each reshuffling
						// and restarting at track 0, while the two shuffle modes drop back without
						// reordering.
						Log.i(TAG, "ACTION_SHUFFLE");

						// Update the player engine.
						switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE);
							shufflePlaylist(true);
							break;
						case SHUFFLE:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case REPEAT:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							shufflePlaylist(true);
							break;
						case SHUFFLE_AND_REPEAT:
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;
						default:
							break;
						}
						// Lets the player bar redraw its mode icons after the change.
						sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYER_BAR));

					} else if (action.equals(Constant.ACTION_REPEAT)) {
						// Repeat flips only the repeat half and keeps shuffle, and also sets the
						// playlist's own repeat flag before the engine mode changes; for example
						// SHUFFLE becomes SHUFFLE_AND_REPEAT with setRepeat(true).
						Log.i(TAG, "ACTION_REPEAT");
						// Update the player engine.
						switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							setRepeat(true);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;
						case SHUFFLE:
							setRepeat(true);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							break;
						case REPEAT:
							setRepeat(false);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case SHUFFLE_AND_REPEAT:
							setRepeat(false);
							getPlayerEngine().setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.SHUFFLE);
							break;
						default:
							break;
						}
						sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYER_BAR));
					}
					// Every non-stop action, including an unrecognised one, ends here; if no track
					// is selected, updateWidget returns a blank notification and that is what
					// startForeground receives.
					notificationUpdate = updateWidget(true);
					startForeground(PLAYING_NOTIFY_ID, notificationUpdate);
				}
			}

		}

		return START_NOT_STICKY;
	}

	/**
	 * Shuffles the list and skips to its first entry.
	 * 
	 * @param forcePlay
	 *            If true, the playlist is shuffled and the first track is
	 *            selected. If false, nothing happens.
	 */
	private void shufflePlaylist(boolean forcePlay) {
		// A null playlist, or forcePlay false, leaves order and position unchanged.
		MyPlaylist playlist = getPlayerEngine().getPlaylist();
		if (forcePlay && playlist != null) {
			playlist.shuffle();
			getPlayerEngine().skipToTrack(0);
		}
	}

	/**
	 * Tells the player engine that it should replay tracks at the end of the
	 * playlist.
	 * 
	 * @param repeat
	 *            If true, the current playList will be repeated.
	 */
	private void setRepeat(boolean repeat) {
		// The repeat flag lives on the playlist object, apart from the engine playback mode that
		// the caller sets next.
		getPlayerEngine().getPlaylist().setRepeat(repeat);
	}

	@Override
	public void onDestroy() {
		sInstance = null;
		Log.i(TAG, "Player Service onDestroy");

		// Playback is stopped before the listener is detached, so any stop event is still relayed.
		mPlayerEngine.stopTrack();
		// The engine outlives the service; it keeps no listener of this one.
		mPlayerEngine.setListener(null);
		// After this, getPlayerEngine returns null, which updateWidget checks before touching the
		// engine.
		mPlayerEngine = null;

		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		Log.i("PlayerService", "onDestroy()");

		super.onDestroy();
	}

	/**
	 * Each callback forwards to the app's current listener only when one is set, so screens can
	 * come and go while the engine keeps playing.
	 */
	private MyPlayerEngineListener mLocalEngineListener = new MyPlayerEngineListener() {

		@Override
		public void onTrackBuffering(int percent) {
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackBuffering(percent);
			}
		}

		@Override
		public void onTrackChanged(Track track) {
			// The track is stored both here and in the app before forwarding, then the
			// notification, widget and playing row are refreshed.
			mCurrentTrack = track;
			mApp.setCurrentTrack(mCurrentTrack);
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackChanged(track);
			}

			Log.i("onTrackChanged()", "");
			updateWidget(true);
		}

		@Override
		public void onTrackProgress(int progress) {
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackProgress(progress);
			}
		}

		@Override
		public void onTrackStop() {
			// Only the notification is cancelled; the foreground state and the 10-second timer are
			// left as they are.
			mNotificationManager.cancel(PLAYING_NOTIFY_ID);
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackStop();
			}
		}

		@Override
		public boolean onTrackStart() {
			// With no app listener the answer is true; otherwise the app listener's answer is
			// passed back unchanged to the engine.
			if (mApp.getPlayerEngineListener() == null) {
				Log.i(TAG, "onTrackStart()");
				return true;
			}

			if (mApp.getPlayerEngineListener().onTrackStart()) {
				Log.i(TAG, "onTrackStart()");
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onTrackPause() {
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackPause();
			}
		}

		@Override
		public void onTrackStreamError() {
			if (mApp.getPlayerEngineListener() != null) {
				mApp.getPlayerEngineListener().onTrackStreamError();
			}
		}

	};

	public MyPlayerEngine getPlayerEngine() {
		return mPlayerEngine;
	}

	/**
	 * The context argument is ignored; the result is null if the service has not been created or
	 * has been destroyed.
	 */
	public static MyPlayerService get(Context context) {
		return sInstance;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	public Notification createNotification(Track track) {
		Log.i("createNotification", "createNotification");

		// The default icons are set before the null check, so a null track still gives a
		// notification with icons but with no text and no click actions.
		RemoteViews localRemoteViews = new RemoteViews(getPackageName(), R.layout.notify_player);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setPriority(Notification.PRIORITY_HIGH).setContent(localRemoteViews);

		/* set icon */
		localRemoteViews.setImageViewResource(R.id.play, MyTheme.play);
		localRemoteViews.setImageViewResource(R.id.next, MyTheme.next);
		localRemoteViews.setImageViewResource(R.id.prev, MyTheme.prev);
		localRemoteViews.setImageViewResource(R.id.playlist, MyTheme.playlist);
		localRemoteViews.setImageViewResource(R.id.stop, MyTheme.stop);

		localRemoteViews.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
		localRemoteViews.setImageViewResource(R.id.repeat, MyTheme.repeat);

		if (track != null) {

			localRemoteViews.setTextViewText(R.id.title, track.getName());
			localRemoteViews.setTextViewText(R.id.time, MyUtils.secondsToString(track.getDurationInt()));

			/* Action Shuffle */
			Intent buttonIntentShuffle = new Intent(this, MyPlayerService.class);
			buttonIntentShuffle.setAction(Constant.ACTION_SHUFFLE);
			PendingIntent btnPendingIntentShuffle = PendingIntent.getService(this, 0, buttonIntentShuffle,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.shuffle, btnPendingIntentShuffle);

			/* Action Repeat */
			Intent buttonIntentRepeat = new Intent(this, MyPlayerService.class);
			buttonIntentRepeat.setAction(Constant.ACTION_REPEAT);
			PendingIntent btnPendingIntentRepeat = PendingIntent.getService(this, 0, buttonIntentRepeat,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.repeat, btnPendingIntentRepeat);

			/* Action stop */
			Intent buttonIntentStop = new Intent(this, MyPlayerService.class);
			buttonIntentStop.setAction(Constant.ACTION_STOP);
			PendingIntent btnPendingIntentStop = PendingIntent.getService(this, 0, buttonIntentStop,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.stop, btnPendingIntentStop);

			/* Action previous */
			Intent buttonIntentPrev = new Intent(this, MyPlayerService.class);
			buttonIntentPrev.setAction(Constant.ACTION_PREV);
			PendingIntent btnPendingIntentPrev = PendingIntent.getService(this, 0, buttonIntentPrev,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.prev, btnPendingIntentPrev);

			/* Action next */
			Intent buttonIntentNext = new Intent(this, MyPlayerService.class);
			buttonIntentNext.setAction(Constant.ACTION_NEXT);
			PendingIntent btnPendingIntentNext = PendingIntent.getService(this, 0, buttonIntentNext,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.next, btnPendingIntentNext);

			/* Action Play */
			buttonIntentNext.setAction(Constant.ACTION_TOGGLE_PLAYBACK);
			PendingIntent btnPendingIntentPlay = PendingIntent.getService(this, 0, buttonIntentNext,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.play, btnPendingIntentPlay);

			/* Action PLaylist */
			Intent buttonIntentPlaylist = new Intent(this, TracksListActivity.class);
			buttonIntentPlaylist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent btnPendingIntentPlaylist = PendingIntent.getActivity(this, 0, buttonIntentPlaylist,
					PendingIntent.FLAG_CANCEL_CURRENT);
			localRemoteViews.setOnClickPendingIntent(R.id.playlist, btnPendingIntentPlaylist);

			/* Action Icon */
			Intent buttonIntentIcon = new Intent(this, MainActivity.class);
			buttonIntentIcon.setAction(Intent.ACTION_MAIN);
			buttonIntentIcon.addCategory(Intent.CATEGORY_LAUNCHER);
			// Flags 0 lets an existing matching PendingIntent be reused instead of replaced.
			PendingIntent btnPendingIntentIcon = PendingIntent.getActivity(this, 0, buttonIntentIcon, 0);
			localRemoteViews.setOnClickPendingIntent(R.id.image, btnPendingIntentIcon);

			// The play slot shows the pause icon while playing, so tapping it sends a toggle that
			// pauses.
			if (getPlayerEngine().isPlaying()) {
				localRemoteViews.setImageViewResource(R.id.play, MyTheme.pause);
			} else {
				localRemoteViews.setImageViewResource(R.id.play, MyTheme.play);
			}

			/* Set button Shuffle + Repeat */
			switch (getPlayerEngine().getPlaybackMode()) {
			// The white active icons mark which halves of the mode are on, matching the four modes
			// cycled in onStartCommand.
			case NORMAL:
				localRemoteViews.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
				localRemoteViews.setImageViewResource(R.id.repeat, MyTheme.repeat);
				break;
			case SHUFFLE:
				localRemoteViews.setImageViewResource(R.id.shuffle, MyTheme.shuffleActiveWhite);
				localRemoteViews.setImageViewResource(R.id.repeat, MyTheme.repeat);
				break;
			case REPEAT:
				localRemoteViews.setImageViewResource(R.id.shuffle, MyTheme.shuffle);
				localRemoteViews.setImageViewResource(R.id.repeat, MyTheme.repeatActiveWhite);
				break;
			case SHUFFLE_AND_REPEAT:
				localRemoteViews.setImageViewResource(R.id.shuffle, MyTheme.shuffleActiveWhite);
				localRemoteViews.setImageViewResource(R.id.repeat, MyTheme.repeatActiveWhite);
				break;
			default:
				break;
			}

		}

		Notification notification = builder.build();

		// The thumbnail is applied with the same id and views after building; the track passed may
		// be null.
		mMyImageUtil.setThumbNotification(PLAYING_NOTIFY_ID, notification, localRemoteViews, track);

		return notification;
	}

	/**
	 * Sends an app-widget update broadcast aimed at PlayerWidget with a single id 0 in the id
	 * array.
	 */
	private void updateBigWidget() {
		// update Widget
		Intent intentWidget = new Intent(this, PlayerWidget.class);
		intentWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = { 0 };
		// Update the widgets via a broadcast
		intentWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intentWidget);
	}

	/**
	 * Returns the notification that onStartCommand hands to startForeground; if the engine,
	 * playlist or selected track is missing, a blank notification is returned and nothing is
	 * posted or broadcast. Callers pass true to also send the playing-row broadcast, false from
	 * the timer.
	 */
	private Notification updateWidget(boolean isUpdateRow) {
		Notification notification = null;

		MyPlayerEngine playerEngine = getPlayerEngine();
		if (playerEngine != null) {
			MyPlaylist playlist = playerEngine.getPlaylist();
			if (playlist != null) {
				Track track = playlist.getSelectedTrack();

				if (track == null) {
					return new NotificationCompat.Builder(this).build();
				}

				notification = createNotification(track);

				mNotificationManager.notify(PLAYING_NOTIFY_ID, notification);

				updateBigWidget();

				if (isUpdateRow) {
					sendBroadcast(new Intent(Constant.ACTION_UPDATE_PLAYING_ROW));
				}

			} else {
				notification = new NotificationCompat.Builder(this).build();
			}

		} else {
			notification = new NotificationCompat.Builder(this).build();
		}

		return notification;
	}

}
