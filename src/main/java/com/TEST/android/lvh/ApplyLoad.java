/*
 * Loads a saved five-band equalizer profile from the Volume+ folder on external storage, using the
 * file name passed in the "FileName" extra, and stores its values in the preferences of the
 * current audio output. The output is picked by checking Bluetooth A2DP first, then a wired
 * headset, else the speaker. onCreate asks the user to confirm. On "yes" the listener reads five
 * lines into the static BAND fields, and ApplyValues parses and stores them, then finishes. On
 * "no" the activity closes through Kill. The file layout is the one Save writes: a blank first
 * line, then five integer lines.
 */
package com.TEST.android.lvh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ApplyLoad extends PreferenceActivity {
	
    /**
     * These static fields pass data from the dialog listener to ApplyValues: BAND1..BAND5 hold the
     * raw text lines, and preferences1 is set in ApplyValues.
     */
    static int Routing = 0;
    static String BAND1, BAND2, BAND3, BAND4, BAND5;
    static SharedPreferences preferences1;
    
    private AudioManager mAudioManager;
    protected boolean useHeadphone;
    
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			String EqMode = "";
	    	// Bluetooth wins over a wired headset, so with both connected the "bluetooth"
	    	// preferences file is the one named.
	    	if (mAudioManager.isBluetoothA2dpOn()) EqMode = "bluetooth";
	    	else if (mAudioManager.isWiredHeadsetOn()) EqMode = "headset";
	    	else EqMode = "speaker";
	    	getSharedPreferences("com.TEST.android.lvh." + EqMode, MODE_PRIVATE);
			   
			
			// Collect passed FileName
			Intent in = getIntent();
			// This is a name relative to the Volume+ folder; it is final so the anonymous listener
			// can capture it.
			final String PassedFile = in.getStringExtra("FileName");
			Log.i("DEBUG", "试图读取/ SD卡/音量+ /" + PassedFile);
			
			// Dialog asking if user is sure of his choice
			AlertDialog.Builder alertbox11 = new AlertDialog.Builder(this);
			alertbox11.setMessage("您选择载入的文件将被应用到目前的主动路由 -" + EqMode +" - settings\n\n如果你想申请的文件到不同的路由，请连接有线或蓝牙耳机。\nAm I OK to apply the profile to the " + EqMode + " settings?");
			// Answer to “YES”
			alertbox11.setPositiveButton("是",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
                
	            try {
                // For example, FileName "rock.txt" resolves to <external
                // storage>/Volume+/rock.txt.
                File f = new File(Environment.getExternalStorageDirectory() + "/Volume+/"+PassedFile);
                FileInputStream fileIS = new FileInputStream(f);
                BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
                // Skip the leading empty line
                buf.readLine();
                
                // Exactly five lines are read; if the file ends early, readLine returns null for
                // the rest, and parsing later fails into the catch below.
                for(int count = 0; count < 5 ; count++){
	            	
        	    	String lineIn = buf.readLine();
        	    	if(count == 0)BAND1 = lineIn;
        	    	else if(count == 1)BAND2 = lineIn;
        	    	else if(count == 2)BAND3 = lineIn;
        	    	else if(count == 3)BAND4 = lineIn;
        	    	else if(count == 4)BAND5 = lineIn;  	
        	    	
        	    }
                buf.close();
                ApplyValues();
                Toasty(PassedFile + "加载成功！");
	            }catch(Exception e) {
            	System.out.println("不能从文件中读取");
	            Toasty(PassedFile + "加载失败！ ：（");
	            }
	            }
            });
			// Answer to “NO”
			alertbox11.setNegativeButton("否", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
                Kill();
	            }
            });
            alertbox11.show();
            
	}
	
	public void Toasty(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
 		}
	public void ApplyValues(){
		Log.i("BAND1",BAND1);
		Log.i("BAND2",BAND2);
		Log.i("BAND3",BAND3);
		Log.i("BAND4",BAND4);
		Log.i("BAND5",BAND5);
		
		
		
		// The output is checked again here, so the file written is the one for the output active
		// now, which may differ from the one named in the dialog.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String EqMode = "";
    	if (mAudioManager.isBluetoothA2dpOn()) EqMode = "bluetooth";
    	else if (mAudioManager.isWiredHeadsetOn()) EqMode = "headset";
    	else EqMode = "speaker";
    	preferences1 = getSharedPreferences("com.TEST.android.lvh." + EqMode, MODE_PRIVATE);
		   
		
	    // All five values are parsed before any write, so one bad line leaves the stored
	    // preferences unchanged.
	    int EqBand1 = Integer.parseInt(BAND1);
	    int EqBand2 = Integer.parseInt(BAND2);
	    int EqBand3 = Integer.parseInt(BAND3);
	    int EqBand4 = Integer.parseInt(BAND4);
	    int EqBand5 = Integer.parseInt(BAND5);
	    SharedPreferences.Editor editor = preferences1.edit();
	    // These keys are the ones Save reads back, so a saved file loads into the same slots.
	    editor.putInt("BANDONE", EqBand1).commit();
	    editor.putInt("BANDTWO", EqBand2).commit();
	    editor.putInt("BANDTHREE", EqBand3).commit();
	    editor.putInt("BANDFOUR", EqBand4).commit();
	    editor.putInt("BANDFIVE", EqBand5).commit();
	    finish();
	    }
	/**
	 * Closes without reading the file or changing any preferences.
	 */
	public void Kill(){
		finish();
	}
}
