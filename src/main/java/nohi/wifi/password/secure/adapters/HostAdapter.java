/*
 * Shows discovered network hosts as cards in a RecyclerView, one card per HostBean in a list held
 * by reference. onCreateViewHolder inflates a card whose views HostViewHolder looks up once, and
 * onBindViewHolder fills in the address, hostname, MAC, vendor name and a device icon. Each bind
 * then starts a vendor lookup for the host's MAC address; the response writes the company name
 * into the HostBean and, when the card still shows that host, into the brand text.
 * setHostBeanArrayList swaps the list and redraws every card.
 */
package nohi.wifi.password.secure.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import nohi.wifi.password.secure.R;
import nohi.wifi.password.secure.api.ApiRequest;
import nohi.wifi.password.secure.discovery.network.HostBean;

import org.json.JSONObject;

public class HostAdapter extends RecyclerView.Adapter {

    /**
     * Read by getItemCount and onBindViewHolder, so both always see the same list; replacing it
     * goes through setHostBeanArrayList.
     */
    private ArrayList<HostBean> hosts;
    /**
     * Used to inflate cards and as the context handed to each vendor lookup request.
     */
    private Activity activity;

    /**
     * The list is kept by reference as given. Later changes to it show only after a notify call
     * such as setHostBeanArrayList.
     */
    public HostAdapter(final ArrayList<HostBean> hosts, Activity activity) {
        this.hosts = hosts;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   final int viewType) {
        // attachToRoot is false because the RecyclerView adds the card to the parent itself.
        View v = activity.getLayoutInflater().inflate(R.layout.single_connection_card, parent, false);
        return new HostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // position is always in 0..getItemCount()-1, since both read the same list.
        final HostBean host = hosts.get(position);
        ((HostViewHolder) holder).brandText.setText(host.getCompanyName());
        ((HostViewHolder) holder).ipText.setText(host.getIpAddress());
        ((HostViewHolder) holder).macText.setText(host.getHardwareAddress());

        // Type 0 always gets the router icon, whether or not the host is alive.
        if (host.deviceType == 0) {
            ((HostViewHolder) holder).deviceImage
                    .setImageResource(R.drawable.router);
        } else {
            // A host that is not alive and has no known MAC address is shown as down
            if (host.isAlive == 1 || !host.hardwareAddress.equals("00:00:00:00:00:00")) {
                ((HostViewHolder) holder).deviceImage
                        .setImageResource(R.drawable.computer);
            } else {
                ((HostViewHolder) holder).deviceImage
                        .setImageResource(R.drawable.computer_down);
            }
        }

        if (host.hostname != null && !host.hostname.equals(host.ipAddress)) {
            ((HostViewHolder) holder).ipText.setText(host.hostname + " (" + host.ipAddress + ")");
        } else {
            ((HostViewHolder) holder).ipText.setText(host.ipAddress);
        }

        // Looks up the vendor of the MAC address
        String url = "https://macvendors.co/api/"+host.getHardwareAddress()+"/json";
        // Each bind constructs a new request, so scrolling a card back into view repeats the
        // lookup for its MAC address.
        new ApiRequest(activity, Request.Method.POST, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Bad JSON or a missing "result" object throws here and lands in the catch
                    // below, leaving both the host and the card unchanged.
                    JSONObject json = new JSONObject(response);
                    JSONObject result = json.getJSONObject("result");

                    String start_hex = "";

                    if (isStringExists(result, "start_hex")) {
                        start_hex = result.getString("start_hex");
                    }

                    String end_hex = "";

                    if (result.has("end_hex")) {
                        end_hex = result.getString("end_hex");
                    }

                    String brandName = "";

                    // Without a "company" key the name stays empty, and an empty name is still
                    // stored on the host.
                    if (result.has("company")) {
                        brandName = result.getString("company");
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

                    // The host is updated even when its card has since been reused, so the name
                    // shows the next time this host is bound.
                    host.setCompanyName(brandName);

                    // The text view is touched only while the card still shows this host's MAC
                    // address, and only when the name differs from what it already shows.
                    if (host.getHardwareAddress().equals(((HostViewHolder) holder).macText.getText().toString())
                            && !host.getCompanyName().equals(((HostViewHolder) holder).brandText.getText().toString())) {
                        ((HostViewHolder) holder).brandText.setText(brandName);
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
    }

    /**
     * Returns o.has(name); a null object throws inside the try and yields false instead.
     */
    public boolean isStringExists(JSONObject o, String name) {
        boolean check = false;

        try {
            if (o.has(name)) {
                check = true;
            }
        }
        catch (Exception ex) {
            check = false;
        }

        return check;
    }

    /**
     * Holds the card's child views so each bind does not search the view tree again.
     */
    class HostViewHolder extends RecyclerView.ViewHolder {
        public TextView ipText, macText, brandText;
        public ImageView deviceImage;
        public LinearLayout progressLayout;

        public HostViewHolder(View itemView) {
            super(itemView);
            ipText = itemView.findViewById(R.id.ip_text);
            macText = itemView.findViewById(R.id.mac_text);
            brandText = itemView.findViewById(R.id.brand_text);
            deviceImage = itemView.findViewById(R.id.device_image);
            progressLayout = itemView.findViewById(R.id.linear_progress);
        }
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible card, which starts a new vendor lookup for each
     * of them.
     */
    public void setHostBeanArrayList(ArrayList<HostBean> hosts) {
        this.hosts = hosts;
        notifyDataSetChanged();
    }
}
