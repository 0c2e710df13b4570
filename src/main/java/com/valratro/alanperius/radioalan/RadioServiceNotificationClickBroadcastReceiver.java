/*
 * Forwards each notification click broadcast into the app's local broadcast channel, retagged with
 * the service's activity action so in-process receivers can pick it up.
 */
package com.valratro.alanperius.radioalan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RadioServiceNotificationClickBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("GOT THE INTENT");
        intent.setAction(RadioForegroundService.NOTIFICATION_ACTION_ACTIVITY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
