package com.calmerel.lightidlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;

import com.calmerel.lightidlib.engine.QuicmoManager;

import java.net.InetAddress;
import java.util.List;

/**
 * Connectivity of the device, read through the context given to QuicmoManager.initQuicmo.
 */
public class NetworkState {

    private static ConnectivityManager connectivity() {
        Context context = QuicmoManager.getContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = connectivity();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isConnected() {
        ConnectivityManager cm = connectivity();
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The first DNS server of the active network, or null when the device reports none (the
     * resolver then falls back to the system configuration).
     */
    public static String getDnsServer() {
        ConnectivityManager cm = connectivity();
        LinkProperties lp = cm == null ? null : cm.getLinkProperties(cm.getActiveNetwork());
        List<InetAddress> servers = lp == null ? null : lp.getDnsServers();
        return servers == null || servers.isEmpty() ? null : servers.get(0).getHostAddress();
    }
}
