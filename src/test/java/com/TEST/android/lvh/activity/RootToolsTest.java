/*
 * Tests RootTools against a fake device tree in the LVH_DEVICE folder. Before each test the folder
 * is wiped and rebuilt with system/etc, an sdcard folder that serves as external storage, and a
 * one-line build.prop; then RootTools is opened. run presses a tool's button, confirms its dialog,
 * and returns the newest toast text. The tests cover backup and restore of build.prop and
 * audio_effects.conf, in-call volume steps (checked against 6 to 100, written once, and removed),
 * patching from res/raw/audioeffects, the reboot command being logged, and the help dialogs.
 */
package com.TEST.android.lvh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.TEST.android.lvh.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each tool through stubs/su on the device folder $LVH_DEVICE. */
@RunWith(RobolectricTestRunner.class)
public class RootToolsTest {

	/**
	 * LVH_DEVICE must be set; if it is not, new File(null) throws when the test class is built.
	 */
	private final File device = new File(System.getenv("LVH_DEVICE"));
	private RootTools tools;

	@Before
	public void freshDevice() throws IOException {
		// Deletes the device folder itself as well, so the mkdirs calls that follow rebuild it
		// from nothing.
		deleteAll(device);
		new File(device, "system/etc").mkdirs();
		new File(device, "sdcard").mkdirs();
		// Backups land in <device>/sdcard/Volume+/Backups, which read() can reach by a relative
		// path.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(device.getPath(), "sdcard"));
		write("system/build.prop", "ro.build.id=1\n");
		tools = Robolectric.buildActivity(RootTools.class).setup().get();
	}

	private static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteAll(child);
		}
		// Deletes children first because File.delete fails on a folder that is not empty; a failed
		// delete is ignored.
		file.delete();
	}

	private void write(String path, String text) throws IOException {
		// The parent folder must already exist, and setup creates system and system/etc.
		Files.write(new File(device, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(device, path).toPath()), StandardCharsets.UTF_8);
	}

	/** Presses a tool's button, then "是" (or "确定！") in its dialog. */
	private String run(int button) {
		tools.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// If a tool shows no new toast, this returns an earlier toast's text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void buildPropBacksUpAndRestores() throws IOException {
		// No backup exists yet, so apply fails. Deleting sdcard then makes the first backup
		// attempt fail.
		assertEquals("错误：没有可用备份。", run(R.id.applybuild));
		deleteAll(new File(device, "sdcard"));
		assertEquals("备份失败", run(R.id.backupbuild));

		run(R.id.backupbuild);
		// The backup is a copy of build.prop byte for byte.
		assertEquals("ro.build.id=1\n", read("sdcard/Volume+/Backups/build.prop"));

		write("system/build.prop", "broken\n");
		run(R.id.applybuild);
		assertEquals("ro.build.id=1\n", read("system/build.prop"));
	}

	@Test
	public void audioEffectsBacksUpAndRestores() throws IOException {
		// There is no audio_effects.conf yet, so the backup fails.
		assertEquals("备份失败", run(R.id.backupaudio));

		write("system/etc/audio_effects.conf", "effects {\n}\n");
		assertEquals("制作备份[ SD卡/音量+ /备份/ audio_effects.conf]", run(R.id.backupaudio));

		write("system/etc/audio_effects.conf", "broken\n");
		run(R.id.restoreaudio);
		assertEquals("effects {\n}\n", read("system/etc/audio_effects.conf"));
	}

	@Test
	public void inCallStepsAreWrittenOnceInRangeAndRemoved() throws IOException {
		EditText steps = (EditText) tools.findViewById(R.id.incallstep);
		// 5 and 101 are outside 6 to 100, and an empty field is not a number. Each one is rejected
		// before build.prop is touched, as the check below confirms.
		for (String wrong : new String[] {"5", "101", ""}) {
			steps.setText(wrong);
			tools.findViewById(R.id.incallstepapply).performClick();
			assertEquals("哎呀，请输入6和100之间的数字", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("ro.build.id=1\n", read("system/build.prop"));

		steps.setText("6");
		// Writing 6 and then 100 checks that the second value replaces the first: indexOf equal to
		// lastIndexOf proves the key appears only once.
		run(R.id.incallstepapply);
		steps.setText("100");
		assertEquals("已设置为您的通话音量的步骤：100", run(R.id.incallstepapply));
		String prop = read("system/build.prop");
		assertTrue(prop.contains("ro.config.vc_call_vol_steps=100\n"));
		assertEquals(prop.indexOf("vc_call_vol_steps"), prop.lastIndexOf("vc_call_vol_steps"));

		run(R.id.removeincall);
		assertFalse(read("system/build.prop").contains("vc_call_vol_steps"));
	}

	@Test
	public void patchPutsTheShippedAudioEffectsInSystem() throws IOException {
		assertEquals("File has been written to 'system/etc/audio_effects.conf", run(R.id.patchaudioeffects));

		// The expected content is read from res/raw/audioeffects relative to the working folder,
		// so the test has to run from the project root.
		assertEquals(new String(Files.readAllBytes(Paths.get("res/raw/audioeffects")), StandardCharsets.UTF_8),
				read("system/etc/audio_effects.conf"));
	}

	@Test
	public void rebootIsOnlyRecorded() throws IOException {
		run(R.id.reboot);

		// The log must hold exactly two reboot lines, and the unchanged build.prop shows that
		// rebooting touched nothing else.
		assertEquals("reboot\nreboot\n", read("reboot.log"));
		assertEquals("ro.build.id=1\n", read("system/build.prop"));
	}

	@Test
	public void eachHelpButtonShowsItsDialog() {
		int[] helps = {R.id.backuphelp, R.id.applyhelp, R.id.backupaudiohelp, R.id.restoreaudiohelp,
				R.id.incallstephelp, R.id.removeincallhelp, R.id.patchaudiohelp};
		// Each help button must show a non-empty message, and its dialog is dismissed before the
		// next help button is pressed.
		for (int help : helps) {
			tools.findViewById(help).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}
}
