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
        MainActivity activity = boot(true);
        TextView ipText = activity.findViewById(R.id.ip_text);
        RecyclerView hostList = activity.findViewById(R.id.host_list);
        idleUntil(() -> ipText.length() > 0 && hostList.getChildCount() == 6
                && text(hostList.getChildAt(5), R.id.brand_text).length() > 0);

        System.out.println("\n" + ipText.getText() + "\n\nWi-Fi networks:");
        print(activity.findViewById(R.id.wifi_list), R.id.ssid);
        System.out.println("\nDevices on this network:");
        print(hostList, R.id.ip_text);
    }

    /** Prints each card's name, MAC and maker texts, and the device icon where it has one. */
    private static void print(RecyclerView list, int name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            ImageView device = card.findViewById(R.id.device_image);
            System.out.println("  " + text(card, name) + " | " + text(card, R.id.mac_text) + " | "
                    + text(card, R.id.brand_text) + (device == null ? "" : " | " + icon(device)));
        }
    }

    /**
     * Starts the stand-in server, gives the phone the networks of stubs/networks.tsv, the loopback
     * subnet and, if asked, the location permission, and starts the app.
     */
    public static MainActivity boot(boolean location) throws Exception {
        StandInServer.start();
        Application application = RuntimeEnvironment.getApplication();
        if (location) {
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        List<ScanResult> networks = new ArrayList<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs/networks.tsv"));
        for (String line : lines.subList(2, lines.size())) {
            String[] fields = line.split("\t");
            networks.add(ShadowScanResult.newInstance(fields[0], fields[1], fields[2], Integer.parseInt(fields[3]), 2412));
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
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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
