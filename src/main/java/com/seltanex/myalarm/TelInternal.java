/*
 * Listens for phone-state broadcasts and, whenever one reports the phone ringing, asks the telecom
 * service to end that call.
 */
package com.seltanex.myalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/** 拦截电话打入：倒计时期间挂断响铃的来电 */
public class TelInternal extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Off-hook and idle states fall through untouched, so only a call that is still ringing
		// gets ended.
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(
						intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		}
	}
}
