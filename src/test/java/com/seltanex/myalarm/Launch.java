/*
 * Resolves the launcher intent from the package manager and prints the activity it names. It then
 * builds MainActivity with that intent through Robolectric's setup and prints the text of each
 * visible text view in its window, parents before children, in child order.
 */
package com.seltanex.myalarm;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher would and prints what its screen shows: mvn -B test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.seltanex.myalarm");
		System.out.println("Launching " + launch.getComponent().getClassName());
		print(Robolectric.buildActivity(MainActivity.class, launch).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible or gone parent ends the walk, so none of its children print even if they
		// are set visible.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
