/*
 * Logs every broadcast delivered to it through Timber at info level; nothing else about the intent
 * changes what happens.
 */
package com.dallatia.fastdnschanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("onReceive ..");
        intent.getCharSequenceExtra("message");
    }
}
