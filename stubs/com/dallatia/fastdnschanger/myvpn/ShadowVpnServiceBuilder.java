// Stand-in for the device's VPN interface (tests only): a Robolectric shadow of VpnService.Builder. It takes
// numeric addresses only, as a device does, keeps what the tunnel is given for tests to read, and establish()
// opens a temporary file in place of the tun device.
package com.dallatia.fastdnschanger.myvpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.google.common.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static volatile ShadowVpnServiceBuilder last;

    @RealObject
    private VpnService.Builder builder;
    public String address;
    public String dnsServers = "";
    public String session;
    public ParcelFileDescriptor descriptor;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        InetAddresses.forString(address);
        this.address = address + "/" + prefixLength;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        InetAddresses.forString(address);
        dnsServers += address + " ";
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File device = File.createTempFile("tun", null);
        descriptor = ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
        device.delete();
        last = this;
        return descriptor;
    }
}
