/*
 * Deletes a single download record by key, but only when the repository holds a record for that
 * key and its status is SUCCESS. In any other case it logs an error and leaves the record alone.
 * The deleteFile flag is forwarded to the repository's delete call.
 */
package me.panpf.download.operate;

import androidx.annotation.NonNull;

import me.panpf.download.FDLog;
import me.panpf.download.FileDownloader;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

/**
 * 删除下载数据
 */
public class DeleteCompletedDownloadTask implements Runnable {
    private static final String SCOPE = "DeleteCompletedDownload";

    @NonNull
    private FileDownloader fileDownloader;
    @NonNull
    private String downloadKey;
    private boolean deleteFile;

    public DeleteCompletedDownloadTask(@NonNull FileDownloader fileDownloader, @NonNull String downloadKey, boolean deleteFile) {
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        deleteCompletedDownload();
    }

    private void deleteCompletedDownload() {
        DownloadRepository repository = fileDownloader.getRepository();
        Download download = repository.getByKey(downloadKey);
        if (download == null) {
            FDLog.em(SCOPE, "Not found download data. key: " + downloadKey);
            return;
        }

        // A record in any other status, such as one still running or waiting, is refused here, so
        // this task never removes an unfinished download.
        if (Download.Status.SUCCESS != download.getStatus()) {
            FDLog.em(SCOPE, "No completed. " + download.getLogInfo());
            return;
        }

        // The log line below uses the Download fetched earlier, so its info is still available
        // after the record is deleted by key.
        repository.delete(downloadKey, deleteFile);
        FDLog.wm(SCOPE, download.getLogInfo());
    }
}
