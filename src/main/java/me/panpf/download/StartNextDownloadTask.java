/*
 * Picks at most one download from the waiting queue and tries to start it, filling a free download
 * slot. startNext stops early when the concurrent-download limit is reached or the queue is empty.
 * Otherwise it sorts the queue by last operate time, takes the first record, chooses a status from
 * the network state, saves it, and starts it on the executor only when the status is DOWNLOADING.
 * PauseDownloadTask calls startNext directly after pausing.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;
import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadLastOperateTimeComparator;
import me.panpf.download.data.DownloadRepository;
import me.panpf.javax.collections.Collectionx;

public class StartNextDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        implements Runnable {

    private static final String MODULE = "NextDownload";

    @NonNull
    private Application application;

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    @NonNull
    private DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;

    StartNextDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor) {
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.executor = executor;
    }

    @Override
    public void run() {
        startNext();
    }

    void startNext() {
        DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();

        // 判断是否已达到同时下载数上限
        boolean reachMaxDownloadingLimit = fileDownloader.isReachMaxDownloadingLimit();
        if (reachMaxDownloadingLimit) {
            FDLog.wm(MODULE, "Reach max downloading queue");
            return;
        }

        // 按最后操作时间排序，取第一个等待中的任务
        List<DOWNLOAD> waitingQueue = repository.listWaitingQueue();
        // The comparator is built with false, and the first element after this sort is the one
        // that gets started.
        Collectionx.sortWith(waitingQueue, new DownloadLastOperateTimeComparator<DOWNLOAD>(false));
        DOWNLOAD nextWaitingDownload = Collectionx.firstOrNull(waitingQueue);

        if (nextWaitingDownload == null) {
            FDLog.im(MODULE, "No waiting queue task");
            return;
        }

        // 开始下载下一个任务
        int status = Download.Status.DOWNLOADING;
        NetworkState networkState = Networkx.getState(application);
        boolean mobileDataRemind = fileDownloader.getPreference().isMobileDataRemind();
        // Follows the same rule as resuming a paused download. WAITING_QUEUE is not needed here
        // because the limit was already checked above.
        if (mobileDataRemind && nextWaitingDownload.isRequiredWifiNetwork()) {
            if (!networkState.isWifiActivated()) {
                status = Download.Status.WAITING_WIFI;
            }
        } else {
            if (!networkState.isActivated()) {
                status = Download.Status.WAITING_NETWORK;
            }
        }

        // A record that cannot start still leaves the waiting queue with a network-wait status,
        // and this call does not try the next queued record.
        nextWaitingDownload.setStatus(status);
        nextWaitingDownload.setUserControl(Download.UserControl.NONE);
        repository.update(nextWaitingDownload);

        if (status == Download.Status.DOWNLOADING) {
            // 进入任务队列进行下载
            executor.start(nextWaitingDownload);
        }

        // Logged whichever status was chosen.
        FDLog.im(MODULE, nextWaitingDownload.getLogInfo());
    }
}
