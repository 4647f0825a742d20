/*
 * Reads the current network state and resumes the downloads that were waiting for it. On Wi-Fi it
 * resumes both Wi-Fi-waiting and network-waiting downloads, and on mobile data only the
 * network-waiting ones. With no connection it only logs a warning.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;

public class NetworkChangedTask implements Runnable {

    private static final String MODULE = "DownloadNetworkChangedTask";

    @NonNull
    private Application application;
    @NonNull
    private FileDownloader fileDownloader;

    NetworkChangedTask(@NonNull Application application, @NonNull FileDownloader fileDownloader) {
        this.application = application;
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        NetworkState networkState = Networkx.getState(application);
        if (!networkState.isActivated()) {
            FDLog.wm(MODULE, "Network disconnect");
        } else if (networkState.isWifiActivated()) {
            FDLog.im(MODULE, "Wifi connected");
            fileDownloader.postResumeAllWaitingWifiOrNetworkDownload();
        } else {
            FDLog.im(MODULE, "Mobile data connected");
            // Downloads that need Wi-Fi therefore keep waiting while only mobile data is up.
            fileDownloader.postResumeAllWaitingNetworkDownload();
        }
    }
}
