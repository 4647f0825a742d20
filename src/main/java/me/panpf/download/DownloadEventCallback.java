/*
 * Declares every event a downloader can report to a listener, at two levels. Calls at the record
 * level take a Download. Calls at the running-task level take a Downloading together with the
 * Request involved and, for response problems, the ResponseInfo. The nullness annotations are the
 * contract: some parameters may be null and implementers must handle that, while others are
 * promised non-null.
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
 * Download event callback
 */
public interface DownloadEventCallback {

    /**
     * Record-level events receive only the Download, with no request or response context.
     */
    void onNewDownload(@NonNull Download download);

    void onPauseDownload(@NonNull Download download);

    void onResumeDownload(@NonNull Download download);

    void onCancelDownload(@NonNull Download download);

    /**
     * The parameter is named oldDownload, as in onReTry, unlike the other record-level events.
     */
    void onReDownload(@NonNull Download oldDownload);

    void onReTry(@NonNull Download oldDownload);

    /**
     * This is the only record-level event that also carries the Downloading task.
     */
    void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading);

    void onDownloadTaskStart(@NonNull Downloading downloading);

    /**
     * Request is nullable in all four task end events, so implementers must check it before use.
     */
    void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskError(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskPause(@NonNull Downloading downloading, @Nullable Request request);

    void onDownloadTaskCancel(@NonNull Downloading downloading, @Nullable Request request);

    void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * The StorageManager.NoSpaceException is passed on, so a listener can read its details instead
     * of only learning that space ran out.
     */
    void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull StorageManager.NoSpaceException e);

    void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    /**
     * This callback and onContentRangeError receive a PartialRequest rather than a plain Request.
     */
    void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo);

    void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo);

    void onCannotResumeError(@NonNull Downloading downloading);

    /**
     * The showAlert flag goes to the implementer together with the response. It appears only here,
     * on onNoMatchedFileType and on onNetworkError.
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
     * ResponseInfo may be null here, unlike most response errors, so a listener must not assume a
     * response arrived. finalStatus is a plain int passed through unchanged.
     */
    void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus, @NonNull String message, boolean showAlert);

    /**
     * Both the request and the response can be absent here. The Throwable is the only detail
     * guaranteed.
     */
    void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e);

    /**
     * Speed arrives as a long per Downloading and Request, so one task can report separate figures
     * for each request.
     */
    void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed);

    void onFileLost(@NonNull Downloading downloading, @NonNull Request request);

    /**
     * Both lengths are passed as raw longs, and ResponseInfo may be null.
     */
    void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength);
}
