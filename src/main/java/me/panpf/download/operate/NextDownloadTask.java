/*
 * Picks the next download that is waiting for a free slot and chooses its new status from the
 * current network state and the mobile-data preference. It saves that status to the repository,
 * and it starts the executor only when the status stays at 150. If the downloader has already
 * reached its limit of running downloads, nothing is read or changed.
 */
package me.panpf.download.operate;

import android.content.Context;

import androidx.annotation.NonNull;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;
import me.panpf.download.DownloadLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class NextDownloadTask implements Runnable {
    private static final String SCOPE = "NextDownload";

    @NonNull
    private Context appContext;
    @NonNull
    private FileDownloader fileDownloader;

    public NextDownloadTask(@NonNull Context context, @NonNull FileDownloader fileDownloader) {
        // The application context is kept instead of the given context, so the task never holds on
        // to a shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        startNext();
    }

    void startNext() {
        DownloadRepository repository = fileDownloader.getRepository();

        if (fileDownloader.isReachMaxDownloadingLimit()) {
            DownloadLog.w(SCOPE, "Reach max downloading limit");
            return;
        }

        Download nextDownload = repository.getNextWaitingLimit();
        if (nextDownload == null) {
            DownloadLog.i(SCOPE, "No waiting limit task");
        } else {
            // 150: running, 130: waiting for wifi, 120: waiting for network
            int downloadState = 150;
            NetworkState networkState = Networkx.getState(appContext);
            boolean mobileDataRemind = fileDownloader.getPreference().isMobileDataRemind();
            // network type 1: wifi only
            if (mobileDataRemind && 1 == nextDownload.getNetworkType()) {
                // With the reminder on and a wifi-only task, only an active wifi connection keeps
                // the status at 150. Otherwise, any active network is enough.
                if (!networkState.isWifiActivated()) {
                    downloadState = 130;
                }
            } else {
                if (!networkState.isActivated()) {
                    downloadState = 120;
                }
            }

            // The status and a control value of 0 are written in one update, so the record is
            // stored even when it will not start yet.
            nextDownload.setStatus(downloadState);
            nextDownload.setControl(0);
            repository.update(nextDownload);

            // A task set to 130 or 120 stays stored in that status and is not started here.
            if (downloadState == 150) {
                fileDownloader.getExecutor().start(nextDownload);
            }

            DownloadLog.i(SCOPE, nextDownload.toSimpleLog());
        }
    }
}
