/*
 * Wraps a Volley string request so that building it also sends it. The constructor keeps the form
 * parameters, creates one request queue on first use and adds the request to that queue. Volley
 * then asks getParams for the parameters when it builds the request body.
 */
package nohi.wifi.password.secure.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * A string request that sends itself: the constructor adds it to the one queue kept for the app.
 */
public class ApiRequest extends StringRequest {

    /**
     * Static, so every ApiRequest shares one queue. Once it is created, later calls never build
     * another.
     */
    private static RequestQueue requestQueue;
    private Map<String, String> params;

    public ApiRequest(Context context, int method, String url, Map<String, String> params,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Set before the request is added to the queue, because getParams may be read as soon as
        // dispatch starts.
        this.params = params;
        if (requestQueue == null) {
            // The application context is used because the queue outlives whichever activity sent
            // the first request.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returned as given. MainActivity passes null for its GET lookup.
        return params;
    }
}
