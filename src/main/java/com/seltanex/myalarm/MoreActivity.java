/*
 * Settings screen that reads and writes the preference store through SharedPreferencesUtil. It
 * never calls init itself; MainActivity opens this screen, and its initSetting does call init. The
 * three switches and the theme choice are written as soon as they are tapped. The three preset
 * times are written only by save, when leaving. MainActivity reads all of them again in onResume.
 */
package com.seltanex.myalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltanex.utils.SharedPreferencesUtil;

/**
 * 设置界面
 * 
 * -设置时间 
 * -是否开启震动 
 * -是否开启响铃 
 * -是否拦截来电
 *
 */
public class MoreActivity extends Activity implements View.OnClickListener  {
	ImageView themeSelect0;
	ImageView themeSelect1;
	ImageView themeSelect2;
	RelativeLayout themeChange0;
	RelativeLayout themeChange1;
	RelativeLayout themeChange2;
	/**
	 * These map to the keys "time1" to "time3" in that order.
	 */
	EditText time0Text;
	EditText time1Text;
	EditText time2Text;
	Button vibratorButton;
	Button ringButton;
	Button interceptButton;
	Button backButton;
	RelativeLayout about;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getActionBar().hide();
		initView();
		initSetting();
	}
	//初始化控件
	private void initView() {
		themeSelect0 = findViewById(R.id.theme0_select);
		themeSelect1 = findViewById(R.id.theme1_select);
		themeSelect2 = findViewById(R.id.theme2_select);
		themeChange0 = findViewById(R.id.theme0);
		themeChange1 = findViewById(R.id.theme1);
		themeChange2 = findViewById(R.id.theme2);
		themeChange0.setOnClickListener(this);
		themeChange1.setOnClickListener(this);
		themeChange2.setOnClickListener(this);
		time0Text = findViewById(R.id.timeEdit0);
		time1Text = findViewById(R.id.timeEdit1);
		time2Text = findViewById(R.id.timeEdit2);
		backButton = findViewById(R.id.back_btn);
		interceptButton = findViewById(R.id.call_switch);
		ringButton = findViewById(R.id.ring_switch);
		vibratorButton = findViewById(R.id.vibrator_switch);
		about = findViewById(R.id.about);
		backButton.setOnClickListener(this);
		interceptButton.setOnClickListener(this);
		ringButton.setOnClickListener(this);
		vibratorButton.setOnClickListener(this);
		about.setOnClickListener(this);
	}
	//初始化设置
	private void initSetting() {
		time0Text.setText(SharedPreferencesUtil.getInt("time1", 15) + "");
		time1Text.setText(SharedPreferencesUtil.getInt("time2", 30) + "");
		time2Text.setText(SharedPreferencesUtil.getInt("time3", 45) + "");
		// Sending the stored theme through setTheme marks it and writes the same value back. A
		// value outside 0 to 2 goes to Activity.setTheme instead.
		setTheme(SharedPreferencesUtil.getInt("theme"));
		//电话拦截按钮
		if (SharedPreferencesUtil.getBoolean("intercept", true)) {
				interceptButton.setBackgroundResource(R.drawable.switch_on);
		} else 
				interceptButton.setBackgroundResource(R.drawable.switch_off);
		//铃声开关
		if (SharedPreferencesUtil.getBoolean("ring", true)) {
			ringButton.setBackgroundResource(R.drawable.switch_on);
		} 
		else ringButton.setBackgroundResource(R.drawable.switch_off);
		//震动开关
		if (SharedPreferencesUtil.getBoolean("vibrator", true)) {
			vibratorButton.setBackgroundResource(R.drawable.switch_on);
		} 
		else vibratorButton.setBackgroundResource(R.drawable.switch_off);
	}

	//主题设置
	@Override
	public void setTheme(final int theme) {
			// The numbers 0 to 2 are this app's theme choices. Each shows only its check mark and
			// stores the choice. Any other value is passed to the framework as a real theme
			// resource.
			switch (theme) {
			case 0:
				themeSelect0.setVisibility(View.VISIBLE);
				themeSelect1.setVisibility(View.INVISIBLE);
				themeSelect2.setVisibility(View.INVISIBLE);
				SharedPreferencesUtil.putInt("theme", 0);
				break;
			case 1:
				themeSelect0.setVisibility(View.INVISIBLE);
				themeSelect1.setVisibility(View.VISIBLE);
				themeSelect2.setVisibility(View.INVISIBLE);
				SharedPreferencesUtil.putInt("theme", 1);
				break;
			case 2:
				themeSelect0.setVisibility(View.INVISIBLE);
				themeSelect1.setVisibility(View.INVISIBLE);
				themeSelect2.setVisibility(View.VISIBLE);
				SharedPreferencesUtil.putInt("theme", 2);
				break;
			default:
				super.setTheme(theme);
			}
	}
	//onClickListener方法
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			save();
			break;
		case R.id.call_switch:
			interceptChange();
			break;
			case R.id.ring_switch:
				ringChange();
				break;
			case R.id.vibrator_switch:
				vibratorChange();
				break;
			case R.id.theme0:
				setTheme(0);
				break;
			case R.id.theme1:
				setTheme(1);
				break;
			case R.id.theme2:
				setTheme(2);
				break;
			case R.id.about:
				about();
				break;
		}
	}
	//保存设置
	private void save() {		
		try {
			// Keys are written in order. Any int that parseInt accepts is stored, including 0 or
			// negatives. Blank or non-numeric text throws, and the screen stays open with a toast.
			// Keys written before the failing field keep their new values: "20", "x", "40" stores
			// 20 under "time1" and leaves "time2" and "time3" as they were.
			SharedPreferencesUtil.putInt("time1", Integer.parseInt(time0Text.getText().toString().trim()));
			SharedPreferencesUtil.putInt("time2", Integer.parseInt(time1Text.getText().toString().trim()));
			SharedPreferencesUtil.putInt("time3", Integer.parseInt(time2Text.getText().toString().trim()));
		} catch (Exception e) {
			Toast.makeText(this, "时间必须为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		finish();
	}
	//关于窗口
	private void about(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
		builder.setTitle("关于");
		builder.setMessage("午睡闹钟 版本：1.1\n版本说明：\n1.如果打开了360等内存清理APP，请将午睡闹钟加入白名单\n2.电话拦截功能部分手机可能会失效\n作者：Alex Chen\n个人主页：www.author-site.example\n邮箱：admin@author-site.example\nQQ：123456789\n欢迎提出建议和交流。\n");
		// A null listener makes the button just dismiss. With setCancelable(false), that button is
		// the only way to close the dialog.
		builder.setPositiveButton("确定", null);
		builder.setCancelable(false);
		builder.show();
	}
	//电话拦截开关
	private void interceptChange(){
		// Reads the stored flag and writes its opposite along with the matching switch image. The
		// ring and vibration toggles work the same way.
		if (!SharedPreferencesUtil.getBoolean("intercept")) {
				interceptButton
						.setBackgroundResource(R.drawable.switch_on);
				SharedPreferencesUtil.putBoolean("intercept", true);
		} 
		else{
				interceptButton
						.setBackgroundResource(R.drawable.switch_off);
				SharedPreferencesUtil.putBoolean("intercept", false);
		}
	}
	//铃声开关
	private void ringChange(){
		if (!SharedPreferencesUtil.getBoolean("ring")) {
				ringButton.setBackgroundResource(R.drawable.switch_on);
				SharedPreferencesUtil.putBoolean("ring", true);
		} else {
				ringButton.setBackgroundResource(R.drawable.switch_off);
				SharedPreferencesUtil.putBoolean("ring", false);
		}
	}
	//震动开关
	private void vibratorChange(){
		if (!SharedPreferencesUtil.getBoolean("vibrator")) {
				vibratorButton
						.setBackgroundResource(R.drawable.switch_on);
				SharedPreferencesUtil.putBoolean("vibrator", true);
		} else {
				vibratorButton
						.setBackgroundResource(R.drawable.switch_off);
				SharedPreferencesUtil.putBoolean("vibrator", false);
		}
	}

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes the screen even when save rejects the times. Invalid
		// entries are dropped after the toast, whereas the on-screen back button keeps the screen
		// open.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			save();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
