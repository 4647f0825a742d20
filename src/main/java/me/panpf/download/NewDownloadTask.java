/*
 * Handles a request to start a download on the work thread. Interceptors may veto it, and an
 * existing unfinished record is resumed. Otherwise a new record gets a status chosen from the
 * network state, the Wi-Fi preference and the running-download limit; it is stored and started
 * only when that status is DOWNLOADING. Each outcome is reported through the downloader's
 * callback.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.androidx.net.NetworkState;
import me.panpf.androidx.net.Networkx;
import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.NewDownloadException;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class NewDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> extends ResumeDownloadTask {

    private static final String MODULE = "NewDownload";

    @NonNull
    private Application application;
    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    @NonNull
    private NEW_DOWNLOAD newDownload;
    @NonNull
    private DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor;

    NewDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor, @NonNull NEW_DOWNLOAD newDownload) {
        super(application, fileDownloader, executor, "");
        this.application = application;
        this.fileDownloader = fileDownloader;
        this.newDownload = newDownload;
        this.executor = executor;
    }

    @Override
    public void run() {
        newDownload();
    }

    private void newDownload() {
        // Interceptors run in the order the downloader's list holds them; the first one to throw
        // ends the task, so later interceptors and all repository work are skipped.
        List<PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>>> interceptorList = fileDownloader.getNewDownloadInterceptors();
        if (interceptorList != null) {
            for (PriorityContainer<NewDownloadInterceptor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO>> interceptor : interceptorList) {
                try {
                    interceptor.item.onIntercept(fileDownloader, newDownload);
                } catch (NewDownloadException e) {
                    e.printStackTrace();
                    fileDownloader.getCallback().onNewDownloadIntercept(fileDownloader, newDownload, e);
                    return;
                }
            }
        }

        DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        String downloadKey = newDownload.getKey();

        DOWNLOAD download = repository.getByKey(downloadKey);
        // A finished record is deleted so the same key starts a fresh download instead of being
        // resumed.
        if (download != null && Download.Status.SUCCESS == download.getStatus()) {
            repository.delete(downloadKey, true);
            download = null;
        }

        // A record in any other status goes through the parent's resume logic, and no new record
        // is made.
        if (download != null) {
            super.doResumeDownload(download);

            FDLog.im(MODULE, "Resume download. " + newDownload.getLogInfo());
            fileDownloader.getCallback().onResumeDownload(fileDownloader, download);
            return;
        }

        int status = Download.Status.DOWNLOADING;
        boolean requiredWifiNetwork = false;
        NetworkState networkState = Networkx.getState(application);
        boolean downloadOnlyWifi = fileDownloader.getPreference().isMobileDataRemind();
        // Wi-Fi is required if either the preference or the request asks for it. Example: with the
        // preference off, a request not requiring Wi-Fi and only mobile data up, the status stays
        // DOWNLOADING. If the request requires Wi-Fi, the same network gives WAITING_WIFI.
        if (downloadOnlyWifi || newDownload.isRequiredWifiNetwork()) {
            requiredWifiNetwork = true;
            if (!networkState.isWifiActivated()) {
                status = Download.Status.WAITING_WIFI;
            }
        } else {
            if (!networkState.isActivated()) {
                status = Download.Status.WAITING_NETWORK;
            }
        }

        boolean reachMaxDownloadingLimit = fileDownloader.isReachMaxDownloadingLimit();
        // Only a download that could run now is queued; one already waiting for Wi-Fi or a network
        // keeps that status even at the limit.
        if (status == Download.Status.DOWNLOADING && reachMaxDownloadingLimit) {
            status = Download.Status.WAITING_QUEUE;
        }

        download = newDownload.toDownload();
        download.setStatus(status);
        download.setRequiredWifiNetwork(requiredWifiNetwork);
        download.setUserControl(Download.UserControl.NONE);
        download.setDownloaderVersion(124);
        download.setCreateTime(System.currentTimeMillis());
        // The record is inserted before the executor starts, so it is already in the repository
        // when the download runs.
        repository.insert(download);

        if (status == Download.Status.DOWNLOADING) {
            executor.start(download);
        }

        FDLog.im(MODULE, fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + newDownload.getLogInfo());
        fileDownloader.getCallback().onNewDownload(fileDownloader, download);
    }
}
