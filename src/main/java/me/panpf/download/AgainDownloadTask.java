/*
 * Restarts an existing download from scratch on a worker thread. It loads the record by key and
 * refuses if the record is downloading or checking. Otherwise it deletes any partial file, clears
 * progress, retry, request and server-validator fields, lets the record react through its
 * onAgainDownload hook, and hands it to the inherited resume path. It then logs the status that
 * step left and notifies the FileDownloader's callback, which also supplies the repository and the
 * name converter.
 */
package me.panpf.download;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import me.panpf.download.core.DownloadExecutor;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;
import me.panpf.download.data.DownloadRepository;

// 重新下载
public class AgainDownloadTask<DOWNLOAD extends Download,
        NEW_DOWNLOAD extends NewDownload<DOWNLOAD>, RESPONSE_INFO extends ResponseInfo>
        extends ResumeDownloadTask {
    private static final String MODULE = "AgainDownload";

    /**
     * Typed reference to the shared downloader, used here for the repository, the status-name
     * converter and the callback.
     */
    @NonNull
    private FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader;
    @NonNull
    private String downloadKey;
    @Nullable
    private Bundle datas;

    public AgainDownloadTask(@NonNull Application application,
                             @NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> fileDownloader,
                             @NonNull DownloadExecutor executor,
                             @NonNull String downloadKey,
                             @Nullable Bundle datas) {
        super(application, fileDownloader, executor, downloadKey);
        this.fileDownloader = fileDownloader;
        this.downloadKey = downloadKey;
        this.datas = datas;
    }

    @Override
    public void run() {
        againDownload();
    }

    private void againDownload() {
        final DownloadRepository<DOWNLOAD> repository = fileDownloader.getRepository();
        DOWNLOAD download = repository.getByKey(downloadKey);
        // An unknown key only logs an error; no file is touched and no callback fires.
        if (download == null) {
            FDLog.em(MODULE, "Not found download data. key: " + downloadKey);
            return;
        }

        // Active records are left alone so a running transfer keeps its file and progress; paused,
        // error, success and waiting records may restart.
        if (download.getStatus() == Download.Status.DOWNLOADING || download.getStatus() == Download.Status.CHECKING) {
            String statusName = fileDownloader.getCodeNameConverter().getStatusName(download.getStatus());
            FDLog.em(MODULE, "Can't download again. status: " + statusName + ". key: " + downloadKey);
            return;
        }

        // 删除临时文件
        final String filePath = download.getFilePath();
        // A null or empty path means there is no file to remove; a failed delete only logs a
        // warning and the reset still continues.
        final File tempFile = !TextUtils.isEmpty(filePath) ? new File(filePath) : null;
        if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
            FDLog.wm(MODULE, "Delete temp file failed. " + filePath + ". " + download.getLogInfo());
        }

        // 重置数据
        download.setFilePath(null);
        // With the path cleared, every counter, length and time goes back to zero and the request
        // list, ETag, last-modified and content type are dropped, so no offset or validator from
        // the old file survives.
        download.setTotalTime(0);
        download.setRetryCount(0);
        download.setErrorCount(0);
        download.setCompletedLength(0);
        download.setLastRequestUrl(null);
        download.setLastRequestUrlHost(null);
        download.setRequests(null);
        download.setEtag(null);
        download.setRemoteLastModified(null);
        download.setContentType(null);
        download.setContentLength(0);

        // 重置完毕后，回调一次 onAgainDownload()
        download.onAgainDownload(datas);

        // 开始下载
        super.doResumeDownload(download);

        // The status is read after the resume call, so the log shows whatever state that call left
        // on the record.
        FDLog.im(MODULE, fileDownloader.getCodeNameConverter().getStatusName(download.getStatus()) + ". " + download.getLogInfo());
        // Listeners are told last, after the reset record has already gone through the resume
        // path.
        fileDownloader.getCallback().onAgainDownload(fileDownloader, download);
    }
}
