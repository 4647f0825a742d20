/*
 * Resumes a stored download and chooses its next status from its current status, the network state
 * and the concurrent-download limit. run looks up the record by key and hands it to
 * doResumeDownload, which batch and retry subclasses also call directly. doResumeDownload sets the
 * new status, clears user control, calls the newStatus hook and saves the record. It passes the
 * record to the executor only when the new status is DOWNLOADING. Subclasses override newStatus to
 * adjust the record before it is saved.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;
import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class ResumeDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        implements Runnable {

    private static final String MODULE = "ResumeDownload";

    @NonNull
    private Application application;

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    @NonNull
    private DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;

    @NonNull
    private String downloadKey;

    ResumeDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor, @NonNull String downloadKey) {
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
        this.executor = executor;
    }

    @Override
    public void run() {
        resumeDownload();
    }

    private void resumeDownload() {
        DownloadRepository<DOWNLOAD> downloadRepository = fileDownloader.getRepository();

        DOWNLOAD download = downloadRepository.getByKey(downloadKey);
        if (download == null) {
            FDLog.em(MODULE, "Not found download data. key: " + downloadKey);
            return;
        }

        doResumeDownload(download);

        // Logs the status after doResumeDownload, which is unchanged if no network was active, so
        // the line shows whether the download started, was queued or keeps waiting.
        FDLog.im(MODULE, fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + download.getLogInfo());

        fileDownloader.getCallback().onResumeDownload(fileDownloader, download);
    }

    /**
     * Package-private so that batch and retry subclasses can resume records they already hold
     * without a key lookup. Example: a WAITING_WIFI record, with only mobile data active and the
     * limit not reached, has its Wi-Fi requirement cleared, becomes DOWNLOADING and is started.
     * With no active network, the method returns before anything is changed or saved.
     */
    void doResumeDownload(@NonNull DOWNLOAD download) {
        int status = Download.Status.DOWNLOADING;
        if (Download.Status.WAITING_WIFI == download.getStatus()) {
            NetworkState networkState = Networkx.getState(application);
            if (!networkState.isActivated()) {
                FDLog.wm(MODULE, "No activated network. " + fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + download.getLogInfo());
                return;
            }

            if (networkState.isMobileActivated()) {
                download.setRequiredWifiNetwork(false);    // 改为移动数据下载
            }
        } else if (Download.Status.WAITING_NETWORK == download.getStatus()) {
            NetworkState networkState = Networkx.getState(application);
            if (!networkState.isActivated()) {
                FDLog.wm(MODULE, "No activated network. " + fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + download.getLogInfo());
                return;
            }
        } else {
            boolean mobileDataRemind = fileDownloader.getPreference().isMobileDataRemind();
            NetworkState networkState = Networkx.getState(application);
            if (mobileDataRemind && download.isRequiredWifiNetwork()) {
                if (!networkState.isWifiActivated()) {
                    status = Download.Status.WAITING_WIFI;
                }
            } else {
                if (!networkState.isActivated()) {
                    status = Download.Status.WAITING_NETWORK;
                }
            }
        }

        // 判断是否已达到同时下载数上限
        boolean reachMaxDownloadingLimit = fileDownloader.isReachMaxDownloadingLimit();
        // Only a download that could start is moved to the queue; a network-wait status is kept
        // even when the limit is reached.
        if (status == Download.Status.DOWNLOADING && reachMaxDownloadingLimit) {
            status = Download.Status.WAITING_QUEUE;
        }

        download.setStatus(status);
        download.setUserControl(Download.UserControl.NONE);
        // The hook runs before update, so any change it makes, such as the retry count, is saved
        // together with the status.
        newStatus(download, status);
        fileDownloader.getRepository().update(download);

        if (status == Download.Status.DOWNLOADING) {
            // 进入任务队列进行下载
            executor.start(download);
        }
    }

    // Hook for subclasses, called after the new status is set
    protected void newStatus(@NonNull Download download, int newStatus) {
    }
}
