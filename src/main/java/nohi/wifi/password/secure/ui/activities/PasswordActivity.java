/*
 * Shows the SSID of the WifiModel passed in the intent and waits for the connect button. On click
 * it decides from the capabilities string whether a password is needed, builds a WifiConfiguration
 * with the SSID and key quoted, adds and enables it, asks for a reconnect and closes the screen. A
 * refused empty password keeps the screen open with an error on the field.
 */
package nohi.wifi.password.secure.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.models.WifiModel;

/**
 * Takes the password of the network passed in the "WifiModel" extra and joins that network.
 */
public class PasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        final WifiModel wifiModel = (WifiModel) getIntent().getSerializableExtra("WifiModel");
        final EditText passwordEdit = findViewById(R.id.password_edit);
        ((TextView) findViewById(R.id.ssid_text)).setText(wifiModel.getSsid());

        findViewById(R.id.connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                String security = wifiModel.getSecurity();
                // Plain substring tests on the capabilities text: "[WPA2-PSK-CCMP]" counts as WPA,
                // "[WEP]" as WEP, and "[ESS]" as neither, so it is treated as open.
                boolean wpa = security.contains("WPA");
                boolean wep = security.contains("WEP");
                // An empty password is only accepted for an open network. Otherwise the error is
                // shown and nothing is added.
                if (password.isEmpty() && (wpa || wep)) {
                    passwordEdit.setError(getString(R.string.password_required));
                    return;
                }

                WifiConfiguration configuration = new WifiConfiguration();
                // WifiConfiguration takes ASCII SSIDs and keys inside double quotes, so HomeNet
                // becomes "\"HomeNet\"".
                configuration.SSID = "\"" + wifiModel.getSsid() + "\"";
                if (wpa) {
                    configuration.preSharedKey = "\"" + password + "\"";
                } else {
                    // Both WEP and open networks use key management NONE. A WEP key goes only into
                    // slot 0.
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    if (wep) {
                        configuration.wepKeys[0] = "\"" + password + "\"";
                    }
                }

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                int networkId = wifiManager.addNetwork(configuration);
                // With true, enableNetwork also disables the other saved networks so the device
                // connects to this one.
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
                // The screen closes right after the request, without waiting to see whether the
                // connection succeeds.
                finish();
            }
        });
    }
}
