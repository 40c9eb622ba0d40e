package com.lorrilix.minitv.utils;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.lorrilix.minitv.interfaces.ApiResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests to the backend with Volley. The reply body goes to the listener's onResponse, a
 * failure to its onError, both with the code the caller gave.
 */
public class ApiCall {

    private static ApiCall instance;
    private RequestQueue queue;
    private Context queueContext;

    public static synchronized ApiCall getInstance() {
        if (instance == null) {
            instance = new ApiCall();
        }
        return instance;
    }

    /**
     * The queue belongs to the application it was made for; a new application gets a new one.
     */
    public RequestQueue getRequestQueue(Context context) {
        Context app = context.getApplicationContext();
        if (queue == null || queueContext != app) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            queueContext = app;
        }
        return queue;
    }

    /** Sends params in the query string. */
    public void makeGetRequest(Context context, String path, Map<String, String> params, Map<String, String> headers, ApiResponseListener listener, String tag, int code) {
        Uri.Builder url = Uri.parse(ApiConstants.BASE_URL + path).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        send(context, Request.Method.GET, url.toString(), null, headers, listener, tag, code);
    }

    /** Sends params as form fields. */
    public void makePostRequest(Context context, String path, Map<String, String> params, Map<String, String> headers, ApiResponseListener listener, String tag, int code) {
        send(context, Request.Method.POST, ApiConstants.BASE_URL + path, params, headers, listener, tag, code);
    }

    /**
     * The maps are copied here, since callers reuse and clear theirs right after the call.
     */
    private void send(Context context, int method, String url, Map<String, String> params, Map<String, String> headers, final ApiResponseListener listener, String tag, final int code) {
        final Map<String, String> form = params == null ? null : new HashMap<>(params);
        final Map<String, String> headerCopy = new HashMap<>(headers);
        StringRequest request = new StringRequest(method, url,
                response -> listener.onResponse(response, code),
                error -> listener.onError(String.valueOf(error.getMessage()), code)) {
            @Override
            public Map<String, String> getHeaders() {
                return headerCopy;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return form;
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }
}
