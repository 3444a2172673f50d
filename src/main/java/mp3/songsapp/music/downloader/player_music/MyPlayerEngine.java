package mp3.songsapp.music.downloader.player_music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.model.Track;

/**
 * Plays the selected track of its playlist with one MediaPlayer at a time. The stream address is a
 * URL, or a file path for a downloaded track. Events go to the single listener set with
 * setListener.
 */
public class MyPlayerEngine {
	private static final String TAG = "MyPlayerEngine";

	private MyPlaylist mPlaylist = new MyPlaylist();

	private MyPlayerEngineListener mPlayerEngineListener;

	/** Player of the current track, null when stopped. */
	private MediaPlayer mMediaPlayer;

	/** Track the current player was made for. */
	private Track mPlayerTrack;

	private boolean mPreparing;

	/** Start as soon as preparing ends. */
	private boolean mPlayAfterPrepare;

	/** 0..100; applied to each new player, so a muted engine stays muted on the next track. */
	private int mVolume = MySettings.getPlayerVolume();

	/**
	 * Bound to the main looper, so progress reports reach the listener on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/** Reports the played seconds once a second while the player plays. */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// The task stops rescheduling itself once the player is paused, stopped or preparing;
			// start() posts it again.
			if (mMediaPlayer != null && !mPreparing && mMediaPlayer.isPlaying()) {
				if (mPlayerEngineListener != null) {
					// Milliseconds become whole seconds, e.g. 61500 gives 61.
					mPlayerEngineListener.onTrackProgress(mMediaPlayer.getCurrentPosition() / 1000);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public void setListener(MyPlayerEngineListener playerEngineListener) {
		mPlayerEngineListener = playerEngineListener;
	}

	public MyPlaylist getPlaylist() {
		return mPlaylist;
	}

	/**
	 * Takes a new playlist; whatever was playing is stopped, so the next playTrack prepares the
	 * new selected track.
	 */
	public void openPlaylist(MyPlaylist playlist) {
		// Stopping first releases the old player and sends onTrackStop before the new list is
		// taken.
		stopTrack();
		mPlaylist = playlist;
	}

	public MyPlaylist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaylist.getPlaylistPlaybackMode();
	}

	public void setPlaybackMode(MyPlaylist.PlaylistPlaybackMode mode) {
		mPlaylist.setPlaylistPlaybackMode(mode);
	}

	/** True while playing, and while preparing a track that starts when ready. */
	public boolean isPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		if (mPreparing) {
			return mPlayAfterPrepare;
		}
		return mMediaPlayer.isPlaying();
	}

	/**
	 * Resumes the current track when it is the selected one, else prepares and starts the
	 * selected track.
	 */
	public void playTrack() {
		Track track = mPlaylist.getSelectedTrack();
		if (track == null) {
			return;
		}
		// This compares the same Track instance, not equals. Another object for the same song
		// opens a new player.
		if (mMediaPlayer != null && mPlayerTrack == track) {
			if (mPreparing) {
				// While still preparing, only the wish to start when ready is recorded.
				mPlayAfterPrepare = true;
			} else if (!mMediaPlayer.isPlaying()) {
				start();
			}
			return;
		}
		openTrack(track);
	}

	public void pauseTrack() {
		if (mMediaPlayer == null) {
			return;
		}
		if (mPreparing) {
			// Pausing during preparation cancels the automatic start; preparation goes on.
			mPlayAfterPrepare = false;
		} else if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackPause();
		}
	}

	public void stopTrack() {
		release();
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackStop();
		}
	}

	public void nextTrack(boolean forced) {
		mPlaylist.selectNext(forced);
		playSelected();
	}

	public void prevTrack(boolean forced) {
		mPlaylist.selectPrev(forced);
		playSelected();
	}

	/** index is a position in the playlist's track list. */
	public void skipToTrack(int index) {
		mPlaylist.select(index);
		playSelected();
	}

	public void seekToTrack(int ms) {
		if (mMediaPlayer != null && !mPreparing) {
			mMediaPlayer.seekTo(ms);
		}
	}

	/** volume from 0 (mute) to 100. */
	public void setVolume(int volume) {
		mVolume = volume;
		if (mMediaPlayer != null) {
			// The scale is linear per channel, e.g. 50 gives 0.5.
			mMediaPlayer.setVolume(volume / 100f, volume / 100f);
		}
	}

	/** Plays the selected track from its start, even when it is the one already playing. */
	private void playSelected() {
		Track track = mPlaylist.getSelectedTrack();
		if (track == null) {
			return;
		}
		openTrack(track);
	}

	private void openTrack(Track track) {
		// Releasing first keeps at most one player alive.
		release();
		mMediaPlayer = new MediaPlayer();
		mPlayerTrack = track;
		mPreparing = true;
		mPlayAfterPrepare = true;
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setVolume(mVolume / 100f, mVolume / 100f);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Callbacks from a released, replaced player are ignored; each listener checks mp
				// against the current player.
				if (mp != mMediaPlayer) {
					return;
				}
				mPreparing = false;
				if (mPlayAfterPrepare) {
					start();
				}
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp == mMediaPlayer && mPlayerEngineListener != null) {
					mPlayerEngineListener.onTrackBuffering(percent);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != mMediaPlayer) {
					return;
				}
				// After the last track playback stops, unless a repeat mode is on.
				MyPlaylist.PlaylistPlaybackMode mode = getPlaybackMode();
				if (mPlaylist.isLastTrackOnList() && mode != MyPlaylist.PlaylistPlaybackMode.REPEAT
						&& mode != MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT) {
					stopTrack();
				} else {
					nextTrack(false);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w(TAG, "onError " + what + " " + extra);
				if (mp == mMediaPlayer) {
					streamError();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});

		if (mPlayerEngineListener != null) {
			// Sent before the source is opened, so the listener learns of the track even when
			// opening fails right after with onTrackStreamError.
			mPlayerEngineListener.onTrackChanged(track);
		}

		try {
			mMediaPlayer.setDataSource(track.getStreamUrl());
			// Preparation runs in the background; onPrepared starts playback if a start is still
			// wanted.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "can't open " + track.getStreamUrl(), e);
			streamError();
		}
	}

	private void start() {
		// A listener returning false vetoes the start. The player stays prepared and paused, and a
		// later playTrack on the same track resumes it.
		if (mPlayerEngineListener != null && !mPlayerEngineListener.onTrackStart()) {
			mPlayAfterPrepare = false;
			return;
		}
		mMediaPlayer.start();
		mHandler.removeCallbacks(mUpdateTimeTask);
		// The first progress report comes one second after the start.
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	private void streamError() {
		release();
		if (mPlayerEngineListener != null) {
			mPlayerEngineListener.onTrackStreamError();
		}
	}

	private void release() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The cleared track makes the next playTrack open a fresh player instead of resuming.
		mPlayerTrack = null;
		mPreparing = false;
		mPlayAfterPrepare = false;
	}
}
