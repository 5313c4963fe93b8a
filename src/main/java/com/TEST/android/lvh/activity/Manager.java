/*
 * Chooses the audio route once, when the activity is created, and binds the whole preference
 * screen to that route's SharedPreferences file. It starts VolumePlus and stays registered on that
 * file, so every write to it, whatever the key, sends one UPDATE broadcast. The options menu opens
 * Save, RootTools or NEW, or runs Load. Load lists saved .txt profiles and passes the chosen bare
 * file name to ApplyLoad. The route is not checked again while the screen is open, so plugging in
 * a headset later does not change which file is shown or edited.
 */
package com.TEST.android.lvh.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.TEST.android.lvh.ApplyLoad;
import com.TEST.android.lvh.R;
import com.TEST.android.lvh.Save;
import com.TEST.android.lvh.VolumePlus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The main settings screen. It shows the current route's preferences file, which VolumePlus reads,
 * starts VolumePlus, and sends it an UPDATE on every change of that file.
 */
public class Manager extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String EqMode;
		// The same route order as Save and ApplyLoad: bluetooth, then headset, then speaker.
		if (mAudioManager.isBluetoothA2dpOn()) EqMode = "bluetooth";
		else if (mAudioManager.isWiredHeadsetOn()) EqMode = "headset";
		else EqMode = "speaker";
		// This must come before addPreferencesFromResource so that the inflated preferences read
		// and write the route file rather than the default one; the name becomes, for example,
		// "com.TEST.android.lvh.speaker".
		getPreferenceManager().setSharedPreferencesName("com.TEST.android.lvh." + EqMode);
		addPreferencesFromResource(R.xml.settings);
		// Produces titles such as "<app name> - speaker" or "<app name> - bluetooth", which
		// ManagerTest checks.
		setTitle(getString(R.string.app_name) + " - " + EqMode);
		// Registered until onDestroy, so the changes that ApplyLoad and the service make while
		// this screen is behind them reach the service too.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Started on every onCreate.
		startService(new Intent(this, VolumePlus.class));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it, the destroyed activity would stay
		// registered and keep sending broadcasts.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Neither the key nor the new value is put in the intent, so whoever receives it has to
		// read the preferences again to see what changed.
		sendBroadcast(new Intent("com.TEST.android.lvh.UPDATE"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 to 3 given here are the ones onOptionsItemSelected switches on; adding or
		// renumbering items means changing both places.
		menu.add(0, 0, 0, "保存");
		menu.add(0, 1, 1, "加载");
		menu.add(0, 2, 2, "Root工具");
		menu.add(0, 3, 3, "更新内容");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, Save.class));
			return true;
		case 1:
			Load();
			return true;
		case 2:
			startActivity(new Intent(this, RootTools.class));
			return true;
		case 3:
			startActivity(new Intent(this, NEW.class));
			return true;
		}
		// Ids other than 0 to 3 go to the default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lists the .txt profiles in <storage>/Volume+ and hands the chosen name to ApplyLoad, which
	 * resolves it against that folder.
	 */
	public void Load() {
		// The filter is case-sensitive and matches only the ending, so "a.TXT" is skipped and
		// "notes.log" never shows up.
		final String[] files = new File(Environment.getExternalStorageDirectory() + "/Volume+").list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".txt");
			}
		});
		// list() gives null when the folder is missing.
		if (files == null || files.length == 0) {
			Toast.makeText(this, "没有找到已保存的设置（sdcard/Volume+）", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sorting in place matters because the click handler indexes this same array. For example,
		// b.txt and a.txt become [a.txt, b.txt], and tapping row 1 passes b.txt.
		Arrays.sort(files);
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("加载自定义EQ设置");
		alertbox.setItems(files, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent a = new Intent(Manager.this, ApplyLoad.class);
				// Only the file name goes out, without the folder, for example "b.txt".
				a.putExtra("FileName", files[which]);
				startActivity(a);
			}
		});
		alertbox.show();
	}
}
