/*
 * Every EventCallback method is implemented here with an empty body, so an instance ignores all
 * download events and a subclass can override only the callbacks it needs. No method reads its
 * arguments, so the nullable ones such as request or responseInfo need no handling here. Calling
 * any of them has no side effect and needs no particular order.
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
 * This class is not abstract, so it can also be created directly as a listener that discards every
 * event.
 */
public class EventCallbackImpl implements EventCallback {

    /**
     * The download-level events (new, pause, resume, cancel, re-download, retry and success)
     * receive the Download record itself rather than a running task.
     */
    @Override
    public void onNewDownload(@NonNull Download download) {

    }

    @Override
    public void onPauseDownload(@NonNull Download download) {

    }

    @Override
    public void onResumeDownload(@NonNull Download download) {

    }

    @Override
    public void onCancelDownload(@NonNull Download download) {

    }

    @Override
    public void onReDownload(@NonNull Download oldDownload) {

    }

    @Override
    public void onReTry(@NonNull Download oldDownload) {

    }

    @Override
    public void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading) {

    }

    /**
     * The callbacks from here through onLocalFileLengthError receive the running Downloading and
     * its Request, except onCannotResumeError, which gets only the task.
     */
    @Override
    public void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request) {

    }

    @Override
    public void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull StorageManager.NoSpaceException e) {

    }

    @Override
    public void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onCannotResumeError(@NonNull Downloading downloading) {

    }

    @Override
    public void onUnknownHttpCode(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert) {

    }

    @Override
    public void onContentLengthError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onContentRangeError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onNoMimeType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onIllegalRedirectToHtml(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {

    }

    @Override
    public void onNoMatchedFileType(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo, boolean showAlert) {

    }

    @Override
    public void onFileError(@NonNull Downloading downloading, @NonNull Request request, @NonNull String message) {

    }

    @Override
    public void onNoSpaceWritingData(@NonNull Downloading downloading, @NonNull Request request) {

    }

    /**
     * responseInfo may be null here, so an override must check it before use; the same holds in
     * onLocalFileLengthError.
     */
    @Override
    public void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus, @NonNull String message, boolean showAlert) {

    }

    /**
     * Unlike most other error callbacks, request is nullable here, so an override must not assume
     * a request was built before the failure.
     */
    @Override
    public void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e) {

    }

    @Override
    public void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed) {

    }

    @Override
    public void onFileLost(@NonNull Downloading downloading, @NonNull Request request) {

    }

    @Override
    public void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength) {

    }

    /**
     * The task lifecycle callbacks come last here although the interface declares them earlier.
     * Start carries no request, while success, error, pause and cancel pass a request that may be
     * null.
     */
    @Override
    public void onDownloadTaskStart(@NonNull Downloading downloading) {

    }

    @Override
    public void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request) {

    }

    @Override
    public void onDownloadTaskError(@NonNull Downloading downloading, @Nullable Request request) {

    }

    @Override
    public void onDownloadTaskPause(@NonNull Downloading downloading, @Nullable Request request) {

    }

    @Override
    public void onDownloadTaskCancel(@NonNull Downloading downloading, @Nullable Request request) {

    }
}
