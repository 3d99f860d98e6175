/*
 * Tracks connectivity for the SDK through one runtime-registered receiver whose state is static.
 * registerReceiver seeds netStateFlag from NetworkState and registers the single instance for
 * connectivity broadcasts. Each broadcast re-reads availability, stores it in netStateFlag and
 * calls every listener in the static list with onNetworkAvailable or onNetworkLost. The listener
 * list does not depend on the receiver, so listeners can be added before or after registration.
 * unregisterReceiver drops the instance, so a later registerReceiver registers a new one.
 */
package com.calmerel.lightidlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.NetworkState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity receiver, registered at runtime. It keeps netStateFlag (network available) and
 * tells the listeners when the network comes or goes.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    public interface NetStateListener {
        void onNetworkAvailable();

        void onNetworkLost();
    }

    /**
     * Written by registerReceiver and onReceive; volatile so that reads on other threads see the
     * latest value.
     */
    public static volatile boolean netStateFlag;
    /**
     * Copy-on-write, so onReceive can iterate while other threads add or remove listeners, with no
     * ConcurrentModificationException.
     */
    private static final List<NetStateListener> listeners = new CopyOnWriteArrayList<>();
    private static NetStateChangeReceiver receiver;

    public static synchronized void registerReceiver(Context context) {
        // Refreshed on every call, even when a receiver is already registered, so the flag is
        // current before the first broadcast arrives.
        netStateFlag = NetworkState.isNetworkAvailable();
        if (receiver == null) {
            receiver = new NetStateChangeReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    public static void registerObserver(NetStateListener listener) {
        addListener(listener);
    }

    public static void addListener(NetStateListener listener) {
        // The contains check keeps a listener from being added twice, which would notify it twice
        // per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = NetworkState.isNetworkAvailable();
        Logger.info("network available: " + available);
        netStateFlag = available;
        for (NetStateListener listener : listeners) {
            if (available) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkLost();
            }
        }
    }
}
