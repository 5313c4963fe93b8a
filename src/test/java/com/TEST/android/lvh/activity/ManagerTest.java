/*
 * Checks Manager from the outside. A preference change goes into the route file, the listener
 * sends UPDATE, and a running VolumePlus applies it. With both routes on, bluetooth wins over the
 * headset. The menu ids start their screens, and Load filters, sorts and hands over the chosen
 * name or shows a toast when there is no profile folder.
 */
package com.TEST.android.lvh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.TEST.android.lvh.ApplyLoad;
import com.TEST.android.lvh.Save;
import com.TEST.android.lvh.VolumePlus;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Manager open() {
		return Robolectric.buildActivity(Manager.class).setup().get();
	}

	private String opened(Manager manager) {
		return shadowOf(manager).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void changedSettingReachesTheServiceThroughTheRouteFileAndUpdate() {
		Manager manager = open();
		// No headset or bluetooth is turned on, so the speaker route is chosen.
		assertEquals("音量增强 - speaker", manager.getTitle().toString());
		// Robolectric only records the start request, so the service is built by hand from the
		// intent Manager sent.
		Intent service = shadowOf(manager).getNextStartedService();
		assertEquals(VolumePlus.class.getName(), service.getComponent().getClassName());
		BassBoost bass = ReflectionHelpers.getField(
				Robolectric.buildService(VolumePlus.class, service).create().get(), "bassBoost");

		((ListPreference) manager.findPreference("vp.basmul.TEST")).setValue("600");
		((CheckBoxPreference) manager.findPreference("dsp.tone.enable")).setChecked(true);
		// The two changes each send an UPDATE broadcast; idling delivers them to the service,
		// whose bass then shows strength 600 with tone enabled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("600", app.getSharedPreferences("com.TEST.android.lvh.speaker", 0).getString("vp.basmul.TEST", null));
		assertTrue(bass.getEnabled());
		assertEquals(600, bass.getRoundedStrength());
	}

	@Test
	public void bluetoothWinsOverTheHeadsetForTheRouteFile() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(true);
		// Both routes are on, and Manager tests bluetooth first, so the bluetooth file is chosen.
		audio.setBluetoothA2dpOn(true);
		Manager manager = open();
		assertEquals("音量增强 - bluetooth", manager.getTitle().toString());

		((CheckBoxPreference) manager.findPreference("dsp.eq.enable")).setChecked(true);
		// The checkbox writes into the bluetooth file, not the speaker file.
		assertTrue(app.getSharedPreferences("com.TEST.android.lvh.bluetooth", 0).getBoolean("dsp.eq.enable", false));
	}

	@Test
	public void menuOpensEachScreenAndLoadHandsTheChosenName() throws Exception {
		File profiles = new File(Environment.getExternalStorageDirectory(), "Volume+");
		profiles.mkdirs();
		// notes.log is filtered out, leaving two items, sorted as a.txt then b.txt, so item 1 is
		// b.txt.
		for (String name : new String[] {"b.txt", "a.txt", "notes.log"}) {
			new File(profiles, name).createNewFile();
		}
		Manager manager = open();
		// Discards the service start that onCreate recorded.
		shadowOf(manager).getNextStartedService();

		// Menu ids 0, 2 and 3 each start one activity, which opened() takes off the queue in
		// order.
		shadowOf(manager).clickMenuItem(0);
		assertEquals(Save.class.getName(), opened(manager));
		shadowOf(manager).clickMenuItem(2);
		assertEquals(RootTools.class.getName(), opened(manager));
		shadowOf(manager).clickMenuItem(3);
		assertEquals(NEW.class.getName(), opened(manager));

		shadowOf(manager).clickMenuItem(1);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(list).getItems().length);
		shadowOf(list).clickOnItem(1);
		Intent load = shadowOf(manager).getNextStartedActivity();
		assertEquals(ApplyLoad.class.getName(), load.getComponent().getClassName());
		assertEquals("b.txt", load.getStringExtra("FileName"));
	}

	@Test
	public void loadWithoutAProfileFolderShowsAToast() {
		// No Volume+ folder is created here, so list() returns null and Load shows the toast
		// instead of a dialog.
		Manager manager = open();

		shadowOf(manager).clickMenuItem(1);

		assertEquals("没有找到已保存的设置（sdcard/Volume+）", ShadowToast.getTextOfLatestToast());
	}
}
