/*
 * Runnable that reads the current network state once per run and resumes waiting downloads to
 * match. On Wi-Fi it asks FileDownloader to resume downloads waiting for Wi-Fi or any network; on
 * mobile data, only those waiting for any network; on disconnect it only logs.
 */
package me.panpf.download;

import android.content.Context;

import androidx.annotation.NonNull;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;

public class DownloadNetworkChangedTask implements Runnable {

    private static final String SCOPE = "DownloadNetworkChangedTask";
    @NonNull
    private Context appContext;
    @NonNull
    private FileDownloader fileDownloader;

    DownloadNetworkChangedTask(@NonNull Context context, @NonNull FileDownloader fileDownloader) {
        this.appContext = context.getApplicationContext();
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        // State is read when run executes, not when the task was created, so a delayed run acts on
        // the network at that moment.
        NetworkState networkState = Networkx.getState(appContext);
        if (!networkState.isActivated()) {
            FDLog.wm(DownloadNetworkChangedTask.SCOPE, "Network disconnect");
        } else if (networkState.isWifiActivated()) {
            FDLog.im(DownloadNetworkChangedTask.SCOPE, "Wifi connected");
            this.fileDownloader.postResumeAllWaitingWifiOrNetworkDownload();
        } else {
            FDLog.im(DownloadNetworkChangedTask.SCOPE, "Mobile data connected");
            this.fileDownloader.postResumeAllWaitingNetworkDownload();
        }
    }
}
