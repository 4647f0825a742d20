/*
 * Deletes every download record that has not succeeded, together with its file, and reports each
 * deletion to the callback. It fetches the list from the repository once, skips null entries,
 * marks downloading or checking records as canceled, deletes each record, fires onDeleteDownload
 * and logs it. Nothing happens beyond a warning when the list is null or empty.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import java.util.List;

import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

/**
 * 全部取消下载，仅取消未完成的下载
 */
@SuppressWarnings("WeakerAccess")
public class DeleteAllNoSuccessDownloadTask<DOWNLOAD extends Download,
        NEW_DOWNLOAD extends NewDownload<DOWNLOAD>,
        RESPONSE_INFO extends ResponseInfo>
        implements Runnable {
    private static final String MODULE = "CancelAllDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;

    DeleteAllNoSuccessDownloadTask(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader) {
        this.fileDownloader = fileDownloader;
    }

    @Override
    public void run() {
        cancelAllDownload();
    }

    /**
     * 取消所有未完成的下载
     */
    private void cancelAllDownload() {
        final DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        final DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback
                = fileDownloader.getCallback();

        final List<DOWNLOAD> downloadList = repository.listNotSuccess();
        // A null and an empty list are treated alike: one warning, and no callback fires.
        if (downloadList == null || downloadList.isEmpty()) {
            FDLog.wm(MODULE, "Not found no success download data");
            return;
        }

        for (DOWNLOAD download : downloadList) {
            if (download == null) {
                continue;
            }

            // The canceled flag is set on this object before deletion; records with any other
            // status are deleted without it.
            if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.CHECKING) {
                download.setUserControl(Download.UserControl.CANCELED);
            }
            // The true argument deletes the downloaded file for every record in this path.
            repository.delete(download.getKey(), true);
            callback.onDeleteDownload(fileDownloader, download);

            FDLog.wm(MODULE, download.getLogInfo());
        }

        // The count is the list size, so it includes any null entries skipped above.
        FDLog.wm(MODULE, "Deleted " + downloadList.size() + " no success download data");
    }
}
