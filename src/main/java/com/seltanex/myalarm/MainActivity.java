/*
 * Runs a nap countdown. A preset or custom number of minutes becomes a pool of seconds, and a
 * Handler counts it down once a second, updating the text and the circular progress bar. At zero
 * the button shakes, and vibration and a looping sound start if their settings allow. The
 * start/stop button flips the shared state flag through switchChange, and both the tick Runnable
 * and the preset listener read that flag. Settings come from the "setting" preference store and
 * are read again on every resume.
 */
package com.seltanex.myalarm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seltanex.utils.SharedPreferencesUtil;
import com.seltanex.utils.ToolUtils;
import com.makeramen.segmented.SegmentedRadioGroup;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	SegmentedRadioGroup segmentText;

	RadioButton timeButton1;
	RadioButton timeButton2;
	RadioButton timeButton3;
	RadioButton diyButton;
	HoloCircularProgressBar circle;
	Button handle;
	Button okbutton;
	/**
	 * Stays true after the count reaches zero and the alarm rings, so the next button press goes
	 * through the stop path that silences it.
	 */
	boolean state = false;//是否正在倒计时

	int theme;//主题

	TextView timeLeft;
	EditText editText;

	String message;

	Vibrator vibrator;//震动
	SoundPool soundPool;//声音

	PowerManager.WakeLock mWakeLock;//深度睡眠唤醒控制器
	
	/**
	 * Holds the seconds left. It is set to time * 60 on each start, so 15 minutes gives 900.
	 */
	int timeCount;//倒计时时间池

	int time0;//用户设置时间1
	int time1;//用户设置时间2
	int time2;//用户设置时间3
	/**
	 * Minutes used by the next start. initSetting leaves it alone while state is true.
	 */
	int time;//选择的时间
	/**
	 * Remembers whether telInternal was registered on this start, so the stop path unregisters it
	 * only in that case. unregisterReceiver throws IllegalArgumentException for a receiver that is
	 * not registered.
	 */
	boolean isIntercept;//是否开启电话拦截
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		initSetting();
		// Starts on the first preset's minutes. onResume follows onCreate and runs initSetting
		// again, which takes time from whichever segment is checked.
		time = time0;

		telInternal = new TelInternal();
		
		// 初始化振动对象
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off, so the one-second Handler
		// ticks keep arriving. switchChange hands it to the ToolUtils acquire and release helpers.
		mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "myalarm:countdown");
	}

	/** 初始化视图控件 */
	private void initView() {
		// 时间选择按钮：SegmentedRadioGroup自定义按钮
		segmentText = findViewById(R.id.segment_text);
		segmentText.setOnCheckedChangeListener(this);
		
		//最底部触发按钮
		okbutton = findViewById(R.id.button);
		okbutton.setOnClickListener(this);
		
		//自定义的圆形进度条
		circle = findViewById(R.id.circle);
		// 设置初始背景颜色
		circle.setProgressColor(Color.GRAY);

		diyButton = findViewById(R.id.button_four);
		timeButton1 = findViewById(R.id.button_one);
		timeButton2 = findViewById(R.id.button_two);
		timeButton3 = findViewById(R.id.button_three);

		timeLeft = findViewById(R.id.time_left);
		
		handle = findViewById(R.id.handle);
		handle.setOnClickListener(this);
	}

	/**初始化设置，读取用户上次的设置*/
	private void initSetting(){
		// 初始化数据
		SharedPreferencesUtil.init(this, "setting");
		theme = SharedPreferencesUtil.getInt("theme");
		// The keys are "time1" to "time3" while the fields are time0 to time2. The defaults of 15,
		// 30 and 45 minutes apply until the settings screen saves values.
		time0 = SharedPreferencesUtil.getInt("time1", 15);
		time1 = SharedPreferencesUtil.getInt("time2", 30);
		time2 = SharedPreferencesUtil.getInt("time3", 45);
		// The selected preset follows its stored value; a running countdown keeps its time.
		int checkedId = segmentText.getCheckedRadioButtonId();
		if (!state) {
			if (checkedId == R.id.button_one) time = time0;
			else if (checkedId == R.id.button_two) time = time1;
			else if (checkedId == R.id.button_three) time = time2;
		}
		
		//开机显示时间
		timeLeft.setText(time + ":00");

		timeButton1.setText(time0 + "分钟");
		timeButton2.setText(time1 + "分钟");
		timeButton3.setText(time2 + "分钟");

		setTheme(this.theme);
		// 初始化主题
		switch (SharedPreferencesUtil.getInt("theme")) {
		case 0:
			if(state)
			okbutton.setBackgroundResource(R.drawable.on);
			circle.setProgressBackgroundColor(Color.RED);
			break;
		case 1:
			if(state)
			okbutton.setBackgroundResource(R.drawable.on1);
			circle.setProgressBackgroundColor(Color.GREEN);
			break;
		case 2:
			if(state)
			okbutton.setBackgroundResource(R.drawable.on2);
			circle.setProgressBackgroundColor(getResources().getColor(
					R.color.purple));
			break;
		}
	}
	//选择时间后按钮恢复关闭，时间改变
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A running countdown or alarm goes through the stop path, which also clears state.
		if (state) switchChange();
		state = false;
		okbutton.setBackgroundResource(R.drawable.off);
		if (checkedId == R.id.button_one) {
			time = time0;
			timeLeft.setText(time0 + ":00");
		} else if (checkedId == R.id.button_two) {
			time = time1;
			timeLeft.setText(time1 + ":00");
		} else if (checkedId == R.id.button_three) {
			time = time2;
			timeLeft.setText(time2 + ":00");
		} else if (checkedId == R.id.button_four) {
			// The custom segment only opens the dialog. time and the display keep their previous
			// values until the dialog accepts a number.
			diyTime();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			switchChange();
			break;
		case R.id.handle:
			Intent intent = new Intent(MainActivity.this, MoreActivity.class);
			startActivity(intent);
			break;
		}
	}
	/** 按钮点击 **/
	private void switchChange() {
		// This path also silences a ringing alarm. It cancels vibration and sound if their
		// settings are on, and refills the ring to full over one second.
		if (state) {//关闭按钮
			okbutton.setBackgroundResource(R.drawable.off);
			okbutton.clearAnimation();
			//震动取消
			if (SharedPreferencesUtil.getBoolean("vibrator")) {
				vibrator.cancel();
			}
			//铃声停止
			if (SharedPreferencesUtil.getBoolean("ring")) {
				soundPool.stop(1);
			}
			//圆形进度条取消
			animate(circle, null, 1, 1000);
			//注销点话拦截，释放锁
			if(isIntercept){
			unregisterReceiver(telInternal);
			}
			ToolUtils.releaseWakeLock(getApplicationContext(), mWakeLock);
		} else {//开启按钮
			// A theme outside 0 to 2 leaves the button image as it was.
			switch (theme) {
			case 0:
				okbutton.setBackgroundResource(R.drawable.on);
				break;
			case 1:
				okbutton.setBackgroundResource(R.drawable.on1);
				break;
			case 2:
				okbutton.setBackgroundResource(R.drawable.on2);
				break;
			}
			//进行倒计时程序
			timeCount = time * 60;
			//申请锁，防止深度睡眠时线程被搁置
			ToolUtils.acquireWakeLock(getApplicationContext(), mWakeLock);
			// Removing any queued run before posting leaves exactly one tick chain. The first tick
			// runs almost at once and already takes one second off, so 15 minutes shows 14:59
			// straight away.
			handler.removeCallbacks(runnable);
			handler.post(runnable);
			//开启电话拦截
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			mFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // Interception counts as on when the preference has never been written.
            if(SharedPreferencesUtil.getBoolean("intercept",true)){
            	isIntercept = true;
    		    registerReceiver(telInternal, mFilter);
    		    showToast("电话拦截打开");
            }else{
            	isIntercept = false;
            }
			//设置开启铃声
			if (soundPool != null) soundPool.release();
			soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
			soundPool.load(this, R.raw.ring1, 1);
		}
		// Flipping last means both branches above see the old value. The posted runnable runs
		// later on the same main thread, so it already sees true.
		state = !state;
	}
	//自定义倒计时间
	private void diyTime(){
		editText = new EditText(this);
		// 获取输入框对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("自定义时间(/分钟)");
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String textString = editText.getText().toString();
				if (textString.length() == 0) {
					showToast("自定义失败，未输入数字");
				} else {
					// A match means one to seven digits, so time * 60 still fits an int. On rejected
					// input, time keeps its previous value.
					Pattern p = Pattern.compile("[0-9]{1,7}");
					Matcher m = p.matcher(textString);
					if (m.matches()) {
						diyButton.setText(textString + "分钟");
						timeLeft.setText(textString + ":00");
						// For example, "90" sets time to 90 and shows 90:00. "0" also matches, and
						// the next start then goes to the alarm on the first tick.
						time = Integer.parseInt(textString);
					} else {
						showToast("自定义失败，输入的不是数字");
					}
				}
			}
		});
		builder.setCancelable(false);// 返回键，不会将对话框关闭
		builder.show();
	}
	//逗比toast
	private void showToast(String showText) {
		Toast.makeText(MainActivity.this, showText, Toast.LENGTH_SHORT).show();
	}
	//倒计时结束时进行的程序
	private void shake() {
		animate(circle, null, 0, 1000);
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		//振动
		okbutton.startAnimation(shake);
		if (SharedPreferencesUtil.getBoolean("vibrator", true)) {
			long[] pattern = { 50, 2500, 500, 2500, 500 }; // 停止 开启 停止 开启 停止
			vibrator.vibrate(pattern, 2); // 从下标2处开始循环
		}
		//铃声
		if (SharedPreferencesUtil.getBoolean("ring", true)) {
			soundPool.play(1, 1, 1, 0, -1, 1);
		}
	}

	//设置当时间为0、1、2、3、4，显示为00、01、02、03、04
	private String formatTime(int i) {
		// Pads a single digit: 7 gives "07" and 42 gives "42". Values of 100 or more, such as
		// minutes from a long custom time, print every digit, as in 125.
		String s = "";
		if (i < 10)
			s = "0" + i;
		else
			s = i + "";
		return s;
	}
	
	//倒计时循环
	Handler handler = new Handler();
	/**
	 * Each run takes one second off the pool. Above zero it shows mm:ss, animates the ring to the
	 * fraction left and posts itself again 1000 ms later. At zero or below it does not repost, so
	 * the chain ends and shake runs once. If state is already false it does nothing, which is how
	 * stopping ends the chain.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (state) {
				timeCount--;
				if (timeCount > 0) {// 正常的time--
					timeLeft.setText(formatTime(timeCount / 60) + ":"
							+ formatTime(timeCount % 60));
					// 绘制圆形
					animate(circle, null, (float) timeCount / time / 60F, 1000);
					System.out.println("timecount:" + timeCount + "time:"
							+ time * 60F + "!->" + (float) timeCount / time / 60F);
					handler.postDelayed(this, 1000);
				} else {// timecount=0
					timeLeft.setText("00:00");
					shake();
				}
			}
		}
	};

	// 中间返回键
	private int backCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats from a held key. Returning true consumes the
		// press, so the default back handling, which would finish the activity, does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitByCount();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听返回键以按钮点击量来判断是否退出程序
	 */
	public void exitByCount() {
		// A second press within about two seconds finishes the activity and ends the process.
		// Otherwise a thread resets backCount after 2000 ms, so a later press starts over with the
		// toast.
		backCount++;
		if (backCount >= 2) {
			finish();
			System.exit(0);
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);// 睡眠一般时间，大概2秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					backCount = 0;
				}
			}.start();
		}
	}
	//绘制圆形
	ObjectAnimator mProgressBarAnimator;
	/**
	 * ofFloat with one value animates the "progress" property from the bar's current value to
	 * progress over duration milliseconds. The update listener pushes each frame into setProgress,
	 * and the end listener pins the exact target. The marker jumps to the target at once. Every
	 * caller here passes a null extra listener, and each call replaces mProgressBarAnimator.
	 */
	private void animate(final HoloCircularProgressBar progressBar,
			final Animator.AnimatorListener listener, final float progress, final int duration) {
		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		progressBar.setMarkerProgress(progress);
		mProgressBarAnimator.start();
	}
	//拦截电话打入
	TelInternal telInternal;
	//从设置界面返回时，设置可能发生改变，重新获取设置
	@Override
	protected void onResume() {
		initSetting();
		super.onResume();
	}
}
