/*
 * Implements each DownloadEventMonitor callback with an empty body. A subclass can override only
 * the events it needs and inherit silent no-ops for the rest.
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
 * 下载事件监听器的默认空实现
 */
public class DownloadEventMonitorImpl implements DownloadEventMonitor {

    // ---------------------------------------------------------------------------------------------
    // action

    @Override
    public void onNewDownload(@NonNull Download download) {
    }

    /**
     * Each body here is empty, so an override has nothing to chain to and calling super is
     * optional.
     */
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

    /**
     * Both arguments arrive non-null per the interface, but this default reads neither.
     */
    @Override
    public void onDownloadSuccess(@NonNull Download download, @NonNull Downloading downloading) {
    }

    // ---------------------------------------------------------------------------------------------
    // error

    @Override
    public void onNoSdcardError(@NonNull Downloading downloading, @NonNull Request request) {
    }

    /**
     * The exception's free and needed byte counts are dropped here; override to surface them.
     */
    @Override
    public void onNoSpace(@NonNull Downloading downloading, @NonNull Request request, @NonNull DownloadDiskManager.NoSpaceException e) {
    }

    @Override
    public void onTooManyRedirectsError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
    }

    /**
     * Receives a PartialRequest; the default ignores it like every other argument.
     */
    @Override
    public void onFileChangedError(@NonNull Downloading downloading, @NonNull PartialRequest partialRequest, @NonNull ResponseInfo responseInfo) {
    }

    @Override
    public void onRequestedRangeNotSatisfiableError(@NonNull Downloading downloading, @NonNull Request request, @NonNull ResponseInfo responseInfo) {
    }

    @Override
    public void onCannotResumeError(@NonNull Downloading downloading) {
    }

    /**
     * showAlert is ignored, so this default never produces an alert.
     */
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

    /**
     * The showAlert flag is ignored here as well.
     */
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
     * responseInfo is nullable in this signature, so an override must check it before reading.
     */
    @Override
    public void onNetworkError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, int finalStatus, @NonNull String message, boolean showAlert) {
    }

    /**
     * request is nullable here too; the Throwable is discarded by this default.
     */
    @Override
    public void onUnknownError(@NonNull Downloading downloading, @Nullable Request request, @NonNull Throwable e) {
    }

    // ---------------------------------------------------------------------------------------------
    // normal

    @Override
    public void onUpdateSpeed(@NonNull Downloading downloading, @NonNull Request request, long speed) {
    }

    // ---------------------------------------------------------------------------------------------
    // other

    @Override
    public void onFileLost(@NonNull Downloading downloading, @NonNull Request request) {
    }

    /**
     * Both lengths and a nullable responseInfo are passed in; this default compares nothing.
     */
    @Override
    public void onLocalFileLengthError(@NonNull Downloading downloading, @NonNull Request request, @Nullable ResponseInfo responseInfo, long localFileLength, long contentLength) {
    }

    /**
     * The lifecycle callbacks below are also empty. Those that end a task take a nullable request.
     */
    @Override
    public void onDownloadTaskStart(@NonNull Downloading downloading) {
    }

    @Override
    public void onDownloadTaskSuccess(@NonNull Downloading downloading, @Nullable Request request) {
    }

    /**
     * An override that reads the request must handle null, because the interface allows it.
     */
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
