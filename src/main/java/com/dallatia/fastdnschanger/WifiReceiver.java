/*
 * Reacts to network-state broadcasts that carry WifiManager.EXTRA_NETWORK_INFO. Once the network
 * is connected, it reads the first DNS server from the Wi-Fi DHCP info and writes it into the
 * static text view MainActivity.currentDnsValue. Debug logging happens only when
 * Constants.boolDebugging is set.
 */
package com.dallatia.fastdnschanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

public class WifiReceiver extends BroadcastReceiver{
    String TAG = this.getClass().getSimpleName();
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called by the system when the device connects to or disconnects from WiFi.
        // Check if there's a WiFi connection and if so, update the shown DNS value.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // A null extra, or a network that is not yet connected, ends the call with no update.
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                if(Constants.boolDebugging){
                    Log.d(TAG, "wifi connected!");
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mContext = context;

            //GETTING DNS VALUE
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // dhcpInfo.dns1 is an int holding the IPv4 address; formatIpAddress renders it as
            // dotted text, for example 8.8.8.8.
            String deviceDnsValue = Formatter.formatIpAddress(dhcpInfo.dns1);

            //GETTING SSID VALUE
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiInfo.getSSID();

            updateCurrentDns(deviceDnsValue);

        }
    }

    /**
     * Writes the value only when the activity's static view is set, so broadcasts that arrive
     * while it is null change nothing.
     */
    private void updateCurrentDns(String deviceDnsValue) {
        //SETTING DEVICE DNS VALUE TEXT
        if(MainActivity.currentDnsValue != null){
            try {
                MainActivity.currentDnsValue.setText(deviceDnsValue);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
