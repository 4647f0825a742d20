/*
 * Deletes every successful download record and reports each deletion to the callback. The
 * deleteFile flag chosen at construction decides whether the downloaded files go too. It reads the
 * success list once, skips null entries, deletes each record, fires onDeleteDownload and logs it.
 * A null or empty list only produces a warning.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

/**
 * 删除所有的下载成功的
 */
@SuppressWarnings("WeakerAccess")
public class DeleteAllSuccessDownloadTask<DOWNLOAD extends Download,
        NEW_DOWNLOAD extends NewDownload<DOWNLOAD>,
        RESPONSE_INFO extends ResponseInfo>
        implements Runnable {
    private static final String MODULE = "DeleteAllCompletedDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    /**
     * Passed to each repository.delete call; false removes the record only and leaves the file in
     * place.
     */
    private boolean deleteFile;

    DeleteAllSuccessDownloadTask(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
                                 boolean deleteFile) {
        this.fileDownloader = fileDownloader;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        deleteAllSuccessDownload();
    }

    /**
     * 删除所有的下载成功的
     */
    private void deleteAllSuccessDownload() {
        final DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        final DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback
                = fileDownloader.getCallback();

        final List<DOWNLOAD> downloadList = repository.listSuccess();
        // With nothing to delete, no callback fires and only a warning is logged.
        if (downloadList == null || downloadList.isEmpty()) {
            FDLog.wm(MODULE, "Not found success download data");
            return;
        }

        for (DOWNLOAD download : downloadList) {
            if (download == null) {
                continue;
            }

            // No status check is made here, since the list comes from listSuccess.
            repository.delete(download.getKey(), deleteFile);
            callback.onDeleteDownload(fileDownloader, download);

            FDLog.wm(MODULE, download.getLogInfo());
        }

        // The reported count includes null entries that were skipped.
        FDLog.wm(MODULE, "Deleted " + downloadList.size() + " success download data");
    }
}
