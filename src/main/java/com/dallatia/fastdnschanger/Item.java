/*
 * Holds one DNS preset, a title and two server addresses, shown as "primary / secondary" and
 * marked active when it matches the servers the VPN service uses.
 */
package com.dallatia.fastdnschanger;

import com.dallatia.fastdnschanger.myvpn.MyVpnService;

public class Item {
    final String title;
    final String dns1;
    final String dns2;

    public Item(String title, String dns1, String dns2) {
        this.title = title;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return dns1 + " / " + dns2;
    }

    public boolean isActive() {
        // Only the primary is compared, so presets sharing a primary all show as active.
        return dns1.equals(MyVpnService.dns1);
    }
}
