/*
 * Checks how DnsServers finds DNS server addresses on either side of API 26. Below it, they come
 * from the net.dns1 and net.dns2 system properties. From API 26, they come from the link
 * properties of the active network, through the ConnectivityManager reached via AgentContext. With
 * no servers, the array still has one entry and the primary server is an empty string. SDK_INT is
 * overwritten per test, so @After puts the real value back.
 */
package com.networkbench.agent.impl.plugin.dns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Build;

import com.networkbench.agent.impl.util.AgentContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DnsServersTest {
    /**
     * Captured when the test instance is created, before any test overwrites it, so restoreSdk can
     * put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void serversComeFromTheSystemPropertiesBeforeApi26() {
        // Forcing the version below 26 selects the system-property path. The two overrides then
        // supply its servers, in order.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        ShadowSystemProperties.override("net.dns1", "10.0.0.53");
        ShadowSystemProperties.override("net.dns2", "10.0.0.54");

        assertArrayEquals(new String[]{"10.0.0.53", "10.0.0.54"}, DnsServers.getDnsServers());
        assertEquals("10.0.0.53", DnsServers.getPrimaryDnsServer());
    }

    @Test
    public void withoutServersTheListFallsBackAndThereIsNoPrimary() {
        // This test's own app (an earlier test's network may still have servers).
        AgentContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertEquals(1, DnsServers.getDnsServers().length);
        assertEquals("", DnsServers.getPrimaryDnsServer());
    }

    @Test
    public void fromApi26TheServersAreTheActiveNetworks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AgentContext.getInstance().setContext(app);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = new LinkProperties();
        properties.setDnsServers(Arrays.asList(InetAddress.getByName("10.1.1.53"), InetAddress.getByName("10.1.1.54")));
        // The shadow reports these link properties for the active network, so the servers come
        // from the shadowed network and not the machine running the test.
        shadowOf(manager).setLinkProperties(manager.getActiveNetwork(), properties);

        // The addresses come back as plain address strings in the order they were set, and the
        // first one is the primary.
        assertArrayEquals(new String[]{"10.1.1.53", "10.1.1.54"}, DnsServers.getDnsServers());
        assertEquals("10.1.1.53", DnsServers.getPrimaryDnsServer());
    }
}
