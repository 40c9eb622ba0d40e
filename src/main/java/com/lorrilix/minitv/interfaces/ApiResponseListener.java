package com.lorrilix.minitv.interfaces;

/**
 * Receives the reply to a request made through ApiCall, with the code the caller gave the request.
 */
public interface ApiResponseListener {

    void onResponse(String response, int code);

    void onError(String message, int code);
}
