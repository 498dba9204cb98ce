/*
 * Robolectric tests that drive MainActivity and MyVpnService together. They cover the list's text,
 * theme colours and active marker, the consent, start and stop round trip with the tunnel's
 * settings, the wrap of the tunnel address counter, and the Wi-Fi DNS label. Helpers build fresh
 * list rows, feed consent answers back to the activity, and start the service, then wait until its
 * worker thread has established a tunnel through ShadowVpnServiceBuilder. The service works on its
 * own thread and reports through broadcasts, so checks on its effects go through await, which
 * keeps idling the main looper.
 */
package com.dallatia.fastdnschanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.fastdnschanger.myvpn.MyVpnService;
import com.dallatia.fastdnschanger.myvpn.ShadowVpnServiceBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FastDnsChangerTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void launch() {
        // dns1 is static and the active marker compares against it, so it is set before launch to
        // make the Google row the active one.
        MyVpnService.dns1 = "8.8.8.8";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
    }

    private View row(int position, int id) {
        // A null convertView makes the adapter build a fresh row, so the view reflects the current
        // selection and theme.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // the service's thread broadcasts through the main looper: run it until done
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Gives up after 1000 rounds of 10 ms, about ten seconds.
            assertTrue(i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MyVpnService startService(Intent intent) throws InterruptedException {
        // Cleared first so the wait below ends only on a tunnel that this start established, not
        // one left from an earlier run.
        ShadowVpnServiceBuilder.last = null;
        MyVpnService service = Robolectric.buildService(MyVpnService.class, intent).create().startCommand(0, 1).get();
        await(() -> ShadowVpnServiceBuilder.last != null);
        return service;
    }

    private void answerConsent(int result) {
        activity.findViewById(R.id.start).performClick();
        // Hands the answer to onActivityResult, as the system would after the consent activity
        // started by the click.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), result, null);
    }

    @Test
    public void listShowsGoogleActiveThemeAndPickMoveItsMarker() {
        assertEquals("Google 8.8.8.8 / 8.8.4.4", text(row(0, R.id.label)) + " " + text(row(0, R.id.value)));
        // The theme index starts at 1, so three clicks give 2, 3 and back to 1, leaving the static
        // index as it was found.
        for (int colour : new int[] {R.color.theme_color_2, R.color.theme_color_3, R.color.theme_color_1}) {
            activity.findViewById(R.id.theme).performClick();
            assertEquals(activity.getColor(colour), ((ColorDrawable) row(0, R.id.active).getBackground()).getColor());
        }
        assertEquals(View.VISIBLE, row(0, R.id.active).getVisibility());

        list.performItemClick(null, 1, 1);
        assertEquals("1.1.1.1 / 1.0.0.1", MyVpnService.dns1 + " / " + MyVpnService.dns2);
        assertEquals(View.VISIBLE, row(1, R.id.active).getVisibility());
        assertEquals(View.INVISIBLE, row(0, R.id.active).getVisibility());
    }

    @Test
    public void startNeedsConsentRunsTunnelsInTurnAndStopClosesThem() throws Exception {
        Field counter = MyVpnService.class.getDeclaredField("addressCounter");
        counter.setAccessible(true);
        // Starting near the top makes the wrap visible: 253 for this tunnel, then 254, 0 and 1 in
        // the loop below.
        counter.setInt(null, 253);
        list.performItemClick(null, 2, 2);
        answerConsent(Activity.RESULT_CANCELED);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        answerConsent(Activity.RESULT_OK);
        MyVpnService service = startService(shadowOf(activity.getApplication()).getNextStartedService());
        ShadowVpnServiceBuilder tunnel = ShadowVpnServiceBuilder.last;
        assertEquals("10.0.0.253/24 9.9.9.9 149.112.112.112 Fast DNS Changer",
                tunnel.address + " " + tunnel.dnsServers + tunnel.session);
        View start = activity.findViewById(R.id.start);
        await(() -> text(start).equals("Stop"));
        assertFalse(ShadowLog.getLogsForTag("MyBroadcastReceiver").isEmpty());

        start.performClick();
        await(() -> text(start).equals("Start"));
        assertFalse(tunnel.descriptor.getFileDescriptor().valid());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Under Robolectric, stopSelf only records the stop, so onDestroy is called by hand. The
        // wait then makes sure the worker thread has ended before the next starts.
        service.onDestroy();
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Fast DNS Changer")));

        String addresses = "";
        for (int i = 0; i < 3; i++) {
            startService(null);
            addresses += ShadowVpnServiceBuilder.last.address + " ";
        }
        assertEquals("10.0.0.254/24 10.0.0.0/24 10.0.0.1/24 ", addresses);
    }

    @Test
    public void wifiConnectionShowsItsDns() {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address low byte first, so 0x04030201 reads as 1.2.3.4.
        dhcp.dns1 = 0x04030201;
        shadowOf(activity.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        broadcastWifi(NetworkInfo.State.CONNECTED);
        dhcp.dns1 = 0;
        // The label must keep the connected address after a disconnect broadcast that carries dns
        // 0.
        broadcastWifi(NetworkInfo.State.DISCONNECTED);
        assertEquals("1.2.3.4", text(MainActivity.currentDnsValue));
    }

    private void broadcastWifi(NetworkInfo.State state) {
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
