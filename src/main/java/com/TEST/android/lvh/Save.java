/*
 * Saves the current audio output's five custom equalizer band values to a text file the user names
 * inside the Volume+ folder on external storage. onCreate sends the UPDATE broadcast and chooses
 * the preferences file with the same output priority as ApplyLoad. It stops with a toast if
 * "dsp.eq.enable" is off. Otherwise it reads the bands, makes sure the folder exists and asks for
 * a name. Confirming writes a blank line and five value lines, the layout ApplyLoad reads back.
 * SDCardCheck gates the write on the storage state.
 */
package com.TEST.android.lvh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Save extends Activity {
	
    private AudioManager mAudioManager;
    protected boolean useHeadphone;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Define layout
        setContentView(R.layout.savelayout);
		
		// The broadcast goes out first, so it is sent even when the activity ends early because
		// custom EQ is off.
		this.sendBroadcast(new Intent("com.TEST.android.lvh.UPDATE"));
		
        edittext = (EditText) findViewById(R.id.edits);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String EqMode = "";
    	// This priority matches ApplyLoad, so for a given connection state saving and loading use
    	// the same preferences file.
    	if (mAudioManager.isBluetoothA2dpOn()) EqMode = "bluetooth";
    	else if (mAudioManager.isWiredHeadsetOn()) EqMode = "headset";
    	else EqMode = "speaker";
		SharedPreferences customPrefs = getSharedPreferences("com.TEST.android.lvh." + EqMode, MODE_PRIVATE);
		
        // If the user hasn't enabled the custom settings for this output, show an error toast and finish
		boolean CustomCheck = customPrefs.getBoolean("dsp.eq.enable", false);
		if(!CustomCheck) {
			Toast.makeText(getBaseContext(),
 								"哎呀，你需要勾选“自定义EQ ”复选框来保存自定义设置！ ）", Toast.LENGTH_LONG).show();
			End();
			// finish() does not stop onCreate, so this return keeps the name dialog from being
			// built and shown.
			return;
		}
		 
		// Keys never written read as 0, so an untouched band is saved as "0".
		int EqBand1 = customPrefs.getInt ("BANDONE", 0);
		int EqBand2 = customPrefs.getInt ("BANDTWO", 0);
		int EqBand3 = customPrefs.getInt("BANDTHREE", 0);
		int EqBand4 = customPrefs.getInt("BANDFOUR", 0);
		int EqBand5 = customPrefs.getInt("BANDFIVE", 0);
		
		
        // These are final strings so the OK listener can capture them.
        final String BAND1 = Integer.toString(EqBand1);
        final String BAND2 = Integer.toString(EqBand2);
        final String BAND3 = Integer.toString(EqBand3);
        final String BAND4 = Integer.toString(EqBand4);
        final String BAND5 = Integer.toString(EqBand5);
        
        // If the user doesn't have 'sdcard/Volume+' Folder create it and notify with a short toast.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Volume+");
        if(!dir.exists() || !dir.isDirectory()) {
        // The result of mkdir is not checked; if the folder is still missing, the write below
        // throws and its message is shown as a toast.
        dir.mkdir();
        Toast.makeText(getBaseContext(), "'sdcard/Volume+' Folder created", Toast.LENGTH_SHORT).show();
        }
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this); 
        alertbox.setTitle("保存自定义EQ设置");
        alertbox.setMessage("请命名您的设置");

        // Define an empty EditText to get user text input later
        final EditText input = new EditText(this); 
        alertbox.setView(input);
        alertbox.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int whichbutton) {
            Editable value = input.getText();
        // Copies the typed text into the layout's EditText.
        edittext.setText(value);
        final String Name = value.toString();
 	                
                // When storage is not usable, SDCardCheck has already shown why; nothing is
                // written and the activity stays open.
                if (SDCardCheck()) {
                    try{
                    	// The user's text becomes the file name plus ".txt". An empty name gives
                    	// "<storage>/Volume+/.txt".
                    	File myFile = new File(Environment.getExternalStorageDirectory() + "/Volume+/"+Name+".txt"); 
                        // If the file already exists this returns false, and the FileOutputStream
                        // below truncates it, so reusing a name overwrites that profile.
                        myFile.createNewFile();
                          
                        FileOutputStream fOut = new FileOutputStream(myFile); 
                        OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);  
                        // The leading newline is the blank line ApplyLoad skips; bands 3,0,2,0,5
                        // give "\n3\n0\n2\n0\n5\n".
                        myOutWriter.append("\n");
                        myOutWriter.append(BAND1+"\n");
                        myOutWriter.append(BAND2+"\n");
                        myOutWriter.append(BAND3+"\n");
                        myOutWriter.append(BAND4+"\n");
                        myOutWriter.append(BAND5+"\n");
                        myOutWriter.close();                     
                        fOut.close();                                            
                        Toast.makeText(getBaseContext(),//this is the saved toast message
 								"saved to /sdcard/Volume+/"+Name+".txt", Toast.LENGTH_SHORT).show();

                        End();
                } catch (Exception e){
 	                        Toast.makeText(getBaseContext(), e.getMessage(),
 								Toast.LENGTH_SHORT).show();
                        }                                        
                            
                    }}})
                            
        ; 
 	                
        alertbox.setNegativeButton("取消！", new DialogInterface.OnClickListener() { 
            // Cancel closes the activity without writing anything.
            public void onClick(DialogInterface dialog, int whichbutton) { finish();
                                            //Canceled. 
                                    }
                                       
                            
        }); 
        alertbox.show();                                      
    
    }
    EditText edittext;
    
    /**
     * Returns true for MEDIA_MOUNTED and for any state not listed here. Read-only, no filesystem,
     * removed, shared, unmountable and unmounted each return false after a long toast explaining
     * the state.
     */
    public Boolean SDCardCheck(){
        Boolean result;
		String auxSDCardStatus = Environment.getExternalStorageState(); 

		if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED)) { 

		result = true; 

		} else if (auxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) { 
		    Toast.makeText(this, "警告， SD卡是只读模式。你不能保存自定义设置，但你仍然可以加载它们。", Toast.LENGTH_LONG).show();
			result = false;
		} else if (auxSDCardStatus.equals(Environment.MEDIA_NOFS)) {
			Toast.makeText(this, "错误， SD卡存在，但不能使用。这可能是由于不支持的文件系统或损坏", Toast.LENGTH_LONG).show();
			result = false;
		} else if (auxSDCardStatus.equals(Environment.MEDIA_REMOVED)) {
			Toast.makeText(this, "错误， SD卡不存在的。请插入SD卡，并再次尝试。", Toast.LENGTH_LONG).show();
			result = false;
		} else if (auxSDCardStatus.equals(Environment.MEDIA_SHARED)) {
			Toast.makeText(this, "错误， SD卡目前无法读取。这可能是在海量存储模式。请从您的计算机断开，并再次尝试。", Toast.LENGTH_LONG).show();
			result = false;
		} else if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTABLE)) {
			Toast.makeText(this, "错误，不能安装SD卡。这通常是由于文件损坏。", Toast.LENGTH_LONG).show();
			result = false;
		} else if (auxSDCardStatus.equals(Environment.MEDIA_UNMOUNTED)) { 
			Toast.makeText(this, "错误，未安装SD卡。", Toast.LENGTH_LONG).show();
			result = false; 
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * Used both on success and when custom EQ is disabled, to close the activity.
	 */
	public void End() {
		finish();
	}
}
