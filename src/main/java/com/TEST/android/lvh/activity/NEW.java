/*
 * Shows a fixed, non-cancelable message dialog as soon as the activity is created, and closes the
 * activity once its single button is pressed.
 */
package com.TEST.android.lvh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

public class NEW extends Activity
{

	boolean CheckBoxPreference;
	boolean TERMS;
	Button agree;
	Button disagree;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this); 
        // With cancelling disabled, back or an outside tap cannot dismiss the dialog, so the
        // button (the only path that calls finish) is the only way out of this activity.
        alertbox.setCancelable(false);
        // Each entry ends with an explicit newline so it starts on its own line in the dialog; the
        // last append has no trailing newline.
        StringBuffer msg = new StringBuffer();
	    msg.append("更新:V1.9.0.5\n\n");
	    msg.append("-低音增强阻塞音量正常工作固定低音增强现在可以更好工作。\n");
	    msg.append("它似乎只增加某些轻微的频率和提高在一些设备稳定性,EchoDelay充了当“立体 插件”在某些装置。现在有一个注意 该-音量滑块的定制EQ固定图形错误固定\n");
	    msg.append("V1.9.0.4\n");
	    msg.append("——“非法的数字格式强制关闭 错误应该是固定\n");
	    msg.append("——添加了 PowerAMP兼容性\n");
	    msg.append("——其他\n");
	    msg.append("V1.9.0.3\n");
	    msg.append("指令审美变化\n");
	    msg.append("——有些小的修复\n");
	    msg.append("V1.9.0.2\n");
	    msg.append("低音增强和EchoDelay固定恢复 而不是滑下拉菜单中添加一个简化的体 积,提高简化版本不需要的功能和EQ乐队 应该大声和蓝牙耳机,检查已经被移除。 这些设置现在可以被改变,而不再只是活 跃的加载自定义配置文件改变");
	    alertbox.setMessage(msg);
	    alertbox.setPositiveButton("好的！", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	KillActivity();
	        } 
	        });
	    alertbox.show();
	}
	
	
    /**
     * Called from the button listener; finishing here removes the activity once the dialog has
     * been acknowledged.
     */
    public void KillActivity()
    {
    	finish();
    }
}
