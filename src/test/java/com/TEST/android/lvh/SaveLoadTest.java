/*
 * Checks the round trip between Save, a profile text file under external storage's Volume+ folder,
 * and ApplyLoad, all through the speaker route file. Before each test, storage is marked mounted,
 * custom EQ is turned on, and the five bands are set to 11, 22, 33, 44 and 55. Save is driven by
 * typing into its dialog's EditText and pressing a button. ApplyLoad is driven by a FileName extra
 * and a button press, and checked through the toast text, the band values and whether the activity
 * finishes.
 */
package com.TEST.android.lvh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	/**
	 * The tests assume Save and ApplyLoad work on the speaker route file, because no headset or
	 * bluetooth is turned on here.
	 */
	private final SharedPreferences speaker = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.TEST.android.lvh.speaker", 0);
	/**
	 * Resolved when the test object is built, so it uses Robolectric's default external storage
	 * folder.
	 */
	private final File profiles = new File(Environment.getExternalStorageDirectory(), "Volume+");

	@Before
	public void mountedWithBands() {
		// Save checks the mount state; the refusal test changes it to unmounted partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// commit() writes synchronously, so the values are stored before any activity reads them.
		speaker.edit().putBoolean("dsp.eq.enable", true).putInt("BANDONE", 11).putInt("BANDTWO", 22)
				.putInt("BANDTHREE", 33).putInt("BANDFOUR", 44).putInt("BANDFIVE", 55).commit();
	}

	/**
	 * Presses a button on the most recent dialog, then drains the main looper so the click's
	 * toasts and finish() have happened before asserting.
	 */
	private static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private Save save(String name) {
		Save save = Robolectric.buildActivity(Save.class).setup().get();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		press(DialogInterface.BUTTON_POSITIVE);
		return save;
	}

	private ApplyLoad load(String name, int button) {
		Intent intent = new Intent().putExtra("FileName", name);
		ApplyLoad load = Robolectric.buildActivity(ApplyLoad.class, intent).setup().get();
		press(button);
		return load;
	}

	private int[] bands() {
		// A missing key reads as 0, so a band that was removed would show up as a mismatch.
		return new int[] {speaker.getInt("BANDONE", 0), speaker.getInt("BANDTWO", 0), speaker.getInt("BANDTHREE", 0),
				speaker.getInt("BANDFOUR", 0), speaker.getInt("BANDFIVE", 0)};
	}

	@Test
	public void savedProfileLoadsBackIntoTheRouteBands() throws Exception {
		Save save = save("mine");
		File file = new File(profiles, "mine.txt");
		// Expected format: an empty first line, then one band per line in order from BANDONE to
		// BANDFIVE.
		assertEquals("\n11\n22\n33\n44\n55\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals("saved to /sdcard/Volume+/mine.txt", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());

		// Zeroes two bands, so the load has to put 11 and 55 back for the assertions that follow
		// to pass.
		speaker.edit().putInt("BANDONE", 0).putInt("BANDFIVE", 0).commit();
		ApplyLoad load = load("mine.txt", DialogInterface.BUTTON_POSITIVE);
		assertEquals(55, speaker.getInt("BANDFIVE", 0));
		assertEquals(11, speaker.getInt("BANDONE", 0));
		assertEquals("mine.txt加载成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(load.isFinishing());
	}

	@Test
	public void saveRefusesWithoutCustomEqAndWithoutMountedStorage() {
		speaker.edit().putBoolean("dsp.eq.enable", false).commit();
		Save refused = Robolectric.buildActivity(Save.class).setup().get();
		assertEquals("哎呀，你需要勾选“自定义EQ ”复选框来保存自定义设置！ ）", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertTrue(refused.isFinishing());

		speaker.edit().putBoolean("dsp.eq.enable", true).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		save("mine");
		assertEquals("错误，未安装SD卡。", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(profiles, "mine.txt").exists());
	}

	@Test
	public void badProfileShowsTheFailureToastAndLeavesTheBands() throws Exception {
		profiles.mkdirs();
		// word.txt has a non-number in the second band. short.txt has only two bands.
		Files.write(new File(profiles, "word.txt").toPath(), "\n1\ntwo\n3\n4\n5\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(profiles, "short.txt").toPath(), "\n1\n2\n".getBytes(StandardCharsets.UTF_8));

		load("word.txt", DialogInterface.BUTTON_POSITIVE);
		assertEquals("word.txt加载失败！ ：（", ShadowToast.getTextOfLatestToast());
		load("short.txt", DialogInterface.BUTTON_POSITIVE);
		assertEquals("short.txt加载失败！ ：（", ShadowToast.getTextOfLatestToast());
		// Both failures leave every band unchanged, including BANDONE, even though word.txt's
		// first value, 1, could be parsed.
		assertArrayEquals(new int[] {11, 22, 33, 44, 55}, bands());

		// The negative button finishes ApplyLoad without loading anything.
		assertTrue(load("word.txt", DialogInterface.BUTTON_NEGATIVE).isFinishing());
	}
}
