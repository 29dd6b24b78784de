package com.alnolia.cosmote.cosmoteconferiencenotification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcast (com.google.android.c2dm.intent.RECEIVE) and hands it to
 * GcmIntentService, which calls completeWakefulIntent once the work is done.
 */
public class BroadcastMessage extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GcmIntentService.enqueueWork(context, intent);
    }
}
