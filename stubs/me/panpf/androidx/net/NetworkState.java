/*
 * Stand-in written for this project: the maker's Android utility library is not served by any
 * registry, so only the members this library calls are written here.
 */
package me.panpf.androidx.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * The state of the active network when it was read.
 */
public class NetworkState {

    @Nullable
    private final NetworkInfo networkInfo;

    NetworkState(@Nullable NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public boolean isActivated() {
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifiActivated() {
        return isActivated() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileActivated() {
        return isActivated() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
