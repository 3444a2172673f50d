/*
 * Shows one track's artwork at a larger size. onCreate reads a Track and a MediaType from the
 * launching intent, and closes with a toast when no track came. Otherwise it wires the close
 * button and calls loadImage(). loadImage() checks the artwork URL, rewrites it and passes it to
 * the overload, which fetches the bitmap on a new background thread. The result is posted through
 * mHandler back to the main thread, which either shows the image and hides the progress bar or
 * toasts and finishes.
 */
package mp3.songsapp.music.downloader.layout;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import mp3.songsapp.music.downloader.app.MyApp;
import mp3.songsapp.music.downloader.base.BaseActivity;
import mp3.songsapp.music.downloader.model.Constant;
import mp3.songsapp.music.downloader.model.MediaType;
import mp3.songsapp.music.downloader.model.Track;
import mp3.songsapp.music.downloader.util.MyImageUtil;

import lanreria.bvaia.bwrys.R;

public class PictureActivity extends BaseActivity {

	private ImageView mImage;
	/**
	 * Created during activity construction with no Looper argument, so it binds to that thread's
	 * looper, which is the one that may touch the views.
	 */
	private Handler mHandler = new Handler();
	private Track mTrack;
	private MyImageUtil mMyImageUtil;
	private ProgressBar mProgressBar;
	private MediaType mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		super.onCreate(savedInstanceState);
		
		mTrack = getIntent().getParcelableExtra(Constant.EXTRA_TRACK);
		mType = (MediaType) getIntent().getSerializableExtra(Constant.EXTRA_TYPE);
		
		if(mTrack==null){
			Toast.makeText(PictureActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
			// finish() does not return from onCreate; the else branch is what keeps the view
			// lookups and the load from running.
			finish();
		}else {		
			
			mImage = (ImageView) findViewById(R.id.image);
			mProgressBar = (ProgressBar) findViewById(R.id.progress);
			mMyImageUtil = MyApp.getInstance().getMyImageUtil();
			
			ImageView cloze = (ImageView) findViewById(R.id.cloze);
			cloze.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			loadImage();
			
		}
	}
	
	private void loadImage(){
		String image = mTrack.getArtworkUrl();
		
		if(TextUtils.isEmpty(image)){
			Toast.makeText(PictureActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
			finish();
		}else {
			// replace() swaps every occurrence of "large" in the URL, not only a size suffix, and
			// leaves the URL unchanged when the word is absent.
			image = image.replace("large", "t500x500");
			loadImage(image);
		}
	}
	
	private void loadImage(final String imageUrl){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This call runs off the main thread, so a slow network fetch does not block the
				// UI.
				final Bitmap bmp = mMyImageUtil.loadRemoteImageBig(imageUrl);
				// Views may only be changed on the main thread, so the result is handed back
				// through the handler before it is shown.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(bmp!=null){
							mProgressBar.setVisibility(View.GONE);
							mImage.setImageBitmap(bmp);
						}else {
							Toast.makeText(PictureActivity.this, R.string.cannot_load_image, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}
		}).start();
	}
}
