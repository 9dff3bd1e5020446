/*
 * Runs as a sticky started service that keeps the IM manager alive apart from any screen. onCreate
 * builds the manager before registering the receiver, and onDestroy unregisters before destroying
 * it, so a broadcast can only reach a live manager.
 */
package com.galvabex.work.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.galvabex.work.util.IMManager;

/**
 * Owns the app's one IMManager, and ends its IM session on the local "LOGOUT" broadcast.
 */
public class MyService extends Service {
    private IMManager mIMManager;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIMManager.logout();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mIMManager = new IMManager(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("LOGOUT"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // builds a fresh IMManager.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mIMManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
