/*
 * Builds a screen of root operations that back up, restore and edit system files on the device.
 * Each action button opens a yes/no AlertDialog and does its work only in the positive-button
 * callback, while each help button opens a dialog whose single button does nothing. Every
 * privileged step goes through RunAsRoot, which starts a fresh su process per command. Backups
 * live under Volume+/Backups on external storage: FolderCheck creates that tree before anything is
 * written there, and FileCheck tests for a backup before a restore. Outcomes are reported with
 * short toasts through Toasty.
 */
package com.TEST.android.lvh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TEST.android.lvh.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RootTools extends Activity {
	/**
	 * Parsed step count, held as a field so the confirm dialog's callback can read the value that
	 * was checked when Apply was pressed.
	 */
	int IncallStepInt;
	/**
	 * Raw text of the step field, captured on each Apply click.
	 */
	String IncallStepString;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(R.layout.root_tools);
        
        // Buttons
        Button BackupBuildprop = (Button) findViewById(R.id.backupbuild);
        Button BackupBuildprop_help = (Button) findViewById(R.id.backuphelp);
        Button RestoreBuildprop = (Button) findViewById(R.id.applybuild);
        Button RestoreBuildprop_help = (Button) findViewById(R.id.applyhelp);
        
        Button BackupAudioEffects = (Button) findViewById(R.id.backupaudio);
        Button BackupAudioEffects_help = (Button) findViewById(R.id.backupaudiohelp);
        Button RestoreAudioEffects = (Button) findViewById(R.id.restoreaudio);
        Button RestoreAudioEffects_help = (Button) findViewById(R.id.restoreaudiohelp);
        
        // Declared final so the anonymous Apply listener can read its text at click time.
        final EditText IncallStep = (EditText) findViewById(R.id.incallstep);
        Button IncallStepApply = (Button) findViewById(R.id.incallstepapply);
        Button IncallStep_help = (Button) findViewById(R.id.incallstephelp);
        
        Button RemoveIncallStep = (Button) findViewById(R.id.removeincall);
        Button RemoveIncallStep_help = (Button) findViewById(R.id.removeincallhelp);
        
        Button PatchAudioEffects = (Button) findViewById(R.id.patchaudioeffects);
        Button PatchAudioEffects_help = (Button) findViewById(R.id.patchaudiohelp);
        
		Button Reboot = (Button) findViewById(R.id.reboot);
        
        // Buttons Listeners
        BackupBuildprop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // Nothing is copied until the user confirms, and the negative button only closes
		        // the dialog.
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将备份你的' build.prop “的文件（见更多的帮助） 。\n这将覆盖任何现有的备份。\n\n你确定要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
						         // The target directory must exist before cp writes into it.
						         // FolderCheck creates Volume+ first and then Backups, because
						         // mkdir creates only one level.
						         FolderCheck();
						         // cp -f overwrites any earlier backup. The toast depends only on
						         // the root shell's exit status, which is non-zero if su is
						         // refused or the copy fails.
						         if(RunAsRoot("cp -f /system/build.prop /sdcard/Volume+/Backups/build.prop\n"))
						        	 Toasty("制作备份[ SD卡/音量+ /备份/ build.prop]");
						         else
						        	 Toasty("备份失败");
						    }
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        BackupBuildprop_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("您尝试任何修改之前备份你的build.prop “是必不可少的。如果你破坏这个文件，它可能会导致软砖（可刷回） 。\n如果您选择备份文件，可以发现在'/ SD卡/音量+ /备份/ build.prop 。");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        RestoreBuildprop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将恢复你的' build.prop “的文件（见更多的帮助） 。\n这将覆盖当前build.prop 。\n\n你确定要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
			        			// A restore goes ahead only when a backup file exists, so /system
			        			// is never remounted or written without one.
			        			if(FileCheck("build.prop"))
			        			{
			        				// /system is remounted read-write so the copy can write into
			        				// it. The result of the remount is ignored, so a failed
			        				// remount shows up as a failed cp.
			        				RunAsRoot("mount -o rw,remount -t yaffs2  /dev/block/mtdblock03 /system\n");
			        				if(RunAsRoot("cp -f  /sdcard/Volume+/Backups/build.prop /system/build.prop\n"))
			        					Toasty("build.prop has been restored! Please reboot your device to apply changes.");
			        				else
			        					Toasty("错误：操作失败。");
			        			}
			        			else
			        			{
			        				Toasty("错误：没有可用备份。");
			        			}
						    }
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        RestoreBuildprop_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("Restoring the 'build.prop' will " +
   					" use the backed up file ('/sdcard/Volume+/Backups/build.prop) to " +
   					"replace the one in 'system'.\nIf no backup 'build.prop' is found " +
   					"on your sdcard then nothing will change.");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        BackupAudioEffects.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将备份你的文件audio_effects “ （见更多的帮助） 。\n这将覆盖任何现有的备份在你的设备。\n\n你确定要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
						         FolderCheck();
						         // The backup counts as done only when cp returns 0 and the copy
						         // is then visible on external storage. Because && short-circuits,
						         // FileCheck runs only after a successful cp.
						         if(RunAsRoot("cp -f /system/etc/audio_effects.conf /sdcard/Volume+/Backups/audio_effects.conf\n")
						        		 && FileCheck("audio_effects.conf"))
						         {
						        	 Toasty("制作备份[ SD卡/音量+ /备份/ audio_effects.conf]");
						         }
						         else
						         {
						        	 Toasty("备份失败");
						         }
						    }
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        BackupAudioEffects_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("这将备份你的' audio_effects.conf “的文件，它可以在位于”system/ etc “ 强烈建议备份此文件，无论你想申请修改，以防万一。" +
       				"\n这个文件包含了所有的音频效果，你的设备可以使用。在某些设备（如宏达其中X ）缺少很多东西都是从这个文件和修补，它会恢复功能，音量+ 。");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        RestoreAudioEffects.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将恢复你的' audio_effects.conf “的文件（见更多的帮助） 。\n这将覆盖当前audio_effects.conf 。\n\n你确定要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
			        			// Same guard as the build.prop restore: with no backup on external
			        			// storage, nothing under /system is touched.
			        			if(FileCheck("audio_effects.conf"))
			        			{
			        				RunAsRoot("mount -o rw,remount -t yaffs2  /dev/block/mtdblock03 /system\n");
			        				if(RunAsRoot("cp -f  /sdcard/Volume+/Backups/audio_effects.conf /system/etc/audio_effects.conf\n"))
			        					Toasty("Audio_effects.conf has been restored! Please reboot your device to apply changes.");
			        				else
			        					Toasty("错误：操作失败。");
			        			}
			        			else
			        			{
			        				Toasty("错误：没有可用备份。");
			        			}
						    }
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        RestoreAudioEffects_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("恢复“ audio_effects.conf ”将使用备份文件（ / SD卡/音量+ /备份/ audio_effects.conf ） ，以取代在audio_effects.conf '系统的/ etc “ 。\n如果没有备份audio_effects.conf “发现您的SD卡上，然后什么都不会改变。");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        IncallStepApply.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The field is read when Apply is pressed, not when the dialog is confirmed, so
				// later edits to the text do not change the value that gets written.
				IncallStepString = IncallStep.getText().toString();
				try {
					// "15" parses to 15. An empty field or "abc" throws, and the handler sets 0.
					IncallStepInt =  Integer.parseInt(IncallStepString);
				} catch (NumberFormatException e) {
					// non-numeric input falls through to the range message below
					IncallStepInt = 0;
				}
				// Accepts 6 through 100 inclusive: 6 passes because it is above 5, while 5 and 101
				// fail. The fallback value 0 always fails, so non-numeric input gets the range
				// toast instead of a dialog.
				if(IncallStepInt < 101 && IncallStepInt > 5)
				{					
					AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
					alertbox.setMessage("这将恢复你的audio_effects “文件（见更多的帮助） 。\n这将覆盖当前audio_effects.conf 。\n\n你确定要继续吗？");                 
					alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Remount first so the edits below can write to build.prop. Its result
							// is not checked.
							RunAsRoot("mount -o rw,remount -t yaffs2  /dev/block/mtdblock03 /system\n");
							// Three separate root shells run in order, and && stops at the first
							// non-zero status. sed deletes every existing vc_call_vol_steps line,
							// and the last command appends the new key. For an input of 15, the
							// appended line is ro.config.vc_call_vol_steps=15.
							if(RunAsRoot("sed -i '/ro.config.vc_call_vol_steps=/d' system/build.prop\n")
									&& RunAsRoot("echo  \n >> /system/build.prop\n")
									&& RunAsRoot("echo ro.config.vc_call_vol_steps=" + IncallStepInt + " >> /system/build.prop\n"))
								Toasty("已设置为您的通话音量的步骤：" + IncallStepInt);
							else
								Toasty("错误：操作失败。");
						}
					});
					alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							//nothing
						}
					});
					alertbox.show();				
				}
				else
				{
					Toasty("哎呀，请输入6和100之间的数字");
				}
			}
        });
        IncallStep_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
	       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
	       		alertbox.setMessage("这将允许您定义编辑你的build.prop “在通话过程中（按音量向上/向下从一端规模得到其他你有多少次） ，数量有量的步骤。" +
	       				"\n这将提高你在电话通话音量，但会给你的能微调到自己喜欢的音量。");               
	       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
	       			public void onClick(DialogInterface arg0, int arg1) { 		      			
	       			}
	       		});
	       		alertbox.show();
	       	}
		});
        RemoveIncallStep.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将在你的build.prop “删除任何预定义的音量参数（详情参见帮助） 。\n\n你确定要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {				        			
					         	// Remount first so sed can rewrite the file in place.
					         	RunAsRoot("mount -o rw,remount -t yaffs2  /dev/block/mtdblock03 /system\n");
								// sed deletes every matching line, so duplicate entries are all
								// removed. If nothing matches, sed still exits with 0 and the
								// success toast is shown.
								if(RunAsRoot("sed -i '/ro.config.vc_call_vol_steps=/d' system/build.prop\n"))
									Toasty("All instances of 'ro.config.vc_call_vol_steps=' have been removed");
								else
									Toasty("错误：操作失败。");
							}
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        RemoveIncallStep_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("这将删除从您的build.prop定义音量配置任何实例' ro.config.vc_call_vol_steps =' 。删除这一行，将导致您的设备恢复到默认的配置。");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        PatchAudioEffects.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("This patch has ONLY been tested on the International HTC One X. This will patch your 'audio_effects.conf' file and could potentially cause your phone to 'bootloop'." +
		        			"\nAre you sure you want to continue?");                 
			    	alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
			        			 // The temporary file below is opened inside Volume+, so that
			        			 // directory must exist first. This call also creates Backups.
			        			 FolderCheck();
			        			 //copying the file from res to sdcard
			        		      InputStream myInput = getBaseContext().getResources().openRawResource(R.raw.audioeffects);
			        		 
			        		      // Temporary file on the sdcard
			        		      String outFileName = Environment.getExternalStorageDirectory() + "/Volume+/audioeffectTEMP";
			        		 
			        		      // Open the temporary file as the output stream
			        		      OutputStream myOutput;
								try {
									// Opening the stream creates the temporary file or truncates
									// an existing one. If the file cannot be opened, the
									// FileNotFoundException handler toasts and returns before any
									// root command runs.
									myOutput = new FileOutputStream(outFileName);
									// transfer bytes from the inputfile to the outputfile
				        		      byte[] buffer = new byte[1024];
				        		      int length;
				        		      // read returns -1 at the end of the stream, which ends the
				        		      // loop. Each write passes only the length actually read, so
				        		      // a short final chunk is copied exactly.
				        		      while ((length = myInput.read(buffer)) > 0)
				        		      {
				        		        myOutput.write(buffer, 0, length);
				        		      }
				        		       
				        		      // Close the streams
				        		      myOutput.flush();
				        		      myOutput.close();
				        		      myInput.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Toasty("错误：操作失败。");
									// Returning here skips the remount and the mv, so a partly
									// written temporary file never reaches /system.
									return;
								} catch (IOException e) {
									e.printStackTrace();
									Toasty("错误：操作失败。");
									return;
								}	
			        		      
			        		      //move file to system using root
			        		      RunAsRoot("mount -o rw,remount -t yaffs2  /dev/block/mtdblock03 /system\n");
			        		      // mv puts the bundled raw resource in place of
			        		      // audio_effects.conf and takes the temporary file off external
			        		      // storage. No backup is made here; the separate backup button
			        		      // does that.
			        		      if(RunAsRoot("mv /sdcard/Volume+/audioeffectTEMP /system/etc/audio_effects.conf\n"))
			        		    	  Toasty("File has been written to 'system/etc/audio_effects.conf");
			        		      else
			        		    	  Toasty("错误：操作失败。");
							}
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
        PatchAudioEffects_help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
       		AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
       		alertbox.setMessage("这将修补您的system/ ETC / audio_effects.conf '文件。这不应该是为广大用户所必需的，但如果你的设备不响应音量+ ，那么这可能得到的东西为你工作。" +
       				"\n警告：这个文件修补一些设备可能会导致一个bootloop ，你必须知道如何手动恢复您的设备。");               
       		alertbox.setPositiveButton("确定！", new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface arg0, int arg1) { 		      			
       			}
       		});
       		alertbox.show();
       	}
        });
        Reboot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        AlertDialog.Builder alertbox = new AlertDialog.Builder(RootTools.this);
		        	alertbox.setMessage("这将重新启动您的设备。\n你确定你要继续吗？");                 
			    	alertbox.setPositiveButton("是", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface arg0, int arg1) {
			        			// Both commands are issued unconditionally and their results are
			        			// ignored. busybox reboot is a second attempt for systems where
			        			// plain reboot does not work.
			        			RunAsRoot("reboot\n");
			        			RunAsRoot("busybox reboot\n");
			        		}
			    	});
		    	alertbox.setNegativeButton("否", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface arg0, int arg1) {
		        			//nothing
		        		}
			        });
			        alertbox.show();
			}
        });
    }
    /**
     * Ends this activity through finish().
     */
    public void KillActivity(){
    	finish();
    }
    /**
     * Shows a short toast tied to this activity. Callers pass the final message text.
     */
    public void Toasty(String string){
    	Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    /** Runs the command as root; true when su ran it and it ended with status 0. */
    public boolean RunAsRoot(String command){
		try {
			// A new su process is started for every call, so nothing set in one shell, such as a
			// changed directory, carries over to the next call.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The command string must end with a newline so the shell runs it before the exit line
			// that follows.
			os.writeBytes(command);
			os.flush();
			// end the root shell so waitFor() returns; its status is that of the command
			os.writeBytes("exit\n");
			os.flush();
			// Blocks the caller until the shell exits. Every caller here runs inside a click or
			// dialog callback on the main thread.
			int status = process.waitFor();
			// The process has already exited by this point, so destroy only releases its
			// resources.
			process.destroy();
			return status == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException, for example when su cannot be executed, or after an
		// interrupt. Callers treat both as failure.
		return false;
    }
    /**
     * Creates Volume+ and then Backups under external storage. The order matters because mkdir
     * creates a single level. mkdir results are ignored, so a failure shows up later when a write
     * or copy into the folder fails.
     */
    public void FolderCheck(){
    	File volumePlus = new File(Environment.getExternalStorageDirectory() + "/Volume+");
        File backups = new File(Environment.getExternalStorageDirectory() + "/Volume+/Backups");
        // A regular file with the same name fails isDirectory, and mkdir cannot replace it, so the
        // folder stays missing.
        if (!volumePlus.exists() || !volumePlus.isDirectory()) 
        {
            volumePlus.mkdir();
        }
        if (!backups.exists() || !backups.isDirectory()) 
        {
            backups.mkdir();
        }
    }
    /**
     * Resolves the name under Volume+/Backups. For example, "build.prop" checks <external
     * storage>/Volume+/Backups/build.prop. exists() is also true when a directory has that name.
     */
    public boolean FileCheck(String Path){ 
        File file = new File(Environment.getExternalStorageDirectory() + "/Volume+/Backups/" + Path);
        return file.exists();
    }
}
