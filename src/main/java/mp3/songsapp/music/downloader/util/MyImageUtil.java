package mp3.songsapp.music.downloader.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.app.MyTheme;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.views.PlayerWidget;

import lanreria.bvaia.bwrys.R;

/**
 * Loads artwork off the main thread into list rows, the notification and the widget, keeping the
 * decoded bitmaps in a memory cache.
 */
public class MyImageUtil {

	private MyApp mApp;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private LruCache<String, Bitmap> mCache;
	/** The last notification built for each id: only it may be posted again. */
	private SparseArray<Notification> mLatestNotifications = new SparseArray<Notification>();

	public MyImageUtil(MyApp app) {

		mApp = app;
		// Up to an eighth of the heap limit, counted in bytes because sizeOf returns byte counts.
		// A 256 MB limit gives a 32 MB cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {

				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * The view keeps the address as its tag, so a recycled row shows only the image it last
	 * asked for. The theme's picture shows while there is no artwork.
	 */
	public void loadImage(final String url, final ImageView imageView) {

		// Tagged first, so a load still running for this view's previous address is dropped when
		// it finishes.
		imageView.setTag(url);
		// The placeholder goes in before any lookup, so a recycled row never keeps another row's
		// artwork.
		imageView.setImageResource(MyTheme.picture);
		// Without images, or without an address, the placeholder stays and nothing is downloaded.
		if (MySettings.isNoImagesMode || TextUtils.isEmpty(url)) {
			return;
		}
		final Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		loadInBackground(url, new BitmapCallback() {

			@Override
			public void onBitmap(Bitmap bitmap) {

				// This runs on the main thread. By then the view may belong to another address.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Blocks while downloading, so it must not run on the main thread. Returns null on any
	 * failure.
	 */
	public Bitmap loadRemoteImageBig(String url) {

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows up to 15 seconds to connect and 15 seconds for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 counts as a failure, and the body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// decodeStream gives null for data it cannot decode, which counts as a failure too.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * A cached artwork goes into the views before the caller posts the notification; otherwise the
	 * notification is posted again under the same id once the artwork has loaded.
	 */
	public void setThumbNotification(final int id, final Notification notification, final RemoteViews views,
			final Track track) {

		// Recorded before the load starts. A later call for the same id replaces this entry, and
		// this one's pending repost is then skipped.
		mLatestNotifications.put(id, notification);
		setThumb(views, track.getArtworkUrl(), new Runnable() {

			@Override
			public void run() {

				// A later build has cancelled this one's buttons, or a later track has its own
				// notification: leave that one.
				if (mLatestNotifications.get(id) == notification && mApp.isPlayingSong(track.getId())) {
					NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(id, notification);
				}
			}
		});
	}

	public void setThumbWidget(final AppWidgetManager manager, final RemoteViews views, final Track track) {

		setThumb(views, track.getArtworkUrl(), new Runnable() {

			@Override
			public void run() {

				// A later track has its own views by now: leave those.
				if (mApp.isPlayingSong(track.getId())) {
					manager.updateAppWidget(new ComponentName(mApp, PlayerWidget.class), views);
				}
			}
		});
	}

	private void setThumb(final RemoteViews views, String url, final Runnable onLoaded) {

		// The placeholder is set first so reused views drop an earlier track's artwork. onLoaded
		// runs only after a download, never on a cache hit or without artwork.
		views.setImageViewResource(R.id.image, MyTheme.picture);
		if (MySettings.isNoImagesMode || TextUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			views.setImageViewBitmap(R.id.image, cached);
			return;
		}
		loadInBackground(url, new BitmapCallback() {

			@Override
			public void onBitmap(Bitmap bitmap) {

				views.setImageViewBitmap(R.id.image, bitmap);
				onLoaded.run();
			}
		});
	}

	private void loadInBackground(final String url, final BitmapCallback callback) {

		mExecutor.execute(new Runnable() {

			@Override
			public void run() {

				final Bitmap bitmap = loadRemoteImageBig(url);
				if (bitmap == null) {
					// On failure nothing is cached and the callback never runs, so the placeholder
					// stays and the next request tries again.
					return;
				}
				// Cached on the worker thread; LruCache is thread-safe.
				mCache.put(url, bitmap);
				// Callbacks always run on the main thread, where views may be touched.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						callback.onBitmap(bitmap);
					}
				});
			}
		});
	}

	private interface BitmapCallback {

		void onBitmap(Bitmap bitmap);
	}
}
