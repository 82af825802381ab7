/*
 * Stand-in for the phone the app runs on, with Robolectric as its host: it starts StandInServer,
 * gives the Wi-Fi the networks of stubs/networks.tsv and the loopback subnet 127.0.0.0/29 (this
 * device 127.0.0.2, gateway 127.0.0.1), grants location, starts MainActivity, lets the screen fill
 * and prints what it shows. The README's start command runs it; it is not a test.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class Phone {

    @Test
    public void start() throws Exception {
        List<ScanResult> networks = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs/networks.tsv"));
        for (String line : lines.subList(2, lines.size())) {
            String[] fields = line.split("\t");
            networks.add(network(fields[0], fields[1], fields[2], Integer.parseInt(fields[3])));
        }
        boot(networks, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView ipText = activity.findViewById(R.id.ip_text);
        RecyclerView wifiList = activity.findViewById(R.id.wifi_list);
        RecyclerView hostList = activity.findViewById(R.id.host_list);
        idleUntil(() -> ipText.length() > 0 && hostList.getChildCount() == 6
                && !text(hostList.getChildAt(5), R.id.brand_text).startsWith("00:"));

        System.out.println("\n" + ipText.getText() + "\n\nWi-Fi networks:");
        for (int i = 0; i < wifiList.getChildCount(); i++) {
            View card = wifiList.getChildAt(i);
            System.out.println("  " + text(card, R.id.ssid) + " | " + text(card, R.id.mac_text) + " | "
                    + text(card, R.id.brand_text));
        }
        System.out.println("\nDevices on this network:");
        for (int i = 0; i < hostList.getChildCount(); i++) {
            View card = hostList.getChildAt(i);
            System.out.println("  " + text(card, R.id.ip_text) + " | " + text(card, R.id.mac_text) + " | "
                    + text(card, R.id.brand_text) + " | " + icon(card.findViewById(R.id.device_image)));
        }
    }

    public static ScanResult network(String ssid, String bssid, String capabilities, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, level, 2412);
    }

    /** Starts the stand-in server and sets the phone's Wi-Fi, subnet and location permission. */
    public static void boot(List<ScanResult> networks, boolean location) throws Exception {
        StandInServer.start();
        Application application = RuntimeEnvironment.getApplication();
        if (location) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(networks);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = littleEndian("127.0.0.2");
        dhcpInfo.gateway = littleEndian("127.0.0.1");
        dhcpInfo.netmask = littleEndian("255.255.255.248");
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    /** Runs the main looper until done or ten seconds have passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The name of the drawable resource an image shows. */
    public static String icon(ImageView image) {
        int id = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
        return image.getResources().getResourceEntryName(id);
    }

    private static int littleEndian(String address) throws Exception {
        return ByteBuffer.wrap(InetAddress.getByName(address).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
