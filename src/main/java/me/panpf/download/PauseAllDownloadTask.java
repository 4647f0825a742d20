/*
 * Pauses every active download from the repository in one pass, saving each change and reporting
 * each download to the downloader's callback; with no active downloads it only logs a warning.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class PauseAllDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo> implements Runnable {

    private static final String MODULE = "PauseAllDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    PauseAllDownloadTask(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader) {
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        pauseAllDownload();
    }

    private void pauseAllDownload() {
        DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        List<DOWNLOAD> downloadList = repository.listActive();
        if (downloadList == null || downloadList.isEmpty()) {
            FDLog.wm(MODULE, "Not found running or waiting download data");
            return;
        }

        for (DOWNLOAD download : downloadList) {
            // Downloading or checking records keep their status and are only marked with a user
            // pause, while waiting records are switched straight to PAUSED.
            if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.CHECKING) {
                download.setUserControl(Download.UserControl.PAUSED);
            } else {
                download.setStatus(Download.Status.PAUSED);
            }
            // Each record is saved before its callback fires, so code reading the repository from
            // the callback finds the new value.
            repository.update(download);
            fileDownloader.getCallback().onPauseDownload(fileDownloader, download);
            FDLog.wm(MODULE, download.getLogInfo());
        }

        FDLog.wm(MODULE, "Paused " + downloadList.size() + " running or waiting download data");
    }
}
