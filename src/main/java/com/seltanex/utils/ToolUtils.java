/*
 * Wraps wake-lock calls in isHeld checks, so a repeated start adds no extra acquire that a single
 * release would then leave held.
 */
package com.seltanex.utils;

import android.content.Context;
import android.os.PowerManager;

/** 唤醒锁的申请与释放 */
public class ToolUtils {
	public static void acquireWakeLock(Context context, PowerManager.WakeLock wakeLock) {
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public static void releaseWakeLock(Context context, PowerManager.WakeLock wakeLock) {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
