/*
 * Pauses one stored download, found by key, and then tries to start the next queued download. run
 * reads the record from the repository, changes either its user-control flag or its status, saves
 * it, logs it, notifies the downloader's callback, and finally calls the inherited startNext so
 * that a waiting download can take the freed slot. A missing key only logs an error and returns,
 * so neither the callback nor startNext runs.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

public class PauseDownloadTask<DOWNLOAD extends Download, NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends StartNextDownloadTask {

    private static final String MODULE = "PauseDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    @NonNull
    private String downloadKey;

    public PauseDownloadTask(@NonNull Application application, @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader, @NonNull DownloadExecutor executor, @NonNull String downloadKey) {
        super(application, fileDownloader, executor);
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
    }

    @Override
    public void run() {
        pauseDownload();
    }

    private void pauseDownload() {
        DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();

        DOWNLOAD download = repository.getByKey(downloadKey);
        if (download == null) {
            FDLog.em(MODULE, "Not found download data. key: " + downloadKey);
            return;
        }

        // A running download is only flagged; others are marked as paused directly
        if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.CHECKING) {
            download.setUserControl(Download.UserControl.PAUSED);
        } else {
            download.setStatus(Download.Status.PAUSED);
        }
        // Saved before the callback and before startNext, so both see the paused state when they
        // read the repository.
        repository.update(download);

        FDLog.wm(MODULE, download.getLogInfo());
        fileDownloader.getCallback().onPauseDownload(fileDownloader, download);
        // Runs whatever the earlier status was, including a record that was already paused.
        super.startNext();
    }
}
