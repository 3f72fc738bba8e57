/*
 * Robolectric tests for the settings screen, reached the way the user reaches it. Each test builds
 * MainActivity, clicks its handle and builds MoreActivity from the intent MainActivity started.
 * Field initializers run in textual order, so main exists before openSettings uses it. The setting
 * field reads the preference file that the assertions check after saving.
 */
package com.seltanex.myalarm;

import static com.seltanex.myalarm.MainActivityTest.backgroundOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	final ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity main = mainController.get();
	final MoreActivity more = openSettings();
	final SharedPreferences setting = main.getSharedPreferences("setting", Context.MODE_PRIVATE);

	MoreActivity openSettings() {
		main.findViewById(R.id.handle).performClick();
		return Robolectric.buildActivity(MoreActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void backButtonSavesPresets() {
		assertEquals("15", more.time0Text.getText().toString());
		assertEquals("30", more.time1Text.getText().toString());
		assertEquals("45", more.time2Text.getText().toString());
		// Spaces around 35 are trimmed before parsing; the second field saves under time2, so keys
		// count from 1 while the fields count from 0.
		more.time1Text.setText(" 35 ");
		more.findViewById(R.id.back_btn).performClick();
		assertTrue(more.isFinishing());
		assertEquals(35, setting.getInt("time2", 0));
	}

	@Test
	public void nonNumericPresetStaysOnBackButtonAndLeavesOnBackKey() {
		// Saving stops at the first non-numeric field: time1 is already written as 20, time3 never
		// is, a toast shows and the screen stays open; the back key still leaves.
		more.time0Text.setText("20");
		more.time1Text.setText("abc");
		more.findViewById(R.id.back_btn).performClick();
		assertEquals("时间必须为数字", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());
		assertEquals(20, setting.getInt("time1", 0));
		assertFalse(setting.contains("time3"));
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(more.isFinishing());
	}

	@Test
	public void switchesStartOnAndEachTapFlipsFlagAndImage() {
		String[] keys = {"intercept", "ring", "vibrator"};
		Button[] switches = {more.interceptButton, more.ringButton, more.vibratorButton};
		for (int i = 0; i < keys.length; i++) {
			// Each switch starts on because unset keys read as true. A tap writes false and shows
			// switch_off, and a second tap writes true again; the opposite default in each
			// getBoolean proves the value was stored.
			assertEquals(R.drawable.switch_on, backgroundOf(switches[i]));
			switches[i].performClick();
			assertEquals(R.drawable.switch_off, backgroundOf(switches[i]));
			assertFalse(setting.getBoolean(keys[i], true));
			switches[i].performClick();
			assertEquals(R.drawable.switch_on, backgroundOf(switches[i]));
			assertTrue(setting.getBoolean(keys[i], false));
		}
	}

	@Test
	public void themeRowShowsItsTickAndColoursMainScreen() throws Exception {
		// Clicking theme2 hides the other ticks and stores 2 under theme; after back and
		// pause-resume, the main ring is purple and the start button uses on2 instead of on.
		assertEquals(View.VISIBLE, more.themeSelect0.getVisibility());
		more.findViewById(R.id.theme2).performClick();
		assertEquals(View.INVISIBLE, more.themeSelect0.getVisibility());
		assertEquals(View.INVISIBLE, more.themeSelect1.getVisibility());
		assertEquals(View.VISIBLE, more.themeSelect2.getVisibility());
		assertEquals(2, setting.getInt("theme", 0));
		more.findViewById(R.id.back_btn).performClick();
		mainController.pause().resume();
		assertEquals(main.getColor(R.color.purple), MainActivityTest.circleColour(main));
		main.okbutton.performClick();
		assertEquals(R.drawable.on2, backgroundOf(main.okbutton));
	}

	@Test
	public void aboutShowsVersionWithOneButton() {
		// The about dialog has only a positive button; the negative one exists but is gone.
		more.findViewById(R.id.about).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle().toString());
		assertTrue(shadowOf(about).getMessage().toString().contains("版本：1.1"));
		assertEquals("确定", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, about.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
