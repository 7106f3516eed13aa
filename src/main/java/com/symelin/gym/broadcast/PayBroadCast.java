/*
 * Accepts broadcasts but does nothing with them, because onReceive is empty.
 */
package com.symelin.gym.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PayBroadCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
