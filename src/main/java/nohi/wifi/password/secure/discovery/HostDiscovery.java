package nohi.wifi.password.secure.discovery;

import android.app.Activity;
import android.net.DhcpInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import nohi.wifi.password.secure.adapters.HostAdapter;
import nohi.wifi.password.secure.discovery.network.HostBean;

/**
 * Tries each address of the device's subnet in turn on its own thread, and hands every host found
 * (alive, or listed with a MAC address in the ARP table) to the adapter on the UI thread.
 */
public class HostDiscovery extends Thread {

    private static final int TIMEOUT = 200;

    private Activity activity;
    private HostAdapter hostAdapter;
    private DhcpInfo dhcpInfo;
    private ArrayList<HostBean> hosts = new ArrayList<>();

    public HostDiscovery(Activity activity, HostAdapter hostAdapter, DhcpInfo dhcpInfo) {
        this.activity = activity;
        this.hostAdapter = hostAdapter;
        this.dhcpInfo = dhcpInfo;
        hostAdapter.setHostBeanArrayList(hosts);
    }

    @Override
    public void run() {
        // DhcpInfo holds its addresses as little-endian ints
        int netmask = Integer.reverseBytes(dhcpInfo.netmask);
        int network = Integer.reverseBytes(dhcpInfo.ipAddress) & netmask;
        int gateway = Integer.reverseBytes(dhcpInfo.gateway);
        for (int ip = network + 1; ip < (network | ~netmask); ip++) {
            try {
                InetAddress address = InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array());
                final HostBean host = new HostBean();
                host.ipAddress = address.getHostAddress();
                host.isAlive = address.isReachable(TIMEOUT) ? 1 : 0;
                host.hardwareAddress = readHardwareAddress(host.ipAddress);
                if (host.isAlive == 0 && host.hardwareAddress.equals("00:00:00:00:00:00")) {
                    continue;
                }
                host.hostname = address.getCanonicalHostName();
                host.deviceType = ip == gateway ? 0 : 1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hosts.add(host);
                        // Binds only the new card, as each bind repeats its vendor lookup
                        hostAdapter.notifyItemInserted(hosts.size() - 1);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The MAC address that /proc/net/arp lists for the address, or the default of HostBean.
     */
    private static String readHardwareAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" +");
                if (fields.length > 3 && fields[0].equals(ip)) {
                    return fields[3];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "00:00:00:00:00:00";
    }
}
