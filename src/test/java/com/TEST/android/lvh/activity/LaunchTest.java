/*
 * Checks what START does on a launch from the launcher. On the first run (the flag is missing and
 * reads as true), it empties the app's data folder except lib, stores the flag as false, and shows
 * two dialogs. The second dialog opens a web page, and the first starts Manager and finishes
 * START. On later runs there are no dialogs and Manager starts at once. NEW is checked to close
 * from its dialog's button.
 */
package com.TEST.android.lvh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
	private START launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Also confirms that the manifest's launcher entry is START.
		assertEquals(START.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(START.class, launcher).setup().get();
	}

	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstRunWipesDataButLibShowsBothDialogsAndOpensManager() {
		// The cache folder's parent is the app's data folder.
		File data = app.getCacheDir().getParentFile();
		new File(data, "lib").mkdirs();
		// lib should survive the first run, and files, with its nested folder, should be removed.
		new File(data, "files/old").mkdirs();

		START start = launch();

		assertTrue(new File(data, "lib").exists());
		assertFalse(new File(data, "files").exists());
		// The default is true, so reading false proves the first run stored the flag.
		assertFalse(app.getSharedPreferences("PREFERENCE", 0).getBoolean("firstrun1.9.0.5", true));
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());

		// Dialog 1, shown last, is pressed first; its positive button starts an ACTION_VIEW intent
		// for the web page.
		press(dialogs.get(1), DialogInterface.BUTTON_POSITIVE);
		Intent site = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://volume-tips.example/?page_id=571", site.getDataString());

		press(dialogs.get(0), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Manager.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void laterRunOpensManagerAtOnce() {
		// With the flag already false, START takes the path for later runs.
		app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("firstrun1.9.0.5", false).commit();

		START start = launch();

		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(Manager.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void newClosesOnItsButton() {
		NEW activity = Robolectric.buildActivity(NEW.class).setup().get();

		// NEW's dialog is the latest one shown, and pressing its positive button finishes the
		// activity.
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

		assertTrue(activity.isFinishing());
	}
}
