/*
 * EditText subclass that adds no behaviour; its three constructors pass straight through, so it
 * can be created in code or inflated from XML with or without a default style.
 */
package mp3.songsapp.music.downloader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the main pages' filter bar.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
