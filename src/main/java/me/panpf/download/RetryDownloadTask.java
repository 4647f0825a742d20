/*
 * Retries a download that ended in ERROR by resuming it through the parent's doResumeDownload. The
 * record is fetched by key. A missing record, or any status other than ERROR, only logs an error.
 * The record's onRetryDownload is called with the optional bundle before the resume. The newStatus
 * override counts a retry only when the resume actually starts downloading, and the
 * onRetryDownload callback then reports the attempt.
 */
package me.panpf.download;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class RetryDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends ResumeDownloadTask<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> {

    private static final String MODULE = "Retry";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    @NonNull
    private String downloadKey;

    @Nullable
    private Bundle datas;

    RetryDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor, @NonNull String downloadKey, @Nullable Bundle datas) {
        super(application, fileDownloader, executor, downloadKey);
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
        this.datas = datas;
    }

    @Override
    public void run() {
        retry();
    }

    private void retry() {
        DownloadRepository<DOWNLOAD> downloadRepository = fileDownloader.getRepository();

        DOWNLOAD download = downloadRepository.getByKey(downloadKey);
        if (download == null) {
            FDLog.em(MODULE, "Not found download data. key: " + downloadKey);
            return;
        }

        if (Download.Status.ERROR != download.getStatus()) {
            String statusName = fileDownloader.getCodeNameConverter().getStatusName(download.getStatus());
            FDLog.em(MODULE, "Status error. status: " + statusName + ". key: " + downloadKey);
            return;
        }

        download.onRetryDownload(this.datas);
        super.doResumeDownload(download);

        FDLog.wm(MODULE, "Retry. " + download.getLogInfo());
        fileDownloader.getCallback().onRetryDownload(fileDownloader, download);
    }

    @Override
    protected void newStatus(@NonNull Download download, int newStatus) {
        super.newStatus(download, newStatus);

        if (newStatus == Download.Status.DOWNLOADING) {
            download.setRetryCount(download.getRetryCount() + 1);
        }
    }
}
