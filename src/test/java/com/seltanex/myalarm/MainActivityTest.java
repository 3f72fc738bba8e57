/*
 * Robolectric tests that drive MainActivity through its own buttons, with animation frames paused
 * and the main looper stepped by hand. They cover presets and custom time, starting and stopping
 * the countdown, the alarm at zero, call interception, the settings round trip and exiting with
 * back twice. JUnit makes a new instance per test, so each test gets a fresh activity from the
 * field initializers. Helpers read state through Robolectric shadows, and through reflection where
 * the view offers no getter.
 */
package com.seltanex.myalarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltanex.utils.SharedPreferencesUtil;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.EndCallCounter.class)
public class MainActivityTest {
	/** Robolectric's telecom service ends no call; this one counts endCall(). */
	@Implements(TelecomManager.class)
	public static class EndCallCounter extends ShadowTelecomManager {
		/**
		 * Static so the receiver's call reaches it; a test that reads it must reset it first,
		 * because it carries over from earlier tests.
		 */
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	{
		// Animation frames would otherwise move the clock on while the countdown keeps animating.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Declared after the initializer block, so the choreographer is already paused when create,
	 * start, resume and visible run here.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity main = controller.get();

	/** Lets the given seconds pass, at least one step so that a frame draws and clicks land. */
	static void idle(int seconds) {
		// Each step idles 100 ms, so idle(3) runs 30 steps and idle(0) still runs one; stepping in
		// tenths lets each one-second tick fire in turn instead of all at once.
		for (int tenth = 0; tenth == 0 || tenth < seconds * 10; tenth++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static int backgroundOf(View view) {
		// Gives the drawable resource the background was inflated from, such as R.drawable.on or
		// off, so tests can compare ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static int circleColour(MainActivity main) throws Exception {
		// The ring colour has no getter, so the private field is read by reflection; its name must
		// match the progress-bar class on the test classpath.
		java.lang.reflect.Field field = main.circle.getClass().getDeclaredField("backgroundColor");
		field.setAccessible(true);
		return field.getInt(main.circle);
	}

	String timeLeft() {
		return ((TextView) main.findViewById(R.id.time_left)).getText().toString();
	}

	boolean receiverRegistered() {
		// True while any receiver for phone-state broadcasts is registered, which is how tests
		// tell interception on from off.
		return shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	void customTime(String text) {
		// Clicks button_one, then button_four to raise the custom-time dialog, types the text and
		// confirms; idle(0) lets posted work and toasts run.
		main.findViewById(R.id.button_one).performClick();
		main.findViewById(R.id.button_four).performClick();
		main.editText.setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void opensOnStoredPresetsAndThemeColour() throws Exception {
		// With nothing stored yet, the presets read 15, 30 and 45 minutes, the clock shows the
		// first one, and theme 0 colours the ring red.
		assertEquals("15分钟", main.timeButton1.getText().toString());
		assertEquals("30分钟", main.timeButton2.getText().toString());
		assertEquals("45分钟", main.timeButton3.getText().toString());
		assertEquals("15:00", timeLeft());
		assertEquals(Color.RED, circleColour(main));
	}

	@Test
	public void presetSetsTimeAndStopsCountdown() {
		// Picking a preset while running must stop the countdown: three seconds later the clock
		// still reads the full 30:00, the button is off, and the wake lock and receiver are gone.
		main.okbutton.performClick();
		main.findViewById(R.id.button_two).performClick();
		idle(3);
		assertEquals("30:00", timeLeft());
		assertEquals(R.drawable.off, backgroundOf(main.okbutton));
		assertFalse(main.mWakeLock.isHeld());
		assertFalse(receiverRegistered());
		// Restarting counts from the new preset, so one second later 30:00 becomes 29:59.
		main.okbutton.performClick();
		idle(1);
		assertEquals("29:59", timeLeft());
	}

	@Test
	public void customTimeTakesDigitsOnly() {
		// Empty and non-digit input each fail with their own toast and leave the 15:00 default; a
		// valid 20 relabels diyButton and sets 20:00.
		customTime("");
		assertEquals("自定义失败，未输入数字", ShadowToast.getTextOfLatestToast());
		customTime("2a");
		assertEquals("自定义失败，输入的不是数字", ShadowToast.getTextOfLatestToast());
		assertEquals("15:00", timeLeft());
		customTime("20");
		assertEquals("20分钟", main.diyButton.getText().toString());
		assertEquals("20:00", timeLeft());
		main.okbutton.performClick();
		idle(1);
		assertEquals("19:59", timeLeft());
	}

	@Test
	public void startCountsDownHoldingWakeLockAndInterception() {
		main.okbutton.performClick();
		assertEquals(R.drawable.on, backgroundOf(main.okbutton));
		assertTrue(main.mWakeLock.isHeld());
		assertTrue(receiverRegistered());
		assertEquals("电话拦截打开", ShadowToast.getTextOfLatestToast());
		idle(1);
		assertEquals("14:59", timeLeft());
		idle(1);
		// Two seconds into 900 (15 minutes) gives progress 898/900, about 0.998, checked within
		// 0.01.
		assertEquals(898 / 900f, main.circle.getProgress(), 0.01);
		// Stop, then start again: the restart counts from the full 15 minutes rather than 14:58,
		// so one second later it reads 14:59.
		main.okbutton.performClick();
		main.okbutton.performClick();
		idle(1);
		assertEquals("14:59", timeLeft());
	}

	@Test
	public void alarmAtZeroShakesVibratesAndRings() {
		// A one-minute timer reaches 00:00 after 60 seconds. The alarm then animates the button,
		// vibrates with the pattern repeating from index 2 (500 off, 2500 on, 500 off), and loops
		// ring1 without end (loop -1).
		customTime("1");
		main.okbutton.performClick();
		idle(60);
		assertEquals("00:00", timeLeft());
		assertNotNull(main.okbutton.getAnimation());
		assertArrayEquals(new long[] {50, 2500, 500, 2500, 500}, shadowOf(main.vibrator).getPattern());
		assertEquals(2, shadowOf(main.vibrator).getRepeat());
		assertEquals(-1, shadowOf(main.soundPool).getResourcePlaybacks(R.raw.ring1).get(0).loop);
	}

	@Test
	public void stopEndsAlarmAndReleasesEverything() {
		customTime("1");
		main.okbutton.performClick();
		idle(60);
		// A click during the alarm stops it: button off with no animation, vibration cancelled,
		// the ring back to full progress 1, receiver and wake lock released.
		main.okbutton.performClick();
		idle(2);
		assertEquals(R.drawable.off, backgroundOf(main.okbutton));
		assertNull(main.okbutton.getAnimation());
		assertTrue(shadowOf(main.vibrator).isCancelled());
		assertEquals(1f, main.circle.getProgress(), 0f);
		assertFalse(receiverRegistered());
		assertFalse(main.mWakeLock.isHeld());
	}

	@Test
	public void silentWhenSwitchedOff() {
		// With all three switches off, starting shows no toast, since the toast only announces
		// interception, and registers no receiver; reaching zero neither vibrates nor plays ring1.
		SharedPreferencesUtil.putBoolean("intercept", false);
		SharedPreferencesUtil.putBoolean("ring", false);
		SharedPreferencesUtil.putBoolean("vibrator", false);
		customTime("1");
		main.okbutton.performClick();
		assertNull(ShadowToast.getLatestToast());
		assertFalse(receiverRegistered());
		idle(60);
		assertEquals("00:00", timeLeft());
		assertFalse(shadowOf(main.vibrator).isVibrating());
		assertTrue(shadowOf(main.soundPool).getResourcePlaybacks(R.raw.ring1).isEmpty());
	}

	@Test
	public void interceptionEndsOnlyRingingCalls() {
		EndCallCounter.ended = 0;
		main.okbutton.performClick();
		// The same intent is reused; the second putExtra replaces EXTRA_STATE, so that broadcast
		// carries only RINGING. Broadcasts are delivered on the main looper, hence idle(0) before
		// each count check.
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		main.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		idle(0);
		assertEquals(0, EndCallCounter.ended);
		main.sendBroadcast(call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle(0);
		assertEquals(1, EndCallCounter.ended);
	}

	@Test
	public void settingsOpenAndReturnReloads() throws Exception {
		// The handle starts MoreActivity, which is built from the recorded intent. It sets the
		// first preset to 20 and picks theme1, and then pause followed by resume makes
		// MainActivity reload the presets, the time and the colour, which is green for theme1.
		main.handle.performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), settings.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, settings).setup().get();
		more.time0Text.setText("20");
		more.findViewById(R.id.theme1).performClick();
		more.findViewById(R.id.back_btn).performClick();
		controller.pause().resume();
		assertEquals("20分钟", main.timeButton1.getText().toString());
		assertEquals("20:00", timeLeft());
		assertEquals(20, main.time);
		assertEquals(Color.GREEN, circleColour(main));
	}

	@Test
	public void backTwiceExits() {
		// The first back press only shows a toast and does not finish the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second press calls System.exit(0), so this manager throws on checkExit to turn the
		// exit into a catchable exception carrying the status; checkPermission allows everything,
		// so installing and removing the manager succeed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		// Finishing is already true even though the exit threw, so finish() runs before the exit
		// call.
		assertTrue(main.isFinishing());
	}
}
