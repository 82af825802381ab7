/*
 * Drives the start screen. onCreate wires two RecyclerViews and registers scanReceiver. It scans
 * once location permission is held, or asks for it and scans from onRequestPermissionsResult. It
 * starts a HostDiscovery thread when DHCP gives an address, and it sends the IP lookup whose reply
 * fills ipText. Scan results reach the screen twice: right after startScan from whatever
 * WifiManager has cached, and again on each results broadcast. Both paths replace the adapter's
 * whole list. The receiver registered in onCreate must be unregistered in onDestroy.
 */
package nohi.wifi.password.secure.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.adapters.HostAdapter;
import nohi.wifi.password.secure.adapters.WifiAdapter;
import nohi.wifi.password.secure.api.ApiRequest;
import nohi.wifi.password.secure.discovery.HostDiscovery;
import nohi.wifi.password.secure.discovery.network.HostBean;
import nohi.wifi.password.secure.models.IpInfo;
import nohi.wifi.password.secure.models.WifiModel;
import nohi.wifi.password.secure.parsers.IpJsonParser;
import nohi.wifi.password.secure.utils.AppUtils;

/**
 * The start screen: the IP information, the Wi-Fi networks around and the devices on this network.
 */
public class MainActivity extends Activity {

    /**
     * Echoed back in onRequestPermissionsResult, where it tells this request apart from any other.
     */
    private static final int LOCATION_REQUEST = 1;

    private WifiManager wifiManager;
    private WifiAdapter wifiAdapter;
    private TextView ipText;

    /**
     * Rebuilds the network list on every scan-results broadcast, whichever caller started the
     * scan.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ipText = findViewById(R.id.ip_text);

        RecyclerView wifiList = findViewById(R.id.wifi_list);
        wifiList.setLayoutManager(new LinearLayoutManager(this));
        wifiAdapter = new WifiAdapter(this, new ArrayList<WifiModel>());
        wifiList.setAdapter(wifiAdapter);

        RecyclerView hostList = findViewById(R.id.host_list);
        hostList.setLayoutManager(new LinearLayoutManager(this));
        // Stays local because HostDiscovery gives it the thread's own list through
        // setHostBeanArrayList, and from then on fills that list.
        HostAdapter hostAdapter = new HostAdapter(new ArrayList<HostBean>(), this);
        hostList.setAdapter(hostAdapter);

        // Registered before the first scan so that the broadcast for that scan is received.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Scan results need fine location. Without it nothing is listed until the grant arrives.
        if (AppUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            scan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // An ipAddress of 0 leaves no subnet to sweep, so discovery is skipped.
        if (dhcpInfo != null && dhcpInfo.ipAddress != 0) {
            new HostDiscovery(this, hostAdapter, dhcpInfo).start();
        }

        // There is no error listener, so a failed lookup leaves ipText empty and AppUtils.ipInfo
        // unchanged.
        new ApiRequest(this, Request.Method.GET, "https://freegeoip.app/json/", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                IpInfo ipInfo = IpJsonParser.parseJsonIpModel(response);
                ipInfo.setInternalIP(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress()));
                // Kept static in AppUtils, where other code and the tests read it.
                AppUtils.ipInfo = ipInfo;
                ipText.setText(getString(R.string.ip_info, ipInfo.getExternalIP(), ipInfo.getInternalIP(),
                        ipInfo.getCity(), ipInfo.getZipCode(), ipInfo.getCountryName(),
                        ipInfo.getLatitude(), ipInfo.getLongitude()));
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is cancelled, so its length is checked before
        // index 0 is read.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scan();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    private void scan() {
        // startScan returns at once and its results arrive later by broadcast, so the cached
        // results are shown meanwhile.
        wifiManager.startScan();
        showScanResults();
    }

    /**
     * Shows the scan results WifiManager holds, each as a card.
     */
    private void showScanResults() {
        ArrayList<WifiModel> wifiModels = new ArrayList<>();
        for (ScanResult scanResult : wifiManager.getScanResults()) {
            WifiModel wifiModel = new WifiModel();
            wifiModel.setSsid(scanResult.SSID);
            wifiModel.setMac(scanResult.BSSID);
            wifiModel.setSecurity(scanResult.capabilities);
            // calculateSignalLevel with 5 levels gives 0 to 4, so strength runs from 1 to 5.
            wifiModel.setStrength(WifiManager.calculateSignalLevel(scanResult.level, 5) + 1);
            wifiModels.add(wifiModel);
        }
        // Replaces the adapter's list rather than merging, so networks gone from the scan
        // disappear.
        wifiAdapter.setWifiModelArrayList(wifiModels);
    }
}
