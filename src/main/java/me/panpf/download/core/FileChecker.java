/*
 * Interface with two methods that take the same context, downloader, download, download state,
 * request and local file. match returns a boolean, while onCheck returns nothing.
 */
package me.panpf.download.core;

import android.app.Application;

import androidx.annotation.NonNull;

import java.io.File;

import me.panpf.download.FileDownloader;
import me.panpf.download.NewDownload;
import me.panpf.download.data.Download;

@SuppressWarnings("RedundantThrows")
public interface FileChecker<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> {
    boolean match(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request, @NonNull File file);

    /**
     * Failure can be reported only by throwing DownloadException or CanceledException, since the
     * method returns nothing.
     */
    void onCheck(@NonNull Application context, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DOWNLOAD download, @NonNull Downloading<RESPONSE_INFO> downloading, @NonNull Request request, @NonNull File file) throws DownloadException, CanceledException;
}
