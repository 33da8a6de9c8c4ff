/*
 * Initialises the StartApp SDK with Aviso's developer and app ids whenever any broadcast reaches
 * this receiver. The intent's action is never checked.
 */
package com.calmeno.maker.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.startapp.android.publish.StartAppSDK;

/**
 * Reached at boot and by Aviso's one-time broadcast: it initialises the StartApp SDK with the
 * app's developer and app ids.
 */
public class ReceiverBootCompleted extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StartAppSDK.init(context, Aviso.DEVELP_ID, Aviso.APP_ID, false);
	}
}
