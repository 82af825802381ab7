/*
 * Reads the WifiModel serialized into the launching intent under the key "WifiModel" and copies
 * six of its fields into the text views of activity_information. Nothing is written back to the
 * model.
 */
package nohi.wifi.password.secure.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.models.WifiModel;

/**
 * Shows the details of the network passed in the "WifiModel" extra.
 */
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // The launching intent must carry this extra under exactly this key. There is no fallback,
        // so every setText below depends on it.
        WifiModel wifiModel = (WifiModel) getIntent().getSerializableExtra("WifiModel");
        ((TextView) findViewById(R.id.ssid_text)).setText(wifiModel.getSsid());
        ((TextView) findViewById(R.id.mac_text)).setText(wifiModel.getMac());
        ((TextView) findViewById(R.id.security_text)).setText(wifiModel.getSecurity());
        ((TextView) findViewById(R.id.brand_text)).setText(wifiModel.getBrandName());
        ((TextView) findViewById(R.id.address_text)).setText(wifiModel.getAddress1());
        ((TextView) findViewById(R.id.country_text)).setText(wifiModel.getCountry());
    }
}
