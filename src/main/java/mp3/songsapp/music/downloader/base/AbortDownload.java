/*
 * Shows a small untitled screen with yes and no buttons. Yes raises DownloadService's static
 * cancel flag, and either button then closes the screen.
 */
package mp3.songsapp.music.downloader.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import mp3.songsapp.music.downloader.download.DownloadService;

import lanreria.bvaia.bwrys.R;

/**
 * Opened from the download notification: asks whether to cancel the running download.
 */
public class AbortDownload extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_abort_download);

		findViewById(R.id.yes).setOnClickListener(this);
		findViewById(R.id.no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yes) {
			DownloadService.setCancelDownload(true);
		}
		finish();
	}
}
