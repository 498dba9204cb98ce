/*
 * Shows a list of DNS presets read from three parallel string arrays and lets the user pick one,
 * switch the row theme, and start or stop the VPN service that applies the picked servers. A pick
 * writes the service's static dns1 and dns2 and redraws the list so the active marker follows it.
 * Start asks for VPN consent first and starts the service only once consent is granted. Stop is
 * sent as a broadcast, and the button label changes only when the service broadcasts back that it
 * started or stopped.
 */
package com.dallatia.fastdnschanger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.fastdnschanger.myvpn.MyVpnService;

import java.util.ArrayList;

import timber.log.Timber;

public class MainActivity extends Activity {

    /**
     * Cycles 1, 2, 3 and back to 1 on each theme click; for example 3 % 3 + 1 gives 1.
     */
    static int currentThemeIndex = 1;
    /**
     * Static and reassigned in every onCreate, so it refers to the view of the most recently
     * created activity.
     */
    static TextView currentDnsValue;

    static {
        Timber.plant(new Timber.DebugTree());
    }

    private final WifiReceiver wifiReceiver = new WifiReceiver();
    private Button startButton;
    private boolean running;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action in this filter, which can only be the stopped one, marks the
            // service as not running.
            running = intent.getAction().equals("com.example.fastdnschanger.STARTED_FAST_DNS_CHANGER");
            startButton.setText(running ? R.string.stop : R.string.start);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentDnsValue = findViewById(R.id.currentDnsValue);

        ArrayList<Item> items = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.dns_names);
        String[] primary = getResources().getStringArray(R.array.dns_primary);
        String[] secondary = getResources().getStringArray(R.array.dns_secondary);
        // The primary and secondary arrays must be at least as long as the names array, or this
        // loop throws.
        for (int i = 0; i < names.length; i++) {
            items.add(new Item(names[i], primary[i], secondary[i]));
        }
        MyAdapter adapter = new MyAdapter(this, items);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            MyVpnService.dns1 = items.get(position).dns1;
            MyVpnService.dns2 = items.get(position).dns2;
            adapter.notifyDataSetChanged();
        });

        findViewById(R.id.theme).setOnClickListener(v -> {
            currentThemeIndex = currentThemeIndex % 3 + 1;
            adapter.notifyDataSetChanged();
        });

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(v -> {
            if (running) {
                sendBroadcast(new Intent("com.example.fastdnschanger.STOP_FAST_DNS_CHANGER"));
                return;
            }
            Intent consent = VpnService.prepare(this);
            if (consent != null) {
                startActivityForResult(consent, 0);
            } else {
                // Consent is already held, so this takes the same path as a granted consent
                // dialog.
                onActivityResult(0, RESULT_OK, null);
            }
        });

        IntentFilter filter = new IntentFilter("com.example.fastdnschanger.STARTED_FAST_DNS_CHANGER");
        filter.addAction("com.example.fastdnschanger.STOPPED_FAST_DNS_CHANGER");
        registerReceiver(stateReceiver, filter);
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, MyVpnService.class));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }
}
