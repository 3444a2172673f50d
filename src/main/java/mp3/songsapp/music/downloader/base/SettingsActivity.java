/*
 * Settings screen with a theme spinner and three checkboxes. Each control starts from the value
 * held in MyTheme or MySettings, and a change is saved at once through the matching
 * MySettings.instance setter.
 */
package mp3.songsapp.music.downloader.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import mp3.songsapp.music.downloader.app.MySettings;
import mp3.songsapp.music.downloader.app.MyTheme;

import lanreria.bvaia.bwrys.R;

/**
 * Shows each setting with its current value and saves a change through its MySettings setter.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		// The layout is set before BaseActivity.onCreate applies the portrait and keep-awake
		// settings.
		super.onCreate(savedInstanceState);

		Spinner themeSpinner = (Spinner) findViewById(R.id.themeSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.themes));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		themeSpinner.setAdapter(adapter);
		// Entries follow MyTheme's indices, so the position is the theme's number.
		themeSpinner.setSelection(MyTheme.currentThemeInt);
		// A Spinner can report its first selection here as well, which saves the current theme
		// again.
		themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MySettings.instance.setCurrentTheme(SettingsActivity.this, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		initCheckBox(R.id.noImagesMode, MySettings.isNoImagesMode);
		initCheckBox(R.id.portraitMode, MySettings.isPortraitMode);
		initCheckBox(R.id.sleepMode, MySettings.isSleepMode);
	}

	/**
	 * setChecked runs before the listener is attached, so showing the stored value does not save
	 * it again.
	 */
	private void initCheckBox(int id, boolean value) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setChecked(value);
		checkBox.setOnCheckedChangeListener(mOnCheckedChange);
	}

	/**
	 * One listener serves all three checkboxes and tells them apart by view id. As a field
	 * initializer it is set while the activity is constructed, before onCreate calls initCheckBox.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.noImagesMode:
				MySettings.instance.setNoImagesMode(SettingsActivity.this, isChecked);
				break;
			case R.id.portraitMode:
				MySettings.instance.setPortraitMode(SettingsActivity.this, isChecked);
				break;
			case R.id.sleepMode:
				MySettings.instance.setSleepMode(SettingsActivity.this, isChecked);
				break;
			}
		}
	};
}
