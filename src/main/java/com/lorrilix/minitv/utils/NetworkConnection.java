/*
 * One shared instance whose isConnected asks AppUtils.isInternetOn, which is true only when an
 * active network is connected.
 */
package com.lorrilix.minitv.utils;

import android.content.Context;

public class NetworkConnection {

    private static final NetworkConnection instance = new NetworkConnection();

    public static NetworkConnection getInstance() {
        return instance;
    }

    public boolean isConnected(Context context) {
        return AppUtils.isInternetOn(context);
    }
}
