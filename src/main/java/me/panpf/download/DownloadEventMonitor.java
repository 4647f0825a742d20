/*
 * Declares the callbacks a download system reports through: user actions on a stored Download,
 * failures while a running Downloading task handles a Request, speed updates, and the start and
 * end of each task. Every method returns void, so an implementation can observe events and act on
 * them but cannot change the outcome. Error callbacks receive the running task plus whatever
 * context the failure has, such as the request, the ResponseInfo, an exception or a message.
 */
package me.panpf.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.panpf.download.core.Downloading;
import me.panpf.download.core.PartialRequest;
import me.panpf.download.core.Request;
import me.panpf.download.core.ResponseInfo;
import me.panpf.download.data.Download;

/**
 * Event monitor of download system
 * <p>
 * Monitor the changes of various states of download and take the corresponding operation
 */
public interface DownloadEventMonitor {
    // ---------------------------------------------------------------------------------------------
    // action

    void onNewDownload(@NonNull Download download);

    void onPauseDownload(@NonNull Download download);

    void onResumeDownload(@NonNull Download download);

    void onCancelDownload(@NonNull Download download);

    void onReDownload(@NonNull Download oldDownload);

    void onReTry(@NonNull Download oldDownload);

    /**
     * Gets both the stored Download record and the Downloading task that completed it.
     */
    void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading);

    // ---------------------------------------------------------------------------------------------
    // error

    void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * The NoSpaceException carries the free bytes, file size and reserve for reporting.
     */
    void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull DownloadDiskManager.NoSpaceException e);

    void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * Receives a PartialRequest rather than a plain Request, as does onContentRangeError.
     */
    void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo);

    void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    void onCannotResumeError(@NonNull Downloading downloading);

    /**
     * showAlert is passed through as a plain flag; acting on it is left to the implementation.
     */
    void onUnknownHttpCode(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert);

    void onContentLengthError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    void onContentRangeError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo);

    void onNoMimeType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    void onIllegalRedirectToHtml(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    void onNoMatchedFileType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert);

    void onFileError(@NonNull Downloading downloading, @NonNull Request request, @NonNull String message);

    void onNoSpaceWritingData(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * responseInfo is nullable and must be checked before use; finalStatus and showAlert are plain
     * values for the implementation to use.
     */
    void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus,
                        @NonNull String message, boolean showAlert);

    /**
     * Unlike most error callbacks, request may be null here, and e is the raw Throwable.
     */
    void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e);

    // ---------------------------------------------------------------------------------------------
    // normal

    void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed);

    // ---------------------------------------------------------------------------------------------
    // other

    @SuppressWarnings("unused")
    void onFileLost(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * Receives both the local file length and the expected content length, so the mismatch can be
     * reported; responseInfo may be null.
     */
    void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo,
                                long localFileLength, long contentLength);

    /**
     * Task lifecycle callbacks. Every callback that ends a task accepts a null request.
     */
    void onDownloadTaskStart(@NonNull Downloading downloading);

    void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskError(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskPause(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskCancel(@NonNull Downloading downloading, @Nullable Request request);
}
