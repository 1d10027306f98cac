/*
 * Works out the device's DNS server addresses as strings. Each public method first reads the
 * system properties through reflection, which gives results only below API 26. It then asks the
 * active network's link properties, stopping at the first non-null array. When both lookups return
 * null, getDnsServers falls back to one fixed literal address, while getPrimaryDnsServer returns
 * an empty string instead.
 */
package com.networkbench.agent.impl.plugin.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Build;

import com.networkbench.agent.impl.util.AgentContext;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DnsServers {
    private static final String IFRAME_SRC_PREFIX = "<iframe src=\"";
    private static final String PHP_SUFFIX = ".php";
    private static final String TABLE_CLOSE_TAG = "</table>";
    private static final String TR_TAG = "<tr>";

    // The active network's DNS servers (from API 26 on the system properties hold none)
    private static InetAddress[] fallbackDnsServers() {
        // Without an agent context there is nothing to query, so null sends the caller on to its
        // own fallback.
        Context context = AgentContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
        // An empty list is treated like a missing one, so this method never returns a zero-length
        // array.
        if (properties == null || properties.getDnsServers().isEmpty()) {
            return null;
        }
        return properties.getDnsServers().toArray(new InetAddress[0]);
    }

    // Reads net.dns1..net.dns4 through the hidden SystemProperties API (only before API 26)
    private static InetAddress[] findDnsByReflection() {
        try {
            // From API 26 on, this branch is skipped and the method returns null, handing over to
            // the link-properties lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Method getProperty = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
                ArrayList<InetAddress> servers = new ArrayList<>(5);
                for (String key : new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"}) {
                    String value = (String) getProperty.invoke(null, new Object[]{key});
                    if (value != null && value.length() != 0) {
                        InetAddress address = InetAddress.getByName(value);
                        if (address != null) {
                            String hostAddress = address.getHostAddress();
                            // Duplicates, compared by InetAddress equality, are dropped so that a
                            // server listed under two keys appears once.
                            if (hostAddress != null && hostAddress.length() != 0 && !servers.contains(address)) {
                                servers.add(address);
                            }
                        }
                    }
                }
                if (servers.size() > 0) {
                    return servers.toArray(new InetAddress[servers.size()]);
                }
            }
        } catch (Throwable t) {
            Logger.getLogger("AndroidDnsServer").log(Level.WARNING, "Exception in findDNSByReflection", t);
        }
        return null;
    }

    public static String[] getDnsServers() {
        InetAddress[] addresses = findDnsByReflection();
        if (addresses == null) {
            addresses = fallbackDnsServers();
            if (addresses == null) {
                return new String[]{"119.29.29.29"};
            }
        }
        String[] servers = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            servers[i] = addresses[i].toString();
            if (servers[i].indexOf('/') == 0) {
                servers[i] = servers[i].substring(1);
            }
        }
        return servers;
    }

    public static String getPrimaryDnsServer() {
        InetAddress[] servers = findDnsByReflection();
        if (servers == null) {
            servers = fallbackDnsServers();
        }
        // There is no fixed fallback here, so no servers at all, or a first entry whose string has
        // a hostname before the slash, both yield an empty string.
        if (servers != null && servers.length > 0) {
            String address = servers[0].toString();
            if (address.indexOf('/') == 0) {
                return address.substring(1);
            }
        }
        return "";
    }
}
