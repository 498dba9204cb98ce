/*
 * Establishes a VPN interface configured with the static DNS servers dns1 and dns2. onStartCommand
 * registers a receiver for start and stop actions and starts one worker thread. That thread calls
 * connect to build the tunnel, then sleeps until interrupted, and its finally block calls
 * disconnect. A stop broadcast, a revoke by the system, or onDestroy interrupting the thread all
 * end in disconnect, which closes the interface, broadcasts the stop and calls stopSelf.
 */
package com.dallatia.fastdnschanger.myvpn;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dallatia.fastdnschanger.R;

import timber.log.Timber;

@SuppressLint("NewApi")
public class MyVpnService extends VpnService implements Runnable {

    /**
     * Shared by all instances, so successive connects in one process take successive tunnel
     * addresses.
     */
    private static int addressCounter = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.i("onReceive ..");

            String action = intent.getAction();

            if (action.equals("com.example.fastdnschanger.STOP_FAST_DNS_CHANGER")) {

                //stop service here..
                Timber.i("stop service ..");
                // A stop action takes the same path as a system revoke, tearing down the tunnel
                // and stopping the service.
                onRevoke();

            } else if (action.equals("com.example.fastdnschanger.START_FAST_DNS_CHANGER")) {

                Timber.i("start service ..");
            }
        }
    };
    private String localAddress = null;
    /**
     * Static so callers can pick servers before starting the service; connect reads them at the
     * moment it runs.
     */
    public static String dns1 = "8.8.8.8";
    public static String dns2 = "8.8.4.4";
    public static String dns1Name;
    public static String dns2Name;

    private ParcelFileDescriptor mInterface;
    private PendingIntent mPendingIntent;

    private Thread thread;

    private void connect() {

        Timber.i("dns1 , dns2 : " + dns1 + " , " + dns2);

        VpnService.Builder builder = new VpnService.Builder();

        String prefix = "10.0.0.";
        String suffix;

        // each connect uses the next tunnel address, wrapping back to 0 after 254
        if (addressCounter == 254) {
            suffix = 254 + "";
            addressCounter = 0;
        } else {
            suffix = addressCounter + "";
            ++addressCounter;
        }

        localAddress = prefix + suffix;
        try {
            // Closes any previous interface before building the new one; failures while closing
            // are ignored.
            if (mInterface != null) {
                mInterface.close();
            }
        } catch (Exception e) {
        }

        try {
            builder.addAddress(localAddress, 24);
            Log.d("DNSet", "tun0 addr is " + localAddress);

            builder.addDnsServer(dns1);
            builder.addDnsServer(dns2);

            String app = getString(R.string.app);

            mInterface = builder.setSession(app)
                    .setConfigureIntent(mPendingIntent).establish();

            //broadcasting that we started FastDnsChanger..
            sendBroadcast(new Intent("com.example.fastdnschanger.STARTED_FAST_DNS_CHANGER"));
        } catch (Throwable e) {
            // Any failure while building is rethrown as an unchecked exception, which run catches
            // before its finally block disconnects.
            throw new IllegalArgumentException(e);
        }
    }

    private void disconnect() {
        try {

            if (mInterface != null) {

                mInterface.close();
                mInterface = null;

                //broadcasting that we STOPPED FastDnsChanger..
                sendBroadcast(new Intent("com.example.fastdnschanger.STOPPED_FAST_DNS_CHANGER"));
            }

        } catch (Exception e) {
        }

        Log.d("Fast DNS Changer", "s");
        stopSelf();
    }

    @Override
    public void onRevoke() {
        Log.d("Fast DNS Changer", "revoked");
        disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerBroadcasts();
        // Repeat start commands reuse the running thread instead of opening a second tunnel.
        if (thread == null) {
            thread = new Thread(this, "Fast DNS Changer");
            thread.start();
        }
        return START_NOT_STICKY;
    }

    private void registerBroadcasts() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.fastdnschanger.START_FAST_DNS_CHANGER");
        intentFilter.addAction("com.example.fastdnschanger.STOP_FAST_DNS_CHANGER");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void run() {
        try {
            connect();
            // The loop only keeps the thread alive; an interrupt from onDestroy ends the sleep
            // with InterruptedException, which reaches the finally block.
            while (true) {
                Thread.sleep(8000);
            }
        } catch (Exception e) {
            Log.d("Fast DNS Changer", e.toString());
            e.printStackTrace();
        } finally {
            Log.d("Fast DNS Changer", "quit");
            disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        thread.interrupt();
    }
}
