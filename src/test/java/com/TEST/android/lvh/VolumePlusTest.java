/*
 * Exercises the VolumePlus service by writing route preference files, sending broadcasts, and then
 * reading the effects it holds in private fields through reflection. send drains the main looper,
 * so the receivers have run before each assertion. The tests cover bass boost, the order in which
 * the equalizer picks its source, presets, route switching on headset plug, per-session effects,
 * release on destroy, call state, and the number of DSP passes, counted from log lines.
 */
package com.TEST.android.lvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumePlusTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private SharedPreferences route(String name) {
		// Uses the same file naming as Manager, so these tests write exactly the files the screen
		// would.
		return app.getSharedPreferences("com.TEST.android.lvh." + name, Context.MODE_PRIVATE);
	}

	private VolumePlus start() {
		// Only onCreate runs here. The instance is kept so that effect() and direct field reads
		// can reach it.
		return service = Robolectric.buildService(VolumePlus.class).create().get();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are delivered through the main looper, so nothing has been received until it
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void update() {
		send(new Intent("com.TEST.android.lvh.UPDATE"));
	}

	private VolumePlus service;

	/** The effects that the running service keeps. */
	private <T> T effect(String field) {
		// The name must match a field declared in VolumePlus, or reflection fails. The generic
		// return type means a wrong type only fails later, at the assignment's cast.
		return ReflectionHelpers.getField(service, field);
	}

	private static void assertBands(Equalizer equalizer, int... levels) {
		for (short band = 0; band < levels.length; band++) {
			assertEquals("band " + band, levels[band], equalizer.getBandLevel(band));
		}
	}

	@Test
	public void bassBoostFollowsTheToneSwitch() {
		route("speaker").edit().putBoolean("dsp.tone.enable", true).putString("vp.basmul.TEST", "700").commit();
		start();
		BassBoost bass = effect("bassBoost");
		assertTrue(bass.getEnabled());
		// The strength is stored as a string, as a ListPreference saves it.
		assertEquals(700, bass.getRoundedStrength());

		route("speaker").edit().putBoolean("dsp.tone.enable", false).commit();
		update();
		assertFalse(bass.getEnabled());
		assertEquals(0, bass.getRoundedStrength());
	}

	@Test
	public void equalizerTakesCustomBandsThenSimpleLevelsThenOff() {
		SharedPreferences speaker = route("speaker");
		speaker.edit().putBoolean("dsp.tone.enable", true).putBoolean("dsp.eq.enable", true).putInt("volmul", 5)
				.putInt("BANDONE", 10).putInt("BANDTWO", 20).putInt("BANDTHREE", 30).putInt("BANDFOUR", 40)
				.putInt("BANDFIVE", 95).putString("simplevolume.modes", "300;400;500;600;700").commit();
		start();
		Equalizer equalizer = effect("equalizer");
		assertTrue(equalizer.getEnabled());
		// Custom levels are BAND × volmul × 2: 10 × 5 × 2 = 100, and 95 × 5 × 2 = 950.
		assertBands(equalizer, 100, 200, 300, 400, 950);

		// Custom EQ on but volmul 0: neither custom nor simple, so all off.
		speaker.edit().putInt("volmul", 0).commit();
		update();
		assertFalse(equalizer.getEnabled());
		assertBands(equalizer, 0, 0, 0, 0, 0);

		speaker.edit().putBoolean("dsp.eq.enable", false).commit();
		update();
		assertTrue(equalizer.getEnabled());
		// With custom EQ off, the simple levels are applied exactly as written.
		assertBands(equalizer, 300, 400, 500, 600, 700);

		speaker.edit().putString("simplevolume.modes", "0").commit();
		update();
		// A simple mode of "0" turns the equalizer off and zeroes every band.
		assertFalse(equalizer.getEnabled());
		assertBands(equalizer, 0, 0, 0, 0, 0);
	}

	@Test
	public void presetWritesItsBandsAndAnUnknownOneLeavesThem() {
		SharedPreferences speaker = route("speaker");
		speaker.edit().putBoolean("dsp.tone.enable", true).putBoolean("dsp.eq.enable", true).putInt("volmul", 5)
				.putString("dsp.eq.modes", "1.0;1.0;0.8;0.5;0.0").commit();
		start();
		// The preset is written into the route file's band keys when the service is created: 1.0,
		// 0.8 and 0.0 are expected to give 90, 80 and 10.
		assertEquals(90, speaker.getInt("BANDONE", -1));
		assertEquals(80, speaker.getInt("BANDTHREE", -1));
		assertEquals(10, speaker.getInt("BANDFIVE", -1));

		// A newly chosen preset reaches the equalizer with the update that follows it.
		speaker.edit().putString("dsp.eq.modes", "1.0;1.0;1.0;1.0;1.0").commit();
		update();
		// The preset sets every band to 90, and then 90 × 5 × 2 = 900.
		assertBands(effect("equalizer"), 900, 900, 900, 900, 900);

		speaker.edit().putString("dsp.eq.modes", "1;1;1;1;1").commit();
		update();
		// "1;1;1;1;1" is not matched as a preset, so the bands keep the 90 written by the earlier
		// preset.
		assertEquals(90, speaker.getInt("BANDONE", -1));
		assertEquals(90, speaker.getInt("BANDFIVE", -1));
	}

	@Test
	public void headsetPlugSwitchesTheRouteFile() {
		// Only the headset file has tone turned on; the speaker file, which is used at start, does
		// not.
		route("headset").edit().putBoolean("dsp.tone.enable", true).putString("vp.basmul.TEST", "300").commit();
		start();
		BassBoost bass = effect("bassBoost");
		assertFalse(bass.getEnabled());

		// A state of 1 switches to the headset file, and a state of 0 goes back to the speaker
		// file, where tone is off.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertTrue(bass.getEnabled());
		assertEquals(300, bass.getRoundedStrength());

		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(bass.getEnabled());
	}

	@Test
	public void audioSessionOpenAddsAnEffectAndCloseRemovesIt() {
		start();
		send(new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION")
				.putExtra("android.media.extra.AUDIO_SESSION", 42));
		// compressionSessions is keyed by the session id taken from the broadcast extra.
		assertTrue(service.compressionSessions.containsKey(42));

		send(new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION")
				.putExtra("android.media.extra.AUDIO_SESSION", 42));
		assertTrue(service.compressionSessions.isEmpty());
	}

	@Test
	public void destroyReleasesEveryEffect() {
		start();
		send(new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION")
				.putExtra("android.media.extra.AUDIO_SESSION", 42));
		AudioEffect[] effects = {effect("equalizer"), effect("virtualizer"), effect("bassBoost"),
				service.compressionSessions.get(42)};

		service.onDestroy();
		// Calling a released AudioEffect throws IllegalStateException, so every effect is proven
		// released, including the per-session one.
		for (AudioEffect released : effects) assertThrows(IllegalStateException.class, released::getEnabled);
	}

	@Test
	public void onlyAnOffHookCallCountsAsInCall() {
		start();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Only OFFHOOK sets inCall; RINGING clears it again.
		assertTrue(service.inCall);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.inCall);
	}

	@Test
	public void eachUpdateRunsTheDspUpdateOnce() {
		route("speaker").edit().putBoolean("dsp.tone.enable", true).commit();
		start();
		// Creating the service may already have run passes, so only the passes added after this
		// count matter.
		int before = runs();
		update();
		update();
		update();
		assertEquals(before + 3, runs());
	}

	private static int runs() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VolumePlus.TAG)) {
			// Counts by this message prefix, so changing the log text in VolumePlus would break
			// this test.
			if (item.msg.startsWith("低音增强启用=")) count++;
		}
		return count;
	}
}
