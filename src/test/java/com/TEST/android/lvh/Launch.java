/*
 * Replays a first launch under Robolectric and prints what a user would see, asserting nothing. It
 * points external storage at $LVH_DEVICE/sdcard, launches START from the manifest's launcher
 * intent, prints every dialog shown, and confirms the first one. It then builds Manager from the
 * intent START actually sent and builds the service from the intent Manager actually sent. Finally
 * it prints each top-level preference with a value chosen by its type.
 */
package com.TEST.android.lvh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.TEST.android.lvh.activity.Manager;
import com.TEST.android.lvh.activity.START;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part on a fresh install. It launches START as the launcher does,
 * prints the dialogs, presses "听起来不错！", then starts what the app asked for (Manager and
 * the VolumePlus service) and prints the screen's title and each setting with its value.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// LVH_DEVICE must be set; if it is not, getenv returns null and Paths.get throws before
		// anything runs.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getenv("LVH_DEVICE"), "sdcard"));
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, so any dialogs START shows during those steps are
		// already recorded.
		START start = Robolectric.buildActivity(START.class, launcher).setup().get();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("[对话框]\n" + shadowOf((AlertDialog) dialog).getMessage() + "\n");
		}
		System.out.println("> 听起来不错！\n");
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so START's request for the next activity is recorded
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		// Building Manager from START's own intent keeps the run faithful to whatever START sent.
		Manager manager = Robolectric.buildActivity(Manager.class, shadowOf(start).getNextStartedActivity()).setup().get();
		Intent service = shadowOf(manager).getNextStartedService();
		// The service is only recorded as requested, so it is created and given one start command
		// here, with flags 0 and start id 1.
		Robolectric.buildService(VolumePlus.class, service).create().startCommand(0, 1);
		System.out.println("[" + manager.getTitle() + "]  (服务 " + service.getComponent().getShortClassName() + " 已启动)");
		PreferenceScreen screen = manager.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			Object value;
			// Checkboxes print on or off, list preferences print the entry currently shown (null,
			// meaning nothing chosen, prints as unselected), and every other preference is read as
			// an int with a default of 0. A non-int value stored under such a key would make
			// getInt throw ClassCastException.
			if (preference instanceof CheckBoxPreference) value = ((CheckBoxPreference) preference).isChecked() ? "开" : "关";
			else if (preference instanceof ListPreference) value = ((ListPreference) preference).getEntry();
			else value = preference.getSharedPreferences().getInt(preference.getKey(), 0);
			System.out.println("  " + preference.getTitle() + " (" + preference.getKey() + "): " + (value == null ? "未选" : value));
		}
		// Clears the dialogs recorded by this run.
		ShadowAlertDialog.reset();
	}
}
