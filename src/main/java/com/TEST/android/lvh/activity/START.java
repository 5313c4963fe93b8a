/*
 * Routes each launch of the app: a per-version first-run flag in private preferences decides
 * whether to wipe local app data and show two dialogs, or to open Manager and close straight away.
 * On a first run, every entry in the app's data directory except "lib" is removed through the
 * recursive deleteDir. The flag is then committed as false, and the welcome dialog's button opens
 * Manager and finishes. A second dialog, created right after the welcome dialog, can open a web
 * page. ShowSoundSettingsHint offers a shortcut to the system sound settings on newer Android
 * versions.
 */
package com.TEST.android.lvh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public class START extends Activity {
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    // The key embeds a version string, so a different key makes every install treat its next
	    // launch as a first run; an absent key defaults to true.
	    boolean firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("firstrun1.9.0.5", true);
	    if (firstrun) {
	    	File cache = getCacheDir();
	    	// The cache directory's parent is the app's private data directory, so the loop below
	    	// walks all of its top-level entries.
	    	File appDir = new File(cache.getParent());
	    	if (appDir.exists()) {
	    	    String[] children = appDir.list();
	    	    for (String s : children) {
	    	        if (!s.equals("lib")) {
	    	            deleteDir(new File(appDir, s));
	    	        }
	    	    }
	    	}

	    // Written after the wipe so the false flag is not itself deleted; commit() writes
	    // synchronously before the dialogs appear.
	    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("firstrun1.9.0.5", false).commit();
	    	
	    AlertDialog.Builder alertbox11 = new AlertDialog.Builder(this); 
		StringBuffer msg3 = new StringBuffer();
		msg3.append("欢迎音量增强v1.9.0.5 ！\n\n更新内容:\n");
		msg3.append("新增简单增强\n");
		msg3.append(" - 提升量不均衡，需要存在\n");
	    msg3.append("低音增强和回声/延时固定为大多数！\n");
	    msg3.append("新的root“工具”菜单\n");
	    msg3.append(" - 各种选项，补丁，修复，等！\n");
	    msg3.append("\n*尚未完全在Android 4.1（果冻豆）实现功能\n");
	    msg3.append("\n请评价些程序，如不能正常工作，我尽我所能做到尽快修复！\n\n谢谢！\ndev_user");
		alertbox11.setMessage(msg3);
		alertbox11.setPositiveButton("听起来不错！", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
				Intent a = new Intent(START.this, Manager.class);
				startActivity(a);
				Exit();
	        }
	    });
		alertbox11.show();

		// Shown immediately after the welcome dialog, so this one appears on top; the welcome
		// button that leaves for Manager is reachable only after this dialog is dismissed.
		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this); 
		StringBuffer msg1 = new StringBuffer();
		msg1.append("　如果你目前使用功率放大，你会发现音量增强不能正常运行\n　　\n　　简单的补救方法,可以用gtd直接控制音量功率放大内。\n　　\n　　单击“修复”按钮查看提示！");
		alertbox1.setMessage(msg1);
		alertbox1.setPositiveButton("查看修复！", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
				LaunchSite();
	        }
	    });
		// Only dismisses this dialog, leaving the welcome dialog underneath.
		alertbox1.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
				//nothing
	        }
	    });
		alertbox1.show();
	    } else {        
	        // Later launches skip the dialogs, open Manager and finish, so pressing back does not
	        // return here.
	        Intent a = new Intent(this, Manager.class);
			startActivity(a);
			Exit();
	    }
	}
	
	/**
	 * Deletes depth-first because a directory's delete() fails unless it is empty; the first child
	 * that cannot be removed makes it return false, leaving the remaining entries. Example: dir
	 * holding a.txt and sub/b.txt removes b.txt, then sub and a.txt in list() order, and finally
	 * dir. A plain file skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}
	
	public void Exit() {
		finish();
	}
	
	public void ShowSoundSettingsHint() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this); 
			StringBuffer msg1 = new StringBuffer();
			msg1.append("** Ignore everything written here if you are running a CyanogenMod ROM! **\n\n");
			msg1.append("It looks like you're running Ice Cream Sandwich so you may need to perform additional steps to get Volume+ working. \n");
			msg1.append("Click on the 'Go to Settings' button below, click on 'Music Effects' and tick 'Volume+'\n\n");
			msg1.append("If there is no 'Music Effects' option, don't worry, it's not essential!\n");
			alertbox1.setMessage(msg1);
			alertbox1.setPositiveButton("进入设置", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) 
		        {
					Intent a = new Intent(START.this, Manager.class);
					startActivity(a);
					// The clicked button's id is passed through as the request code.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS), which);
					Exit();
		        }
		    });
			alertbox1.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	Intent a = new Intent(START.this, Manager.class);
					startActivity(a);
					Exit();
		        }
		    });
			alertbox1.show();
		} else {        
			// Unlike the dialog paths, this branch does not call Exit, so this activity stays open
			// behind Manager.
			Intent a = new Intent(this, Manager.class);
			startActivity(a);
		}
	}
	
    public void LaunchSite () {
        // Any app that handles the VIEW action for this URI is started, typically a browser.
        Intent intent = new Intent ("android.intent.action.VIEW", Uri.parse("http://volume-tips.example/?page_id=571"));
        startActivity(intent);
    }
	
}
