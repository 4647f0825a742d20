/*
 * Deletes one download record by key and reports it to the callback. If the deleted record had not
 * succeeded, it asks the inherited StartNextDownloadTask logic to start the next download. A
 * downloading or checking record is first marked as canceled on the loaded object. The deleteFile
 * flag decides whether the file is removed with the record.
 */
package me.panpf.download;

import android.app.Application;

import androidx.annotation.NonNull;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

/**
 * 删除一个下载
 */
@SuppressWarnings("WeakerAccess")
public class DeleteDownloadTask<DOWNLOAD extends Download,
        NEW_DOWNLOAD extends NewDownload<DOWNLOAD>,
        RESPONSE_INFO extends ResponseInfo>
        extends StartNextDownloadTask {
    private static final String MODULE = "DeleteCompletedDownload";

    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    @NonNull
    private String downloadKey;
    /**
     * Forwarded to repository.delete; true removes the downloaded file as well as the record.
     */
    private boolean deleteFile;

    DeleteDownloadTask(@NonNull Application application,
                       @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
                       @NonNull DownloadExecutor<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> executor,
                       @NonNull String downloadKey,
                       boolean deleteFile) {
        super(application, fileDownloader, executor);
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
        this.deleteFile = deleteFile;
    }

    @Override
    public void run() {
        deleteDownload();
    }

    /**
     * 删除一个下载
     */
    private void deleteDownload() {
        final DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        final DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> callback
                = fileDownloader.getCallback();

        DOWNLOAD download = repository.getByKey(downloadKey);
        // An unknown key only logs an error: nothing is deleted and startNext is not called.
        if (download == null) {
            FDLog.em(MODULE, "Not found download data. key: " + downloadKey);
            return;
        }

        if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.CHECKING) {
            // 正在下载或校验中的，标记为已取消
            download.setUserControl(Download.UserControl.CANCELED);
        }
        // The record is removed before the callback, so listeners receive an object that is no
        // longer in the repository.
        repository.delete(downloadKey, deleteFile);
        callback.onDeleteDownload(fileDownloader, download);

        FDLog.wm(MODULE, download.getLogInfo());

        // 删除的不是已成功的下载时，开始下一个
        if (Download.Status.SUCCESS != download.getStatus()) {
            super.startNext();
        }
    }
}
