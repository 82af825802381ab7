/*
 * Lists scanned Wi-Fi networks as cards in a RecyclerView, one per WifiModel. The constructor
 * decodes the four signal bitmaps once and every card reuses them. onBindViewHolder fills SSID,
 * MAC and brand, picks an icon from the strength level, starts a vendor lookup whose results are
 * stored on the WifiModel and shown in the brand text, and sets two click listeners. A tap on the
 * info icon opens InformationActivity and a tap elsewhere on the card opens PasswordActivity, each
 * getting the WifiModel as the extra "WifiModel". setWifiModelArrayList swaps the list and redraws
 * all cards.
 */
package nohi.wifi.password.secure.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.api.ApiRequest;
import nohi.wifi.password.secure.models.WifiModel;
import nohi.wifi.password.secure.ui.activities.InformationActivity;
import nohi.wifi.password.secure.ui.activities.PasswordActivity;

import org.json.JSONObject;

public class WifiAdapter extends RecyclerView.Adapter {

    private ArrayList<WifiModel> wifiModels;
    private Activity activity;
    /**
     * Decoded once in the constructor and shared by all cards rather than decoded on every bind.
     */
    private Bitmap highSignalIcon, goodSignalIcon, mediumSignalIcon, lowSignalIcon;

    public WifiAdapter(Activity activity, ArrayList<WifiModel> wifiModels) {
        this.activity = activity;
        this.wifiModels = wifiModels;
        highSignalIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_wifi_high_signal_icon);
        goodSignalIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_wifi_good_signal_icon);
        mediumSignalIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_wifi_medium_signal_icon);
        lowSignalIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_wifi_low_signal_icon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                             final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View v = activity.getLayoutInflater().inflate(R.layout.single_wifi_card, parent, false);
        return new WifiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Final so the response and click listeners below can refer to this position's model.
        final WifiModel wifiModel = wifiModels.get(position);
        ((WifiViewHolder) holder).brandText.setText(wifiModel.getBrandName());
        ((WifiViewHolder) holder).ssidText.setText(wifiModel.getSsid());
        ((WifiViewHolder) holder).macText.setText(wifiModel.getMac());

        // Levels 3, 4 and 5 get their own icons; 1, 2 and any other value, for example 0 or 7,
        // fall back to the low signal icon.
        switch (wifiModel.getStrength()) {
            case 1:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(lowSignalIcon);
                break;
            case 2:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(lowSignalIcon);
                break;
            case 3:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(mediumSignalIcon);
                break;
            case 4:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(goodSignalIcon);
                break;
            case 5:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(highSignalIcon);
                break;
            default:
                ((WifiViewHolder) holder).strengthImage.setImageBitmap(lowSignalIcon);
                break;
        }


        // Looks up the vendor of the access point's MAC address
        String url = "https://macvendors.co/api/"+wifiModel.getMac()+"/json";
        // Each bind constructs a new request, so a card scrolled back into view looks its MAC
        // address up again.
        new ApiRequest(activity, Request.Method.POST, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Bad JSON or a missing "result" object throws here and is caught below, so
                    // neither model nor card changes.
                    JSONObject json = new JSONObject(response);
                    JSONObject result = json.getJSONObject("result");

                    String start_hex = "";

                    if (result.has("start_hex")) {
                        start_hex = result.getString("start_hex");
                    }

                    String end_hex = "";

                    if (result.has("end_hex")) {
                        end_hex = result.getString("end_hex");
                    }

                    String brandName;

                    if (result.has("company")) {
                        brandName = result.getString("company");
                    } else {
                        // A missing company becomes the localized unknown text, so the brand text
                        // is never left empty by a successful response.
                        brandName = activity.getString(R.string.unknown);
                    }


                    String address1 = "";
                    if (result.has("address")) {
                        address1 = result.getString("address");
                    }

                    String country = "";
                    if (result.has("country")) {
                        country = result.getString("country");
                    }


                    String type = "";
                    if (result.has("type")) {
                        type = result.getString("type");
                    }


                    String mac_prefix = "";
                    if (result.has("mac_prefix")) {
                        mac_prefix = result.getString("mac_prefix");
                    }

                    // The model is updated even when its card was reused meanwhile, so the next
                    // bind of this network shows the name.
                    wifiModel.setBrandName(brandName);
                    wifiModel.setStartHex(start_hex);
                    wifiModel.setEndHex(end_hex);
                    wifiModel.setCountry(country);
                    wifiModel.setAddress1(address1);
                    wifiModel.setType(type);
                    wifiModel.setMacPrefix(mac_prefix);

                    // Skips the text when the card was rebound to another MAC address meanwhile,
                    // or when the same name is already shown.
                    if (wifiModel.getMac().equals(((WifiViewHolder) holder).macText.getText().toString())
                            && !wifiModel.getBrandName().equals(((WifiViewHolder) holder).brandText.getText().toString())) {
                        ((WifiViewHolder) holder).brandText.setText(brandName);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });


        ((WifiViewHolder) holder).infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InformationActivity.class);
                // The model is added to the intent at the moment of the tap, so vendor fields a
                // finished lookup stored before then go with it.
                intent.putExtra("WifiModel", wifiModel);
                activity.startActivity(intent);
            }
        });

        ((WifiViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PasswordActivity.class);
                intent.putExtra("WifiModel", wifiModel);
                activity.startActivity(intent);
            }
        });
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        public TextView ssidText, macText, brandText;
        public ImageView strengthImage, infoImage;

        public WifiViewHolder(View itemView) {
            super(itemView);
            strengthImage = itemView.findViewById(R.id.strength_image);
            ssidText = itemView.findViewById(R.id.ssid);
            macText = itemView.findViewById(R.id.mac_text);
            brandText = itemView.findViewById(R.id.brand_text);
            infoImage = itemView.findViewById(R.id.info_image);
        }
    }

    @Override
    public int getItemCount() {
        return wifiModels.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible card, which also starts a new vendor lookup for
     * each.
     */
    public void setWifiModelArrayList(ArrayList<WifiModel> wifiModels) {
        this.wifiModels = wifiModels;
        notifyDataSetChanged();
    }
}
