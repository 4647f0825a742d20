/*
 * Gives a do-nothing implementation of every DownloadCallback event, so a subclass overrides only
 * the events it handles. Every method body here is empty: it returns at once, changes no state and
 * throws nothing. The delete tasks call onDeleteDownload after repository.delete, and
 * AgainDownloadTask calls onAgainDownload after the record has been reset and resumed. The
 * task-level methods receive the Downloading object alongside the record, and some also receive
 * the Request or exception involved.
 */
package me.panpf.download;

import androidx.annotation.NonNull;

import me.panpf.download.core.AutoPausedException;
import me.panpf.download.core.DownloadException;
import me.panpf.download.core.Downloading;
import me.panpf.download.core.NewDownloadException;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

/**
 * 默认的回调
 */
@SuppressWarnings("WeakerAccess")
public class DefaultDownloadCallback<DOWNLOAD extends Download,
        NEW_DOWNLOAD extends NewDownload<DOWNLOAD>,
        RESPONSE_INFO extends ResponseInfo>
        implements DownloadCallback<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> {

    /**
     * Receives the rejected NewDownload and the NewDownloadException explaining the rejection;
     * ignored here.
     */
    @Override
    public void onNewDownloadIntercept(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                       @NonNull NEW_DOWNLOAD newDownload,
                                       @NonNull NewDownloadException e) {
    }

    /**
     * Receives the record created for a new download; ignored here.
     */
    @Override
    public void onNewDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                              @NonNull DOWNLOAD download) {
    }

    /**
     * Pause event for a whole record; the default does nothing.
     */
    @Override
    public void onPauseDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull DOWNLOAD download) {
    }

    /**
     * Resume event for a whole record; the default does nothing.
     */
    @Override
    public void onResumeDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                 @NonNull DOWNLOAD download) {
    }

    /**
     * AgainDownloadTask passes the record after its fields were reset and the resume step ran, so
     * the parameter holds the reset state even though it is named oldDownload.
     */
    @Override
    public void onAgainDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull DOWNLOAD oldDownload) {
    }

    /**
     * Retry event carrying the record; ignored by default.
     */
    @Override
    public void onRetryDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull DOWNLOAD oldDownload) {
    }

    /**
     * Each delete task calls this after repository.delete, so the record is already removed from
     * the repository while the object keeps its last status.
     */
    @Override
    public void onDeleteDownload(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                 @NonNull DOWNLOAD download) {
    }

    /**
     * Task start, with the Downloading object of the transfer; the default ignores it.
     */
    @Override
    public void onTaskStart(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                            @NonNull DOWNLOAD download,
                            @NonNull Downloading<RESPONSE_INFO> downloading) {
    }

    /**
     * Carries the request and DownloadException behind the automatic retry; nothing is recorded
     * here.
     */
    @Override
    public void onTaskAutoRetry(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull DOWNLOAD download,
                                @NonNull Downloading<RESPONSE_INFO> downloading,
                                @NonNull Request request,
                                @NonNull DownloadException e) {
    }

    /**
     * Carries the request and the parsed response that caused the redirect; ignored by default.
     */
    @Override
    public void onTaskAutoRedirect(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                   @NonNull DOWNLOAD download,
                                   @NonNull Downloading<RESPONSE_INFO> downloading,
                                   @NonNull Request request,
                                   @NonNull RESPONSE_INFO responseInfo) {
    }

    /**
     * Receives the bytes read in this pass, the time taken and the speed; none is stored here.
     */
    @Override
    public void onTaskTransferDataEnd(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                      @NonNull DOWNLOAD download,
                                      @NonNull Downloading<RESPONSE_INFO> downloading,
                                      @NonNull Request request,
                                      long thisTimeReadLength,
                                      long useTime,
                                      long speed) {
    }

    /**
     * Manual pause of a running task; the default does nothing.
     */
    @Override
    public void onTaskPause(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                            @NonNull DOWNLOAD download,
                            @NonNull Downloading<RESPONSE_INFO> downloading) {
    }

    /**
     * Automatic pause, with the AutoPausedException giving the cause; ignored here.
     */
    @Override
    public void onTaskAutoPause(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                                @NonNull DOWNLOAD download,
                                @NonNull Downloading<RESPONSE_INFO> downloading,
                                @NonNull AutoPausedException e) {
    }

    /**
     * Cancellation of a running task; the default does nothing.
     */
    @Override
    public void onTaskCancel(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                             @NonNull DOWNLOAD download,
                             @NonNull Downloading<RESPONSE_INFO> downloading) {
    }

    /**
     * Successful finish of a task; ignored by default.
     */
    @Override
    public void onTaskSuccess(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                              @NonNull DOWNLOAD download,
                              @NonNull Downloading<RESPONSE_INFO> downloading) {
    }

    /**
     * Task failure with its DownloadException; the default swallows it without logging.
     */
    @Override
    public void onTaskError(@NonNull FileDownloader<DOWNLOAD, NEW_DOWNLOAD, RESPONSE_INFO> downloader,
                            @NonNull DOWNLOAD download,
                            @NonNull Downloading<RESPONSE_INFO> downloading,
                            @NonNull DownloadException e) {
    }
}
