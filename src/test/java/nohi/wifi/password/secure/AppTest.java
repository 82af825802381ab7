package nohi.wifi.password.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import nohi.wifi.password.secure.adapters.WifiAdapter;
import nohi.wifi.password.secure.models.IpInfo;
import nohi.wifi.password.secure.models.WifiModel;
import nohi.wifi.password.secure.parsers.IpJsonParser;
import nohi.wifi.password.secure.ui.activities.InformationActivity;
import nohi.wifi.password.secure.ui.activities.MainActivity;
import nohi.wifi.password.secure.ui.activities.PasswordActivity;
import nohi.wifi.password.secure.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The tall screen lets both RecyclerViews lay out enough cards for getChildAt to reach the
 * positions the tests read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class AppTest {

    /**
     * The activity built last. wifi and host look up their lists in it.
     */
    private Activity activity;

    /** Starts the app on the stand-in phone, whose networks are HomeNet, Cafe Guest and Library. */
    private MainActivity start(boolean location) throws Exception {
        MainActivity main = boot(location);
        activity = main;
        return main;
    }

    /**
     * getChildAt returns null for a card that is not laid out, which the permission test relies
     * on.
     */
    private View wifi(int position) {
        return ((RecyclerView) activity.findViewById(R.id.wifi_list)).getChildAt(position);
    }

    private View host(int position) {
        return ((RecyclerView) activity.findViewById(R.id.host_list)).getChildAt(position);
    }

    @Test
    public void wifiListShowsScanResultsAndRefreshesOnBroadcast() throws Exception {
        // A signal level of half yields the medium icon, and full signal after the broadcast
        // yields the high one.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        start(true);
        assertEquals("HomeNet", text(wifi(0), R.id.ssid));
        assertEquals("02:11:22:33:44:55", text(wifi(2), R.id.mac_text));
        assertEquals("ic_action_wifi_medium_signal_icon", icon(wifi(0).findViewById(R.id.strength_image)));

        ShadowWifiManager.setSignalLevelInPercent(1f);
        // Delivered to MainActivity's scanReceiver on the main looper, hence the idleUntil that
        // follows.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleUntil(() -> icon(wifi(2).findViewById(R.id.strength_image)).contains("high"));
        assertEquals("ic_action_wifi_high_signal_icon", icon(wifi(2).findViewById(R.id.strength_image)));
    }

    @Test
    public void makersOfNetworksAndDevicesArriveFromTheVendorService() throws Exception {
        start(true);
        // Waits for both vendor replies. The network card at 2 is expected to show the "unknown"
        // text, and the first device card a maker starting with X.
        idleUntil(() -> text(wifi(2), R.id.brand_text).length() > 0
                && host(0) != null && text(host(0), R.id.brand_text).startsWith("X"));
        assertEquals("Google, Inc.", text(wifi(0), R.id.brand_text));
        assertEquals(activity.getString(R.string.unknown), text(wifi(2), R.id.brand_text));
        assertEquals("XEROX CORPORATION", text(host(0), R.id.brand_text));
    }

    @Test
    public void aCardReboundBeforeItsMakerArrivesKeepsItsNewNetwork() throws Exception {
        // Started directly because this test builds a bare Activity instead of calling boot.
        standin.StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<WifiModel> networks = new ArrayList<>();
        for (String mac : new String[]{"00:1a:11:12:34:56", "b8:27:eb:ab:cd:ef"}) {
            WifiModel network = new WifiModel();
            network.setMac(mac);
            networks.add(network);
        }
        WifiAdapter adapter = new WifiAdapter(activity, networks);
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(card, 0);
        // Waits until HomeNet's reply is queued, then rebinds the card before it runs
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        // Rebinding the card to position 1 while the reply for position 0 is still queued. The
        // assert below checks that this stale reply does not write its maker into the card.
        adapter.onBindViewHolder(card, 1);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("", text(card.itemView, R.id.brand_text));
    }

    @Test
    public void ipLookupShowsTheAnswer() throws Exception {
        start(true);
        View screen = activity.getWindow().getDecorView();
        idleUntil(() -> text(screen, R.id.ip_text).length() > 0);
        String ipText = text(screen, R.id.ip_text);
        // The external IP is the address the local server sees the app connect from, 127.0.0.1.
        // The internal one comes from the connection info boot sets, 127.0.0.2.
        assertTrue(ipText, ipText.contains("External IP: 127.0.0.1\nInternal IP: 127.0.0.2\nCity: Mountain View"));
        assertEquals("37.4056", AppUtils.ipInfo.getLatitude());
    }

    @Test
    public void withoutLocationNothingIsListedUntilItIsGranted() throws Exception {
        MainActivity main = start(false);
        // Without the permission no scan runs, so the list has no card at 0.
        assertNull(wifi(0));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // Request code 1 matches MainActivity's LOCATION_REQUEST, so this grant triggers the scan.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> wifi(2) != null);
        assertEquals("Library", text(wifi(2), R.id.ssid));
    }

    @Test
    public void cardTapsOpenDetailsAndPasswordWithTheirNetwork() throws Exception {
        MainActivity main = start(true);
        // The info icon opens the details screen, while a tap on the card itself opens the
        // password screen.
        wifi(2).findViewById(R.id.info_image).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Library", ((WifiModel) details.getSerializableExtra("WifiModel")).getSsid());

        wifi(0).performClick();
        Intent password = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals("HomeNet", ((WifiModel) password.getSerializableExtra("WifiModel")).getSsid());
    }

    private void open(Class<? extends Activity> screen, String ssid, String security) {
        WifiModel wifiModel = new WifiModel();
        wifiModel.setSsid(ssid);
        wifiModel.setMac("00:1a:11:12:34:56");
        wifiModel.setSecurity(security);
        wifiModel.setBrandName("Google, Inc.");
        wifiModel.setAddress1("Mountain View");
        wifiModel.setCountry("US");
        // The screens read the model back under this same "WifiModel" key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("WifiModel", wifiModel);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void detailsScreenShowsTheNetwork() {
        open(InformationActivity.class, "HomeNet", "[WPA2-PSK-CCMP]");
        View screen = activity.getWindow().getDecorView();
        assertEquals("HomeNet 00:1a:11:12:34:56 [WPA2-PSK-CCMP] Google, Inc. Mountain View US", String.join(" ",
                text(screen, R.id.ssid_text), text(screen, R.id.mac_text), text(screen, R.id.security_text),
                text(screen, R.id.brand_text), text(screen, R.id.address_text), text(screen, R.id.country_text)));
    }

    /** Joins a network on the password screen; returns the configuration added for it, or null. */
    private WifiConfiguration join(String ssid, String security, String password) {
        open(PasswordActivity.class, ssid, security);
        EditText passwordEdit = activity.findViewById(R.id.password_edit);
        passwordEdit.setText(password);
        activity.findViewById(R.id.connect_button).performClick();
        // An error is expected exactly when the password is empty and the network is not the open
        // "[ESS]" one.
        assertEquals(password.isEmpty() && !security.equals("[ESS]"), passwordEdit.getError() != null);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Finds the added network by its quoted SSID. A refused join adds none, so null is
        // returned.
        for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                assertTrue(shadowOf(wifiManager).isNetworkEnabled(configuration.networkId));
                return configuration;
            }
        }
        return null;
    }

    @Test
    public void passwordScreenJoinsTheNetworkAndRefusesAnEmptyPassword() {
        // Runs first, so no earlier join has added HomeNet and the refused attempt really leaves
        // nothing.
        assertNull(join("HomeNet", "[WPA2-PSK-CCMP]", ""));
        assertEquals("\"secret\"", join("HomeNet", "[WPA2-PSK-CCMP]", "secret").preSharedKey);
        // activity is the password screen from the last join, which finished after connecting.
        assertTrue(activity.isFinishing());
        assertEquals("\"old\"", join("Cafe", "[WEP]", "old").wepKeys[0]);
        // An open network with an empty password is accepted and gets key management NONE.
        assertTrue(join("Library", "[ESS]", "").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    @Test
    public void ipParserFillsEveryFieldOrNone() {
        // Single quotes are used so the JSON needs no escaping inside the Java string.
        String reply = "{'ip':'1.2.3.4','country_code':'FR','country_name':'France','region_code':'IDF','region_name':'IDF',"
                + "'city':'Paris','zip_code':'75001','time_zone':'Europe/Paris','latitude':48.86,'longitude':2.34,'metro_code':0}";
        IpInfo ipInfo = IpJsonParser.parseJsonIpModel(reply);
        assertEquals("1.2.3.4 France Paris 75001 48.86 2.34", String.join(" ", ipInfo.getExternalIP(),
                ipInfo.getCountryName(), ipInfo.getCity(), ipInfo.getZipCode(), ipInfo.getLatitude(), ipInfo.getLongitude()));

        // With one key renamed, both fields read null: the parser fills every field or none.
        ipInfo = IpJsonParser.parseJsonIpModel(reply.replace("'metro_code'", "'metro'"));
        assertNull(ipInfo.getExternalIP());
        assertNull(ipInfo.getLongitude());
    }

    @Test
    public void ratedFlagIsTrueOnlyForOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the stored value "1" counts as rated. "yes" reads as false.
        AppUtils.saveInShared("rateAppKey", "1", context);
        assertTrue(AppUtils.checkIfUserRateApp(context));
        AppUtils.saveInShared("rateAppKey", "yes", context);
        assertFalse(AppUtils.checkIfUserRateApp(context));
    }

    @Test
    public void deviceListShowsTheLoopbackSubnet() throws Exception {
        start(true);
        idleUntil(() -> host(1) != null);
        assertEquals("localhost (127.0.0.1)", text(host(0), R.id.ip_text));
        assertEquals("router", icon(host(0).findViewById(R.id.device_image)));
        assertEquals("127.0.0.2", text(host(1), R.id.ip_text));
        assertEquals("computer", icon(host(1).findViewById(R.id.device_image)));
    }
}
