/*
 * Base activity for screens that carry the shared player bar, connecting its views to the app-wide
 * player engine held by MyApp. Transport buttons only send action intents to MyPlayerService. The
 * engine reports back through a listener installed on every resume, which fills in time, seek bar,
 * artwork, text and play icon. A broadcast receiver, live from onCreate to onDestroy, repaints the
 * shuffle and repeat icons from the engine's current mode. The views looked up in onCreate must
 * already be in the content view when super.onCreate runs.
 */
package mp3.songsapp.music.downloader.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.layout.PictureActivity;
import mp3.songsapp.music.downloader.layout.TracksListActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.MediaType;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngine;
import mp3.songsapp.music.downloader.player_music.MyPlayerEngineListener;
import mp3.songsapp.music.downloader.player_music.MyPlayerService;
import mp3.songsapp.music.downloader.player_music.MyPlaylist;
import mp3.songsapp.music.downloader.submenu.MenuMusicSCActivity;
import mp3.songsapp.music.downloader.util.MyImageUtil;
import mp3.songsapp.music.downloader.util.MyUtils;

import lanreria.bvaia.bwrys.R;

/**
 * Subclasses get the bar's behaviour through the lifecycle overrides below; getPlayerBar is the
 * only public member.
 */
public abstract class PlayerActivity extends BaseActivity {
	private MyApp mApp;
	private ImageButton mPlay;
	private ImageButton mNext;
	private ImageButton mShuffle;
	private ImageButton mRepeat;
	private ImageButton mPrev;
	private ImageButton mPlaylist;
	private ImageButton mSound;
	private ImageButton mMenuPlayerButton;
	private TextView mCurrentTime;
	private TextView mFullTime;
	private TextView mTitleSong;
	private TextView mGenreSong;
	private TextView mArtistSong;
	private SeekBar mProgressBar;
	private ImageView mImageSong;
	private SeekBar mVolumeSeekBar;
	private RelativeLayout mSoundSec;
	private ToggleButton mSoundImage;
	/**
	 * Replaced by a new instance on each onResume, and onResume also calls this field directly to
	 * replay the current track.
	 */
	private MyPlayerEngineListener mPlayerEngineListener;

	/**
	 * Protected so subclasses can reach the bar directly as well as through getPlayerBar.
	 */
	protected LinearLayout mPlayerBar;
	private Handler mHandler;
	private MyImageUtil mMyImageUtil;

	/**
	 * One listener is shared by the bar's buttons, image and the bar itself. The selected track is
	 * read once before the switch, but only the image and menu cases use it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Track track = getPlayerEngine().getPlaylist()
					.getSelectedTrack();
			switch (v.getId()) {
			// Only asks the service to toggle; the play/pause icon changes later through the
			// listener's onTrackStart and onTrackPause callbacks.
			case R.id.play:
				startService(new Intent(PlayerActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_TOGGLE_PLAYBACK));
				break;
			case R.id.next:
				startService(new Intent(PlayerActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_NEXT));

				break;
			case R.id.prev:
				startService(new Intent(PlayerActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_PREV));
				break;
			case R.id.shuffle:
				startService(new Intent(PlayerActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_SHUFFLE));

				// startService delivers its intent asynchronously, so the mode read here is still
				// the one before the toggle and the icon is set to the state it will become:
				// NORMAL or REPEAT shows the active shuffle icon.
				switch (getPlayerEngine().getPlaybackMode()) {
				case NORMAL:
				case REPEAT:
					mShuffle.setImageResource(R.drawable.ic_shuffle_active);
					break;
				case SHUFFLE:
				case SHUFFLE_AND_REPEAT:
					mShuffle.setImageResource(MyTheme.shuffle);
					break;
				}
				break;
			case R.id.repeat:
				startService(new Intent(PlayerActivity.this,
						MyPlayerService.class)
						.setAction(Constant.ACTION_REPEAT));

				// Same reasoning as shuffle: SHUFFLE or NORMAL, which have repeat off before the
				// toggle, get the active repeat icon.
				switch (getPlayerEngine().getPlaybackMode()) {
				case SHUFFLE:
				case NORMAL:
					mRepeat.setImageResource(R.drawable.ic_repeat_active);
					break;
				case REPEAT:
				case SHUFFLE_AND_REPEAT:
					mRepeat.setImageResource(MyTheme.repeat);
					break;
				}

				break;
			case R.id.playlist:
				startActivity(new Intent(PlayerActivity.this,
						TracksListActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.imageSong:
				// With no selected track there is nothing to show, so the tap is ignored; the menu
				// case below does the same.
				if (track != null) {
					startActivity(new Intent(PlayerActivity.this,
							PictureActivity.class).putExtra(Constant.EXTRA_TRACK,
							(Parcelable) track).putExtra(Constant.EXTRA_TYPE,
							MediaType.SOUND_CLOUD));
				}
				break;
			case R.id.menuPlayerButton:
				if (track != null) {
					startActivity(new Intent(PlayerActivity.this,
							MenuMusicSCActivity.class).putExtra(
							Constant.EXTRA_TRACK_PARCELABLE, (Parcelable) track)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				break;

			}
		}
	};
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter(
			Constant.ACTION_UPDATE_PLAYER_BAR);

	/**
	 * Registered in onCreate and unregistered in onDestroy, so icon refreshes also arrive while
	 * the activity is paused or stopped.
	 */
	private BroadcastReceiver mOnResponseRequestUpdate = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateButtons();
		}
	};

	/**
	 * Each of the four playback modes sets both icons, so the pair always matches the mode,
	 * whatever the optimistic click handlers drew before.
	 */
	private void updateButtons() {
		switch (getPlayerEngine().getPlaybackMode()) {
		case NORMAL:
			mRepeat.setImageResource(MyTheme.repeat);
			mShuffle.setImageResource(MyTheme.shuffle);
			break;
		case SHUFFLE:
			mRepeat.setImageResource(MyTheme.repeat);
			mShuffle.setImageResource(R.drawable.ic_shuffle_active);
			break;
		case REPEAT:
			mRepeat.setImageResource(R.drawable.ic_repeat_active);
			mShuffle.setImageResource(MyTheme.shuffle);
			break;
		case SHUFFLE_AND_REPEAT:
			mShuffle.setImageResource(R.drawable.ic_shuffle_active);
			mRepeat.setImageResource(R.drawable.ic_repeat_active);
			break;
		}
	}

	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mOnResponseRequestUpdate);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = MyApp.getInstance();
		mMyImageUtil = mApp.getMyImageUtil();

		mPlayerBar = (LinearLayout) findViewById(R.id.playerBar);
		MyUtils.setFadeOut(mPlayerBar);
		mMenuPlayerButton = (ImageButton) findViewById(R.id.menuPlayerButton);
		mPlay = (ImageButton) findViewById(R.id.play);
		mNext = (ImageButton) findViewById(R.id.next);
		mPrev = (ImageButton) findViewById(R.id.prev);
		mShuffle = (ImageButton) findViewById(R.id.shuffle);
		mRepeat = (ImageButton) findViewById(R.id.repeat);
		mSound = (ImageButton) findViewById(R.id.sound);

		mCurrentTime = (TextView) findViewById(R.id.currentTime);
		mFullTime = (TextView) findViewById(R.id.fullTime);
		mTitleSong = (TextView) findViewById(R.id.titleSong);
		mGenreSong = (TextView) findViewById(R.id.genreSong);
		mArtistSong = (TextView) findViewById(R.id.artistSong);
		// The empty listener makes this view clickable, so it consumes taps instead of letting
		// them reach views beneath it.
		findViewById(R.id.player).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
					}
				});

		mImageSong = (ImageView) findViewById(R.id.imageSong);
		mPlaylist = (ImageButton) findViewById(R.id.playlist);

		mPlay.setOnClickListener(onClickListener);
		mNext.setOnClickListener(onClickListener);
		mPrev.setOnClickListener(onClickListener);
		mShuffle.setOnClickListener(onClickListener);
		mRepeat.setOnClickListener(onClickListener);
		mPlaylist.setOnClickListener(onClickListener);
		mPlayerBar.setOnClickListener(onClickListener);
		mImageSong.setOnClickListener(onClickListener);
		mMenuPlayerButton.setOnClickListener(onClickListener);

		mTitleSong.setTextColor(MyTheme.currentColor);
		mPlay.setImageResource(MyTheme.play);
		mMenuPlayerButton.setImageResource(MyTheme.menu);
		mPlaylist.setImageResource(MyTheme.playlist);
		mSound.setImageResource(MyTheme.sound);
		mShuffle.setImageResource(MyTheme.shuffle);
		mRepeat.setImageResource(MyTheme.repeat);
		mNext.setImageResource(MyTheme.next);
		mPrev.setImageResource(MyTheme.prev);
		// mHandler is assigned only after initSound, which is fine because initSound uses it only
		// inside listeners that fire after onCreate returns.
		initSound();
		registerReceiver(mOnResponseRequestUpdate, mBroadcastFilterUpdate);
		mHandler = new Handler();
	}

	/**
	 * Builds the volume panel. The panel auto-hides through a delayed runnable that runs an alpha
	 * animation from 0 to 1 over one second, and the animation's end listener sets the panel to
	 * GONE.
	 */
	private void initSound() {
		mSoundSec = (RelativeLayout) findViewById(R.id.soundSec);
		final ObjectAnimator anim = ObjectAnimator.ofFloat(mSoundSec, "alpha",
				0f, 1f).setDuration(1000);

		anim.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}

			public void onAnimationEnd(Animator animation) {
				mSoundSec.setVisibility(View.GONE);
			}

			public void onAnimationCancel(Animator animation) {
			}
		});
		final Runnable fadeOutRunnable = new Runnable() {
			public void run() {
				// A panel already closed by the sound button is left alone rather than animated
				// again.
				if (mSoundSec.getVisibility() == View.VISIBLE) {
					anim.start();
				}
			}
		};
		mSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSoundSec.getVisibility() == View.GONE) {
					mSoundSec.setVisibility(View.VISIBLE);
					// Panel auto-hides 5 seconds after opening unless a touch on the volume bar
					// cancels the pending callback; a callback left from an earlier opening is
					// dropped first.
					mHandler.removeCallbacks(fadeOutRunnable);
					mHandler.postDelayed(fadeOutRunnable, 5000);
				} else {
					// end() jumps the animation to its final state, which fires onAnimationEnd and
					// hides the panel.
					anim.end();
					mSoundSec.setVisibility(View.GONE);
				}
			}
		});
		mVolumeSeekBar = (SeekBar) findViewById(R.id.volumSeekBar);
		mVolumeSeekBar.setMax(100);

		mVolumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger restarts the five-second auto-hide.
					mHandler.postDelayed(fadeOutRunnable, 5000);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Ends a running fade first, whose end listener hides the panel.
					anim.end();
					mSoundSec.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(fadeOutRunnable);
				}
				// Returning false lets the SeekBar still handle the touch itself.
				return false;
			}
		});
		// The saved volume is applied before the change listener is attached, so restoring it does
		// not call the engine.
		int volume = MySettings.getPlayerVolume();
		mVolumeSeekBar.setProgress(volume);
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The setting is saved only when the drag ends. The toggle then follows it: 0
				// unchecks, any other value checks. setChecked fires the toggle's listener only
				// when the state actually changes.
				int volume = seekBar.getProgress();
				MySettings.instance.setPlayerVolume(PlayerActivity.this, volume);
				if (volume == 0) {
					mSoundImage.setChecked(false);
				} else {
					mSoundImage.setChecked(true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Applies every change live, while dragging and for programmatic changes made
				// after this listener is set.
				getPlayerEngine().setVolume(progress);
			}
		});

		mSoundImage = (ToggleButton) findViewById(R.id.soundImage);
		// Checking restores the saved volume; unchecking mutes the engine without touching the
		// saved setting. Example: dragging from 0 up to 30 saves 30, checks the toggle, and this
		// listener then sets the engine to 30.
		mSoundImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					getPlayerEngine().setVolume(MySettings.getPlayerVolume());
					mSoundImage.setButtonDrawable(MyTheme.sound);
					mSound.setImageResource(MyTheme.sound);
				} else {
					getPlayerEngine().setVolume(0);
					mSound.setImageResource(MyTheme.soundOff);
					mSoundImage.setButtonDrawable(MyTheme.soundOff);
				}
			}
		});
		mSoundImage.setButtonDrawable(MyTheme.sound);

		mProgressBar = (SeekBar) findViewById(R.id.seekBar);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in seconds and the engine seeks in milliseconds: releasing at 95
				// seeks to 95000.
				getPlayerEngine().seekToTrack(seekBar.getProgress()*1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// While dragging, seeks only on multiples of 10, so passing 30 and 40 seeks to
				// 30000 and 40000; the exact spot is applied on release.
				if (fromUser && progress % 10==0) {
					getPlayerEngine().seekToTrack(progress*1000);
				}
			}
		});

		// Both bars share the theme's progress drawable and thumb.
		int progressDrawable = MyTheme.progressDrawable;
		int thumb = MyTheme.progressThumb;
		Resources r = getResources();
		mProgressBar.setProgressDrawable(r.getDrawable(progressDrawable));
		mVolumeSeekBar.setProgressDrawable(r.getDrawable(progressDrawable));
		mProgressBar.setThumb(r.getDrawable(thumb));
		mVolumeSeekBar.setThumb(r.getDrawable(thumb));

	}

	private MyPlayerEngine getPlayerEngine() {
		return mApp.getPlayerEngine();
	}

	@Override
	protected void onPause() {
		MyApp.activityPaused();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.activityResumed();
		// Installed on every resume, replacing any listener a previous activity set, so engine
		// events reach the visible screen.
		mApp.setPlayerEngineListener(mPlayerEngineListener = new MyPlayerEngineListener() {

			@Override
			public void onTrackChanged(Track track) {
				// A null track leaves the bar as it is.
				if (track != null) {
					MyApp.getInstance().setCurrentTrack(track);
					mCurrentTime.setText(MyUtils.secondsToString(0));
					mFullTime.setText(MyUtils.secondsToString(track
							.getDuration()));
					mProgressBar.setProgress(0);
					int dur = track.getDurationInt();
					Log.i("Duration", dur + "");
					// Max comes from the track's int duration, and buffering below is scaled
					// against it.
					mProgressBar.setMax(dur);
					// The engine is null-checked here, although the click handlers and other
					// callbacks use it without a check.
					if (getPlayerEngine() != null) {
						if (getPlayerEngine().isPlaying()) {
							mPlay.setImageResource(MyTheme.pause);
						} else {
							mPlay.setImageResource(MyTheme.play);
						}
					}

					mMyImageUtil.loadImage(track.getArtworkUrl(), mImageSong);
					mTitleSong.setText(track.getName());
					mArtistSong.setText(track.getArtistName());
					mGenreSong.setText(track.getGenre());

					// Announces the change with ACTION_UPDATE_PLAYING_ROW for any registered
					// receiver, then repaints the mode icons.
					sendBroadcast(new Intent(
							Constant.ACTION_UPDATE_PLAYING_ROW));
					updateButtons();

				}
			}

			@Override
			public void onTrackProgress(int seconds) {
				mCurrentTime.setText(MyUtils.secondsToString(seconds));
				mProgressBar.setProgress(seconds);
			}

			@Override
			public void onTrackBuffering(int percent) {
				// Converts a percentage into seek bar units, for example 50 percent with max 240
				// gives 120.
				int secondaryProgress = (int) (percent / 100.0f * mProgressBar.getMax());
				mProgressBar.setSecondaryProgress(secondaryProgress);
			}

			@Override
			public void onTrackStop() {
				mPlay.setImageResource(MyTheme.play);
			}

			@Override
			public boolean onTrackStart() {
				mPlay.setImageResource(MyTheme.pause);
				// Always reports true after showing the pause icon.
				return true;
			}

			@Override
			public void onTrackPause() {
				mPlay.setImageResource(MyTheme.play);
			}

			@Override
			public void onTrackStreamError() {
				Context ctx = PlayerActivity.this;
				String error = getString(R.string.error);
				boolean isInternet = MyUtils.isNetworkConnected(ctx);
				// Adds a second line to the error toast when no network is connected.
				if (!isInternet) {
					error = error + "\n" + getString(R.string.no_internet);
				}
				Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
			}
		});

		// Replays the selected track into the new listener so the bar is filled at once after
		// resume. The final updateButtons also covers a missing playlist or track.
		final MyPlaylist pl = getPlayerEngine().getPlaylist();
		if (pl != null) {
			Track curTrack = pl.getSelectedTrack();
			mPlayerEngineListener.onTrackChanged(curTrack);
		}
		updateButtons();
	}

	/**
	 * Lets callers and subclasses reach the bar layout found in onCreate.
	 */
	public LinearLayout getPlayerBar() {
		return mPlayerBar;
	}
}
