/*
 * Singleton that turns system connectivity changes into onConnected and onDisconnected calls on
 * registered NetworkStateListeners. register() chooses the mechanism by API level. From API 21 it
 * registers RiverNetworkCallback with ConnectivityManager; below that it registers a
 * NetworkStateReceiver for CONNECTIVITY_ACTION, which reports through the private ManagerListener.
 * Both paths end in handleNetworkChange, which passes each event to every listener in the set.
 * Each call to register adds another system registration, so events are delivered once per
 * registration.
 */
package com.lanrato.riversdk.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 网络连接状态管理
 *
 */
public class NetworkStateManager {
    private static final String TAG = "NetworkStateManager";

    /**
     * 网络连接关闭
     */
    private static final int NETWORK_DISCONNECTED = 0;
    /**
     * 网络已连接（只标识已连接，但没有透传具体类型）
     */
    private static final int NETWORK_CONNECTED = 1;

    private static volatile NetworkStateManager instance;

    private NetworkStateManager() {}

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 对接网络变化
     */
    public interface NetworkStateListener {
        /**
         * 网络已连接
         */
        void onConnected();

        /**
         * 网络连接断开
         */
        void onDisconnected();
    }

    /**
     * 定义消息广播
     *
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        private final NetworkStateListener listener;

        public NetworkStateReceiver(NetworkStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.i(TAG, "NetworkStateReceiver onReceive!");
            // A receiver built with a null listener ignores every broadcast.
            if (listener == null) {
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Only below API 23 is the state read from getActiveNetworkInfo; from API 23 this
            // receiver reports nothing. register() uses the receiver only below API 21, so on that
            // path the check always passes.
            if (Build.VERSION.SDK_INT < 23) {
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected()) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            }
        }
    }

    /**
     * Non-static so that its callbacks can reach handleNetworkChange on this manager. Callbacks
     * arrive per Network, so each network that becomes available or is lost produces its own
     * event.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class RiverNetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            LogHelper.i(TAG, "RiverNetworkCallback onAvailable!");
            super.onAvailable(network);
            handleNetworkChange(NETWORK_CONNECTED);
        }

        @Override
        public void onCapabilitiesChanged(Network network,
                NetworkCapabilities networkCapabilities) {
            // Capability changes are not passed on to listeners.
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLost(Network network) {
            LogHelper.w(TAG, "RiverNetworkCallback onLost!");
            super.onLost(network);
            handleNetworkChange(NETWORK_DISCONNECTED);
        }
    }

    /**
     * A HashSet, so adding the same listener twice keeps a single entry, and the notification
     * order is not defined.
     */
    private final Set<NetworkStateListener> listeners = new HashSet<>();

    /**
     * 添加网络状态监听
     */
    public void addListener(NetworkStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void register(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                //网络请求对象创建
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // A default NetworkRequest, with no capabilities or transports added here.
                NetworkRequest request = builder.build();
                connectivityManager.registerNetworkCallback(request, new RiverNetworkCallback());
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver forwards to ManagerListener, which calls the same handleNetworkChange
            // as the callback path.
            context.registerReceiver(new NetworkStateReceiver(new ManagerListener()), filter);
        }
    }

    private class ManagerListener implements NetworkStateListener {
        @Override
        public void onConnected() {
            handleNetworkChange(NETWORK_CONNECTED);
        }

        @Override
        public void onDisconnected() {
            handleNetworkChange(NETWORK_DISCONNECTED);
        }
    }

    private void handleNetworkChange(int networkState) {
        LogHelper.i(TAG, "handleOnNetworkChange networkState:" + networkState);
        // With no listeners, the event is only logged.
        if (listeners.size() == 0) {
            return;
        }

        switch (networkState) {
            case NETWORK_CONNECTED:
                for (NetworkStateListener listener : listeners) {
                    listener.onConnected();
                }
                break;
            case NETWORK_DISCONNECTED:
                for (NetworkStateListener listener : listeners) {
                    listener.onDisconnected();
                }
                break;
        }
    }
}
