/*
 * Reacts to network change broadcasts by showing a short toast when no active, available network
 * exists. Connected network types are told apart but cause no action.
 */
package com.symelin.gym.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class InternetBroadCastReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){//网络连接是发生了变化
			ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, and both a null result
			// and an unavailable network lead to the disconnected toast.
			NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				/////////////网络连接
				// The network type branches are empty, so a reconnect produces no visible effect.
				if (netInfo.getType()==ConnectivityManager.TYPE_WIFI) {
					/////WiFi网络
					
				} else if(netInfo.getType()==ConnectivityManager.TYPE_ETHERNET){
					/////有线网络
				}else if(netInfo.getType()==ConnectivityManager.TYPE_MOBILE){
					/////////3g网络
				}
			} else {
				/////无网络连接
				//网络连接断开时,弹窗提醒用户
				Toast.makeText(context,"网络连接已断开，请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
