/*
 * Hook run before a new download is created; throwing NewDownloadException from onIntercept makes
 * NewDownloadTask drop the request and report it through the downloader's callback.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import me.panpf.download.core.NewDownloadException;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

public interface NewDownloadInterceptor<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {
    void onIntercept(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull NEW_DOWNLOAD newDownload) throws NewDownloadException;
}
