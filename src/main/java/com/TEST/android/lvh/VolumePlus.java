/*
 * A foreground service that applies global sound settings through one Equalizer, one Virtualizer
 * and one BassBoost, and attaches an extra effect to each audio session that a player opens. All
 * settings are applied in updateDsp. It picks the output route (Bluetooth A2DP, then wired
 * headset, then speaker), reads that route's own SharedPreferences file and sets bass, surround
 * and five equalizer bands from it. The session, headset-plug and update broadcast receivers and
 * the call-state listener each change shared fields (Session, useHeadphone, inCall) and then call
 * updateDsp. SETEQBANDS turns a stored preset string into five band values in the same file, and
 * updateDsp reads them back on its next run.
 */
package com.TEST.android.lvh;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VolumePlus extends Service {

    protected static final String TAG = VolumePlus.class.getSimpleName();

    public static final String NAME = "com.TEST.android.lvh.HEADSET_SERVICE";

    /**
     * The type UUID given to the four-argument AudioEffect constructor (type, implementation,
     * priority, session); EFFECT_TYPE_NULL below is passed as the implementation UUID.
     */
    public static final UUID EFFECT_TYPE_VOLUME = UUID
            .fromString("09e8ede0-ddde-11db-b4f6-0002a5d5c51b");

	public static final UUID EFFECT_TYPE_NULL = UUID
	        .fromString("ec7178ec-e5e1-4432-a3f4-4657e6795210");
	/**
	 * These match the public AudioEffect extra and action strings that players broadcast with
	 * their session id when they open or close an effect control session.
	 */
	private static final String EXTRA_AUDIO_SESSION = "android.media.extra.AUDIO_SESSION";
	private static final String ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION = "android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION";
	private static final String ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION = "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION";
	

	/**
	 * Holds the id from the last session broadcast. In onCreate it still has its default of 0, so
	 * the three global effects are built on session 0.
	 */
	int Session;
	/**
	 * The preset string that SETEQBANDS last ran for; updateDsp compares the current
	 * "dsp.eq.modes" value against it.
	 */
	public String CurrentEQ;
	
    /**
     * useHeadphone is set only by headsetReceiver and affects the route choice; inCall is set only
     * by the call-state listener.
     */
    protected boolean useHeadphone, inCall;

    /**
     * Keyed by audio session id. The service owns every effect in the map and releases each one on
     * a close broadcast, on replacement or in onDestroy.
     */
    protected Map<Integer, AudioEffect> compressionSessions = new HashMap<Integer, AudioEffect>();

    private final BroadcastReceiver audioSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields session 0. The id is stored in Session before
            // the action is checked, so it is stored for close broadcasts too.
            int sessionId = intent.getIntExtra(EXTRA_AUDIO_SESSION, 0);
            Session = sessionId;
            if (intent.getAction().equals(
                    ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)) {
                try {
                    // The constructor is looked up by reflection with priority 0. Any failure,
                    // such as a missing constructor or an error thrown inside it, is caught, and
                    // the method returns without calling updateDsp.
                    AudioEffect compression = (AudioEffect) AudioEffect.class
                            .getConstructor(UUID.class, UUID.class, int.class,
                                    int.class)
                            .newInstance(EFFECT_TYPE_VOLUME, EFFECT_TYPE_NULL,
                                    0, sessionId);
                    // A second open for the same session id replaces the earlier effect in the
                    // map, and the earlier one is released.
                    AudioEffect replaced = compressionSessions.put(sessionId, compression);
                    if (replaced != null) replaced.release();
                } catch (Exception e) {
                    Log.i(TAG, "无法兴建的音频效果。", e);
                    return;
                }
            }
            // The two action strings differ, so at most one of the two branches runs for a given
            // intent.
            if (intent.getAction().equals(
                    ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION)) {
                AudioEffect closed = compressionSessions.remove(sessionId);
                if (closed != null) closed.release();
            }

            updateDsp();
        }
    };

    private final BroadcastReceiver preferenceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receivers stay registered from onCreate, so an update only runs updateDsp.
            updateDsp();
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The headset-plug "state" extra is 0 when unplugged and 1 when plugged; a missing
            // extra counts as unplugged.
            useHeadphone = intent.getIntExtra("state", 0) != 0;
            Log.i(TAG, "耳机插入："+ useHeadphone);
            updateDsp();
        	Log.i(TAG, "音频效果更新");
        }
    };

    public void onResume() {
        updateDsp();
    }

    private final PhoneStateListener mPhoneListener = new PhoneStateListener() {
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only OFFHOOK counts as in a call; IDLE, RINGING and any other state set inCall to
            // false.
            switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 摘机状态，通话中
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
            default:
                // 闲置或响铃状态
                inCall = false;
                break;
            }

            updateDsp();
        };
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "启动服务。");
        // Each effect is created with priority 10 on Session, which is 0 at this point.
        equalizer = new Equalizer(10, Session);
		virtualizer = new Virtualizer(10, Session);
		bassBoost = new BassBoost(10, Session);

        // Notification id 1 keeps the service in the foreground, so it is less likely to be
        // stopped while the effects are active.
        startForeground(1, new Notification());

        // mAudioManager must be set before updateDsp, because both updateDsp and SETEQBANDS read
        // its A2DP state first; listen() may report the call state, and so run updateDsp, at once.
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction(ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        audioFilter.addAction(ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        // Only the open and close actions reach audioSessionReceiver.
        registerReceiver(audioSessionReceiver, audioFilter);

        registerReceiver(headsetReceiver, new IntentFilter(
                Intent.ACTION_HEADSET_PLUG));

        // Any sender of this action makes the service read the current route's preferences again.
        registerReceiver(preferenceUpdateReceiver, new IntentFilter("com.TEST.android.lvh.UPDATE"));

        updateDsp();
    }

    public void onStart() {
        startForeground(1, new Notification());

        IntentFilter audioFilter = new IntentFilter();
        registerReceiver(audioSessionReceiver, audioFilter);

        registerReceiver(headsetReceiver, new IntentFilter(
                Intent.ACTION_HEADSET_PLUG));

        registerReceiver(preferenceUpdateReceiver, new IntentFilter("com.TEST.android.lvh.UPDATE"));
        
        updateDsp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "停止服务。");
        // 取消前台服务状态。
        stopForeground(true);
        // The receivers and the call listener are removed before the effects are released. All of
        // them run on the main thread, so no later callback can reach updateDsp with released
        // effects.
        unregisterReceiver(audioSessionReceiver);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(preferenceUpdateReceiver);
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE))
                .listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        // The effects act on the global output until they are released.
        equalizer.release();
        virtualizer.release();
        bassBoost.release();
        for (AudioEffect compression : compressionSessions.values()) compression.release();

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only in its started form.
        return null;
    }

    private Equalizer equalizer;
	private Virtualizer virtualizer;
	private BassBoost bassBoost;
	
	private AudioManager mAudioManager;
	
	/**
	 * Chooses the route in the same order as updateDsp, so both read the same preferences file.
	 * A2DP wins even when a wired headset is plugged in.
	 */
	public void SETEQBANDS(){
			String mode;
			if (mAudioManager.isBluetoothA2dpOn()) {
			   	 mode = "bluetooth";
			} else if (useHeadphone) {
			   	 mode = "headset";
			} else {
			   	 mode = "speaker";
			}
			
			// Each route has its own file, so bluetooth, headset and speaker keep separate presets
			// and band values.
			SharedPreferences preferences = getSharedPreferences("com.TEST.android.lvh." + mode, MODE_PRIVATE);
			
			Log.i(TAG, "当前路径="+ mode);
			
			SharedPreferences.Editor editor = preferences.edit();
	
			// The default "0" matches none of the ten preset strings, so nothing is written and
			// the stored bands keep their earlier values (0 if never written).
			String eqpreset = preferences.getString("dsp.eq.modes", "0");
			
			//根据预设模式写入对应的频段数值
			if (eqpreset.equals("0.1;0.5;1.0;1.0;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 1;
				int BANDTWO = 50;
				int BANDTHREE = 80;
				int BANDFOUR = 90;
				int BANDFIVE = 90;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			} else if (eqpreset.equals("1.0;1.0;0.8;1.0;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 30;
				int BANDTWO = 10;
				int BANDTHREE = 40;
				int BANDFOUR = 80;
				int BANDFIVE = 90;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			} else if (eqpreset.equals("1.0;1.0;0.8;0.5;0.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 90;
				int BANDTWO = 90;
				int BANDTHREE = 80;
				int BANDFOUR = 50;
				int BANDFIVE = 10;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("0.0;0.5;1.0;1.0;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 10;
				int BANDTWO = 50;
				int BANDTHREE = 80;
				int BANDFOUR = 90;
				int BANDFIVE = 95;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("1.0;1.0;1.0;1.0;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 90;
				int BANDTWO = 90;
				int BANDTHREE = 90;
				int BANDFOUR = 90;
				int BANDFIVE = 90;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("0.1;0.5;1.0;1.0;0.6")) {
				Log.i(TAG, "正确");
				int BANDONE = 10;
				int BANDTWO = 50;
				int BANDTHREE = 85;
				int BANDFOUR = 95;
				int BANDFIVE = 60;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("0.1;0.5;1.0;1.0;0.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 10;
				int BANDTWO = 50;
				int BANDTHREE = 90;
				int BANDFOUR = 95;
				int BANDFIVE = 10;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("1.0;1.0;0.5;0.8;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 80;
				int BANDTWO = 95;
				int BANDTHREE = 50;
				int BANDFOUR =80;
				int BANDFIVE = 90;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("0.5;1.0;1.0;1.0;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 50;
				int BANDTWO = 80;
				int BANDTHREE = 40;
				int BANDFOUR = 60;
				int BANDFIVE = 80;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			}else if (eqpreset.equals("0.5;1.0;1.0;0.5;1.0")) {
				Log.i(TAG, "正确");
				int BANDONE = 50;
				int BANDTWO = 80;
				int BANDTHREE = 80;
				int BANDFOUR = 50;
				int BANDFIVE = 90;
				editor.putInt("BANDONE", BANDONE);
				editor.putInt("BANDTWO", BANDTWO);
				editor.putInt("BANDTHREE", BANDTHREE);
				editor.putInt("BANDFOUR", BANDFOUR);
				editor.putInt("BANDFIVE", BANDFIVE);
				
				editor.commit();
				
			} 

			//保存
			editor.commit();
			        	    }
    /**
     * Reads the current route's preferences and applies them to all three global effects. It calls
     * itself once more when the preset has changed since SETEQBANDS last ran.
     */
    public void updateDsp() {
        String mode;
        if (mAudioManager.isBluetoothA2dpOn()) {
        	mode = "bluetooth";
        } else if (useHeadphone) {
        	mode = "headset";
        } else {
        	mode = "speaker";
        }
			
		SharedPreferences preferences = getSharedPreferences("com.TEST.android.lvh." + mode, MODE_PRIVATE);
			
		String eqpreset = preferences.getString("dsp.eq.modes", "0");
        
        // "dsp.eq.enable" chooses between the custom branch, which uses the scaled stored bands,
        // and the simple-volume branch. Both branches also need "dsp.tone.enable".
        boolean CustomEnabled = preferences.getBoolean("dsp.eq.enable", false);
            //特殊预设模式保存的参数
            int BANDONE= preferences.getInt("BANDONE", 0);
            int BANDTWO = preferences.getInt("BANDTWO", 0);
             int BANDTHREE= preferences.getInt("BANDTHREE", 0);
             int BANDFOUR= preferences.getInt("BANDFOUR", 0);
             int BANDFIVE= preferences.getInt("BANDFIVE", 0);
           
            int volmul = preferences.getInt("volmul", 0);
    
            // The int is widened to float, so 90 becomes "90.0". With the added semicolons the
            // five values join to "1.0;50.0;80.0;90.0;90.0;", and split drops the trailing empty
            // part, leaving exactly five parts.
            String BAND1 = Float.toString(BANDONE);
            String BAND2 = Float.toString(BANDTWO);
             String BAND3 = Float.toString(BANDTHREE);
             String BAND4 = Float.toString(BANDFOUR);
            String BAND5 = Float.toString(BANDFIVE);
    
            BAND1 = BAND1 + ";";
            BAND2 = BAND2 + ";";
            BAND3 = BAND3 + ";";
             BAND4 = BAND4 + ";";
             BAND5 = BAND5 + ";";
        	        
            // "dsp.tone.enable" gates all three effects; when it is false, bass, surround and
            // equalizer are all reset and disabled.
            if (preferences.getBoolean("dsp.tone.enable", false)){
				bassBoost.setEnabled(true);
				String basmul = preferences.getString("vp.basmul.TEST", "0");
				// The stored strength must be a whole number in short range, or Short.valueOf
				// throws NumberFormatException. BassBoost accepts strengths from 0 to 1000.
				short BASMUL = Short.valueOf(basmul);
				bassBoost.setStrength(BASMUL);
			 
				boolean isEnabled = bassBoost.getEnabled();
						int currentStrength = bassBoost.getRoundedStrength();
				       
				        Log.i(TAG, "低音增强启用="+ isEnabled);
				        Log.i(TAG, "低音增强强度="+ currentStrength);
			}
			
			else {
				bassBoost.setStrength((short) 0);
				bassBoost.setEnabled(false);
			      }
			//设置3D环绕的值
			if (virtualizer.getStrengthSupported() && preferences.getBoolean("dsp.tone.enable", false)) {
					virtualizer.setEnabled(true);
					String vremul = preferences.getString("vp.vremul", "0");
					short VREMUL = Short.valueOf(vremul);
					virtualizer.setStrength(VREMUL);
					} else {
					virtualizer.setStrength((short) 0);
					virtualizer.setEnabled(false);
			}
					
		// The custom branch also needs volmul above 0, so a volmul of 0 falls through to the
		// simple or reset branch.
		if (preferences.getBoolean("dsp.tone.enable", false) && CustomEnabled && preferences.getInt("volmul", 0) > 0) {
    				equalizer.setEnabled(true);
					String vpbass = BAND1 + BAND2 + BAND3 + BAND4 + BAND5;
					short band;
					String[] parts = vpbass.split(";");
					for (band = 0; band < parts.length; band++) {
						// Levels are in millibels. With volmul 5 the scale is 10, so a stored band
						// of 90 becomes 900 (+9 dB). A product above 32767 wraps when cast to
						// short.
						float scale = volmul * 2; 
	
						float value = Float.valueOf(parts[band]) * scale;
						short level = (short) value;
						// The loop index is the equalizer band number, from 0 to 4, so the
						// equalizer must report at least five bands.
						equalizer.setBandLevel(band, level);
					} 
					} else if (preferences.getBoolean("dsp.tone.enable", false) && !CustomEnabled && !preferences.getString("simplevolume.modes", "0").equals("0")){
		 
							equalizer.setEnabled(true);
							String vpbass = preferences.getString("simplevolume.modes", "0;0;0;0;0");
							short band;
							String[] parts2 = vpbass.split(";");
							for (band = 0; band < parts2.length; band++) {
									float value = Float.valueOf(parts2[band]);
									short level = (short) value;
									equalizer.setBandLevel(band, level);
							}             
					} else {
							// Every band level is first set to 0 (value * 0), and only then is the
							// equalizer disabled. The stored "0" of simple boost off has one part only,
							// so the five parts are given here.
							String vpbass = "0;0;0;0;0";
							short band;
							String[] parts2 = vpbass.split(";");
							for (band = 0; band < parts2.length; band++) {
									float value = Float.valueOf(parts2[band]) * 0; 
									short level = (short) value;
									equalizer.setBandLevel(band, level);
							}
							equalizer.setEnabled(false);
						}
						
						// CurrentEQ starts null, so the first call always runs SETEQBANDS. This call
						// already read BANDONE..BANDFIVE above, so it runs once more to apply the
						// band values that SETEQBANDS wrote.
						if (!eqpreset.equals(CurrentEQ)){
						SETEQBANDS();
						// CurrentEQ is updated before the nested call, so that call sees an equal
						// preset and does not recurse. For example, a change from preset A to B
						// runs SETEQBANDS once, and the nested call applies B's bands.
						CurrentEQ = eqpreset;
						updateDsp();
		
		}
	
}
}
