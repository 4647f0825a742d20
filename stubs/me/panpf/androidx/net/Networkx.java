/*
 * Stand-in written for this project: the maker's Android utility library is not served by any
 * registry, so only the members this library calls are written here.
 */
package me.panpf.androidx.net;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

public class Networkx {

    @NonNull
    public static NetworkState getState(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return new NetworkState(manager != null ? manager.getActiveNetworkInfo() : null);
    }
}
